package com.selnelin.mreehbataxi;

/**
 * Body of auth/login_client; the field names are the JSON keys.
 */
public class LoginClientRequest {
    private String phone;
    private String password;

    public LoginClientRequest(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
