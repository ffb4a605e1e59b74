/*
 * Wraps a single Driveraccount that Gson reads from the JSON driver key.
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

public class DriverResponse {
    @SerializedName("driver")
    private Driveraccount driver;

    public Driveraccount getDriver() {
        return driver;
    }

    public void setDriver(Driveraccount driver) {
        this.driver = driver;
    }
}
