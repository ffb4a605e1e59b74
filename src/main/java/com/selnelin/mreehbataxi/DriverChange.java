/*
 * Pairs the new_val and old_val Driver snapshots of a single change, as read by Gson. Either one
 * stays null when its JSON key is absent.
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

public class DriverChange {
    @SerializedName("new_val")
    private Driver newVal;

    @SerializedName("old_val")
    private Driver oldVal;

    public Driver getNew_val() {
        return newVal;
    }

    public void setNew_val(Driver newVal) {
        this.newVal = newVal;
    }

    public Driver getOld_val() {
        return oldVal;
    }

    public void setOld_val(Driver oldVal) {
        this.oldVal = oldVal;
    }
}
