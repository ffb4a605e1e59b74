package com.selnelin.mreehbataxi;

/**
 * Reply of auth/register_client: the server's message.
 */
public class ClientCreateResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
