package com.selnelin.mreehbataxi;

/**
 * Reply of the driver-side decline_ride: the server's message.
 */
public class DeclineRideResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
