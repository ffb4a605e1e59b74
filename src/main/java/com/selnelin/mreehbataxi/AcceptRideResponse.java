package com.selnelin.mreehbataxi;

/**
 * Reply of drivers/{driver_id}/accept_ride: the server's message.
 */
public class AcceptRideResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
