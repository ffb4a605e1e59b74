/*
 * Read-only Gson model of a driver status reply: an availability flag, a driver id, ride request
 * statuses and coordinates. Missing JSON keys leave the boolean false, the doubles 0.0, and the id
 * and list null, so callers need to check the list for null before iterating over it.
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatusResponse {
    @SerializedName("available")
    private boolean available;

    @SerializedName("driver_id")
    private String driverId;

    @SerializedName("ride_requests")
    private List<RideRequestStatus> rideRequests;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public boolean isAvailable() {
        return available;
    }

    public String getDriverId() {
        return driverId;
    }

    public List<RideRequestStatus> getRideRequests() {
        return rideRequests;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
