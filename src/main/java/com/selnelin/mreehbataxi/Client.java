package com.selnelin.mreehbataxi;

/**
 * A client record as clients/{id} returns it.
 */
public class Client {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
