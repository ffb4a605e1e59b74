package com.selnelin.mreehbataxi;

/**
 * Reply of drivers/{driverId}/update_location: the server's message.
 */
public class LocationUpdateResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
