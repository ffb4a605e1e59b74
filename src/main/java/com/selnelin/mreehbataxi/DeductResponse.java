/*
 * Holds a message and a new balance, both set once in the constructor and read through getters.
 */
package com.selnelin.mreehbataxi;

public class DeductResponse {
    private String message;
    private double new_balance;

    // Constructeur
    public DeductResponse(String message, double new_balance) {
        this.message = message;
        this.new_balance = new_balance;
    }

    // Getters
    public String getMessage() {
        return message;
    }

    public double getNew_balance() {
        return new_balance;
    }
}
