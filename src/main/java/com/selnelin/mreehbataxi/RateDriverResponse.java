package com.selnelin.mreehbataxi;

/**
 * Reply of clients/{client_id}/rate_driver: the server's message.
 */
public class RateDriverResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
