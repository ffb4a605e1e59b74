/*
 * Holds the single flag sent as the body, set only by its constructor.
 */
package com.selnelin.mreehbataxi;

/**
 * Body of drivers/{driver_id}/availability.
 */
public class AvailabilityUpdateRequest {
    private boolean available;

    public AvailabilityUpdateRequest(boolean available) {
        this.available = available;
    }
}
