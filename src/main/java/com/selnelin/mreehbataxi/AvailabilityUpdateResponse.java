package com.selnelin.mreehbataxi;

/**
 * Reply of drivers/{driver_id}/availability: the server's message.
 */
public class AvailabilityUpdateResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
