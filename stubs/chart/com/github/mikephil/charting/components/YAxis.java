/*
 * Stand-in for the chart library (MPAndroidChart) that Client_rides and Taxi_rides import, which no
 * registry reached here serves: only the classes and members those screens call.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private float granularity = 1f;
    private int textColor;
    private boolean enabled = true;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
