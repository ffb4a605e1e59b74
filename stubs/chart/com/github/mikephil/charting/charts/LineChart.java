/*
 * Stand-in for the chart library (MPAndroidChart) that Client_rides and Taxi_rides import, which no
 * registry reached here serves: only the classes and members those screens call.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * A view that draws each data set of its LineData as a plain line in the set's colour, each entry as
 * a filled circle of the set's circle radius and colour.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    // The plot keeps this margin, the largest circle radius, so that circles at its edges are whole
    private float inset;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        setContentDescription(description.getText());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 1f;
        inset = 0f;
        for (LineDataSet set : data.getDataSets()) {
            inset = Math.max(inset, set.getCircleRadius());
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float spanX = Math.max(maxX - minX, 1f);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                if (previous != null) {
                    canvas.drawLine(px(previous, minX, spanX), py(previous, maxY), px(e, minX, spanX), py(e, maxY), paint);
                }
                previous = e;
            }
            paint.setColor(set.getCircleColor());
            for (Entry e : set.getEntries()) {
                canvas.drawCircle(px(e, minX, spanX), py(e, maxY), set.getCircleRadius(), paint);
            }
        }
    }

    private float px(Entry e, float minX, float spanX) {
        return inset + (e.getX() - minX) / spanX * (getWidth() - 2 * inset);
    }

    private float py(Entry e, float maxY) {
        return getHeight() - inset - e.getY() / maxY * (getHeight() - 2 * inset);
    }
}
