package com.selnelin.mreehbataxi;

/**
 * Body of auth/login_driver; the field names are the JSON keys.
 */
public class LoginDriverRequest {
    private String phone;
    private String password;

    public LoginDriverRequest(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
