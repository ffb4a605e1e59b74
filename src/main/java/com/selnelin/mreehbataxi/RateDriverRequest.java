/*
 * Write-only body filled through setters: the rated driver's id, a float rating and a comment.
 */
package com.selnelin.mreehbataxi;

/**
 * Body of clients/{client_id}/rate_driver.
 */
public class RateDriverRequest {
    private String driver_id;
    private float rating;
    private String comment;

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
