package com.selnelin.mreehbataxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.time.Duration;


/** Test helpers: what the device does between the app's steps. */
final class Screens {
    private Screens() {}

    /**
     * MotionLayout advances only while its window is drawn, by the real clock: idles the main
     * looper a frame at a time and draws the window until the launch scene has ended.
     */
    static void playLaunchTransition(Activity activity) {
        MotionLayout scene = activity.findViewById(R.id.main);
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        long deadline = System.nanoTime() + 10_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        } while (scene.getProgress() < 1f && System.nanoTime() < deadline);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the next activity the given one started, or null. */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
