/*
 * Callback that receives a driver's previous and updated state together in one call.
 */
package com.selnelin.mreehbataxi;

public interface DriverUpdateListener {
    void onDriverUpdate(Driver oldDriver, Driver newDriver);
}
