package com.selnelin.mreehbataxi;

/**
 * Body of drivers/{driverId}/deactivate: "active" false.
 */
public class DriverDeactivationRequest {
    private boolean active;

    public DriverDeactivationRequest(boolean active) {
        this.active = active;
    }
}
