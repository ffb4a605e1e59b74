/*
 * Write-only body built through setters before it is sent; every field is serialized under its own
 * name, so driver_id travels in the body as well as in the path.
 */
package com.selnelin.mreehbataxi;

/**
 * Body of drivers/{driverId}/update_location.
 */
public class LocationUpdateRequest {
    private String driver_id;
    private double latitude;
    private double longitude;
    private boolean available;

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
