/*
 * Stand-in for the chart library (MPAndroidChart) that Client_rides and Taxi_rides import, which no
 * registry reached here serves: only the classes and members those screens call.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private float granularity = 1f;
    private float axisMinimum;
    private float axisMaximum;
    private int textColor;
    private ValueFormatter valueFormatter = new ValueFormatter() { };

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
