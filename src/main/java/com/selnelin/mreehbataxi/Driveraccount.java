/*
 * Holds a driver's account details; besides the getters, id and available have setters so a copy
 * can be built or changed locally.
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

/**
 * A driver's account: the "driver" of getFullDriverInfo, or the driver a client invites.
 */
public class Driveraccount {
    /**
     * The JSON key driver_id fills id, so getId returns what the server calls driver_id.
     */
    @SerializedName("driver_id")
    private String id;
    private String name;
    private String phone;
    private String taxi_number;
    private boolean available;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getTaxi_number() {
        return taxi_number;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
