/*
 * Holds the balance as a whole int, read through one getter.
 */
package com.selnelin.mreehbataxi;

/**
 * Reply of payments/balance/{driver_id}.
 */
public class BalanceResponse {
    private int balance;

    public int getBalance() {
        return balance;
    }
}
