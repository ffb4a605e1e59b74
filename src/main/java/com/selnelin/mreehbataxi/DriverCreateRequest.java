package com.selnelin.mreehbataxi;

/**
 * Body of auth/register_driver; the field names are the JSON keys.
 */
public class DriverCreateRequest {
    private String name;
    private String phone;
    private String taxi_number;
    private String password;

    public DriverCreateRequest(String name, String phone, String taxi_number, String password) {
        this.name = name;
        this.phone = phone;
        this.taxi_number = taxi_number;
        this.password = password;
    }
}
