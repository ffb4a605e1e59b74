package com.selnelin.mreehbataxi;

/**
 * Reply of drivers/{driver_id}/remove_ride: the server's message.
 */
public class RemoveRideResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
