package com.selnelin.mreehbataxi;

import java.util.List;

/**
 * Reply of drivers_status/all: every driver record.
 */
public class DriversStatus {
    private List<Driver> drivers;

    public List<Driver> getDrivers() {
        return drivers;
    }
}
