/*
 * Holds one ride record as Gson reads it from JSON, with each @SerializedName mapping a snake_case
 * key such as ride_time onto a camelCase field. With no setters, values are filled in only by
 * deserialization.
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

public class Ride {
    @SerializedName("id")
    private String id;

    @SerializedName("driver_id")
    private String driverId;

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("destination")
    private String destination;

    @SerializedName("ride_time")
    private String rideTime;

    @SerializedName("ride_mode")
    private String rideMode;

    @SerializedName("status")
    private String status;

    /**
     * A key missing from the JSON leaves its field null, and every field in this class is a
     * String.
     */
    @SerializedName("ended_at")
    private String endedAt;

    // Getters
    public String getId() { return id; }
    public String getDriverId() { return driverId; }
    public String getClientId() { return clientId; }
    public String getDestination() { return destination; }
    public String getRideTime() { return rideTime; }
    public String getRideMode() { return rideMode; }
    public String getStatus() { return status; }
    public String getEndedAt() { return endedAt; }
}
