package com.selnelin.mreehbataxi;

/**
 * Reply of auth/register_driver: the server's message.
 */
public class DriverCreateResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
