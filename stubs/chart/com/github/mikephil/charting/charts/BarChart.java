/*
 * Stand-in for the chart library (MPAndroidChart) that Client_rides and Taxi_rides import, which no
 * registry reached here serves: only the classes and members those screens call.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

/** Only declared by the rides screens; never shown. */
public class BarChart extends View {
    public BarChart(Context context) {
        super(context);
    }
}
