/*
 * Carries a ride request's state as Gson reads it from JSON: whether the driver side and the
 * client side each accepted, plus the client id, destination, coordinates, mode and time.
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

public class RideRequestStatus {
    /**
     * Primitive flags default to false when the key is missing, so an absent flag reads as not
     * accepted.
     */
    @SerializedName("accepted_driver_side")
    private boolean acceptedDriverSide;

    @SerializedName("accepted_client_side")
    private boolean acceptedClientSide;

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("destination")
    private String destination;

    /**
     * As a primitive double this reads 0.0 when the key is missing, which looks the same as a real
     * zero coordinate.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("ride_mode")
    private String rideMode;

    @SerializedName("ride_time")
    private String rideTime;

    // Getters
    public boolean isAcceptedDriverSide() { return acceptedDriverSide; }
    public boolean isAcceptedClientSide() { return acceptedClientSide; }
    public String getClientId() { return clientId; }
    public String getDestination() { return destination; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getRideMode() { return rideMode; }
    public String getRideTime() { return rideTime; }
}
