package com.selnelin.mreehbataxi;

/**
 * Body of auth/register_client; the field names are the JSON keys.
 */
public class ClientCreateRequest {
    private String name;
    private String phone;
    private String password;

    public ClientCreateRequest(String name, String phone, String password) {
        this.name = name;
        this.phone = phone;
        this.password = password;
    }
}
