/*
 * Custom view that strokes one horizontal sine wave across its full width, centred vertically.
 * Amplitude, phase, frequency and colour can be changed from outside. Each setter calls
 * invalidate, so changing phase or amplitude repeatedly redraws a moving or growing wave.
 */
package com.selnelin.mreehbataxi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLineView extends View {

    private Paint paint;

    // Wave properties
    private float phase = 0f;
    private float amplitude = 0f;    // start at 0 => flat line
    private float frequency = 0.05f; // wavelength ~ 2*pi/0.05
    private int waveColor = Color.BLUE;

    public WaveLineView(Context context) {
        super(context);
        init();
    }
    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        // The colour is applied at init, and setWaveColor updates the paint as well as the field.
        paint.setColor(waveColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        float centerY = h / 2f;

        Path path = new Path();
        // The path starts at the centre line even when the wave's value at x=0 is not zero.
        // Example: with amplitude 10 and phase π/2, the first point is 10 px below the centre, so
        // a short vertical stroke is drawn there.
        path.moveTo(0, centerY);

        // Draw from x=0 to x=width in 1-pixel increments
        // If amplitude=0, the sine yields no difference => flat line
        for (int x = 0; x <= w; x++) {
            // Android's y axis grows downward, so positive sine values are drawn below the centre.
            // Amplitude is in pixels, giving a height of 2×amplitude from crest to trough.
            float y = centerY + (float)(amplitude * Math.sin(frequency * x + phase));
            path.lineTo(x, y);
        }

        // The path is rebuilt on every draw, so setter changes show up on the next frame.
        canvas.drawPath(path, paint);
    }

    public float getAmplitude() {
        return amplitude;
    }
    public void setAmplitude(float amp) {
        this.amplitude = amp;
        invalidate();
    }

    public float getPhase() {
        return phase;
    }
    public void setPhase(float p) {
        this.phase = p;
        invalidate();
    }

    public float getFrequency() {
        return frequency;
    }
    public void setFrequency(float f) {
        this.frequency = f;
        invalidate();
    }

    public void setWaveColor(int color) {
        this.waveColor = color;
        paint.setColor(color);
        invalidate();
    }
}
