package com.selnelin.mreehbataxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;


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

    /**
     * Runs the main looper until the condition holds, while the backend's answers and socket
     * messages come in on their own threads; fails after 10 s.
     */
    static void until(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > deadline) throw new AssertionError("never happened: " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a toast with this text was shown, whatever came after it. */
    static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** The latest toast's text, or null. */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The device's recorder, whose start fails as a phone's does while another app holds the microphone. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static boolean busy;

        @Implementation
        @Override
        protected void start() {
            if (busy) throw new RuntimeException("start failed.");
            super.start();
        }
    }

    /** The class name of the next activity the given one started, or null. */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
