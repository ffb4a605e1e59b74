package com.selnelin.mreehbataxi;

/**
 * Reply of clients/{client_id}/confirm_ride: the server's message.
 */
public class ConfirmRideResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
