/*
 * Carries one client's invitation to a driver, read-only: who asked, where to, the ride mode and
 * pickup position, the driver's arrival estimate, and an acceptance flag for each side.
 */
package com.selnelin.mreehbataxi;

/**
 * One entry of a driver record's ride_requests, with the keys of RideRequestStatus.
 */
public class DriverRideRequest {
    /**
     * Both flags are needed to tell an invitation the driver accepted but the client has not yet
     * confirmed from one that both sides agreed to.
     */
    private boolean accepted_driver_side;
    private boolean accepted_client_side;
    private String client_id;
    private String destination;
    private double latitude;
    private double longitude;
    private String ride_mode;
    /**
     * Kept as free text such as "4 minutes" and never parsed here.
     */
    private String ride_time;

    public boolean isAccepted_driver_side() {
        return accepted_driver_side;
    }

    public boolean isAccepted_client_side() {
        return accepted_client_side;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getDestination() {
        return destination;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRide_mode() {
        return ride_mode;
    }

    public String getRide_time() {
        return ride_time;
    }
}
