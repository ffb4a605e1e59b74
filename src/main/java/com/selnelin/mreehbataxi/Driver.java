/*
 * Holds one driver's record as read from JSON: the id, position, availability flag and the ride
 * requests sent to that driver, exposed through getters only.
 */
package com.selnelin.mreehbataxi;

import java.util.List;

/**
 * A driver record of the change feed and of drivers_status/all.
 */
public class Driver {
    /**
     * Each field name is also its JSON key.
     */
    private String driver_id;
    private double latitude;
    private double longitude;
    private boolean available;
    private List<DriverRideRequest> ride_requests;

    public String getDriver_id() {
        return driver_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<DriverRideRequest> getRide_requests() {
        return ride_requests;
    }
}
