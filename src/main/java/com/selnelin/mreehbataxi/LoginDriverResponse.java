/*
 * Holds what the driver login endpoint returns: an access token and a driver id. Logindriver reads
 * both through the getters, uses them for the activation check and, only for an activated driver,
 * stores them under "myPrefs".
 */
package com.selnelin.mreehbataxi;

public class LoginDriverResponse {

    private String access_token;

    private String driver_id;

    // Constructor
    public LoginDriverResponse(String access_token, String driver_id) {
        this.access_token = access_token;
        this.driver_id = driver_id;
    }

    // Getters and Setters
    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getDriverId() {
        return driver_id;
    }

    public void setDriverId(String driver_id) {
        this.driver_id = driver_id;
    }

    @Override
    public String toString() {
        return "LoginDriverResponse{" +
                "access_token='" + access_token + '\'' +
                ", driver_id='" + driver_id + '\'' +
                '}';
    }
}
