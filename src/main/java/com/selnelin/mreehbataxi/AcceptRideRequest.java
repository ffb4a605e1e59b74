/*
 * Body for the accept-ride call; Gson writes each field under its own name, so client_id and
 * ride_time become the JSON keys.
 */
package com.selnelin.mreehbataxi;

public class AcceptRideRequest {
    private String client_id;
    private String ride_time;

    public AcceptRideRequest(String client_id, String ride_time) {
        this.client_id = client_id;
        this.ride_time = ride_time;
    }

    public String getClient_id() { return client_id; }
    public String getRide_time() { return ride_time; }
}
