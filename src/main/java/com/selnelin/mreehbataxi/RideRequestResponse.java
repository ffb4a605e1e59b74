package com.selnelin.mreehbataxi;

/**
 * Reply of clients/{clientId}/request_ride: the server's message.
 */
public class RideRequestResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
