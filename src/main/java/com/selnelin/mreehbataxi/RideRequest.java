package com.selnelin.mreehbataxi;

/**
 * Body of clients/{clientId}/request_ride: the invited driver, the destination, the ride mode
 * and the client's position.
 */
public class RideRequest {
    private String driver_id;
    private String destination;
    private String ride_mode;
    private double latitude;
    private double longitude;

    public RideRequest(String driver_id, String destination, String ride_mode, double latitude, double longitude) {
        this.driver_id = driver_id;
        this.destination = destination;
        this.ride_mode = ride_mode;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
