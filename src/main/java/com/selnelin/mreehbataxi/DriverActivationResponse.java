/*
 * Gson fills the id and the activation flag from the JSON keys driver_id and activated. toString
 * prints both values, with the id in single quotes.
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

public class DriverActivationResponse {
    @SerializedName("driver_id")
    private String driverId;
    @SerializedName("activated")
    private boolean activated;

    public String getDriverId() {
        return driverId;
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public String toString() {
        return "DriverActivationResponse{" +
                "driverId='" + driverId + '\'' +
                ", activated=" + activated +
                '}';
    }
}
