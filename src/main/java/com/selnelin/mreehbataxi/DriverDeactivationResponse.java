/*
 * Carries only the text Gson reads from the JSON message key.
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

public class DriverDeactivationResponse {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
