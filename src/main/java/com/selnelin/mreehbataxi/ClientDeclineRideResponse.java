package com.selnelin.mreehbataxi;

/**
 * Reply of clients/{client_id}/decline_ride: the server's message.
 */
public class ClientDeclineRideResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
