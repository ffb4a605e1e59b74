package com.selnelin.mreehbataxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README), not a test: starts the backend stand-in with its seed, signs in with
 * -Dlogin=PHONE:PASSWORD when given (as a driver, else as a client, stored as the app stores a
 * login), launches the manifest's launcher activity under Robolectric, follows the screens it opens
 * and prints the one it reaches with its visible texts, saving a picture in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Phone.backend();
        String[] login = System.getProperty("login", "").split(":");
        if (login.length == 2) {
            try {
                Phone.storeLogin("driver", login[0], login[1]);
            } catch (AssertionError notADriver) {
                Phone.storeLogin("client", login[0], login[1]);
            }
        }

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launcher);
        Screens.playLaunchTransition(screen);
        for (Intent next = waitForNext(screen); next != null; next = waitForNext(screen)) {
            screen = open(next);
        }

        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.println("Visible texts: " + texts);
        if (Screens.toast() != null) System.out.println("Last toast: " + Screens.toast());
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the screen's calls come back (about 2 s), then returns the app screen it opened, if any. */
    private static Intent waitForNext(Activity screen) {
        long end = System.currentTimeMillis() + 2000;
        try {
            Screens.until("", () -> shadowOf(screen).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
        } catch (AssertionError ignored) {
            // nothing more came
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(screen).getNextStartedActivity(); // a permission request, not a screen
        }
        return next;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
