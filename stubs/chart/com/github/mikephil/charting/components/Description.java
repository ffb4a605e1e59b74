/*
 * Stand-in for the chart library (MPAndroidChart) that Client_rides and Taxi_rides import, which no
 * registry reached here serves: only the classes and members those screens call.
 */
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";
    private int textColor;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
