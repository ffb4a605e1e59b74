package com.selnelin.mreehbataxi;

/**
 * Body of payments/deduct/{driver_id}: the amount to take from the balance.
 */
public class DeductRequest {
    private int amount;

    public DeductRequest(int amount) {
        this.amount = amount;
    }
}
