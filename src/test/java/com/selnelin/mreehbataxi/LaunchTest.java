/*
 * Tests where the launch screen sends the user after its MotionLayout transition has been played
 * to the end. With no token it opens the role choice, with an accepted token it opens the client
 * or taxi map, and with a rejected token or no backend it keeps the user off the maps. The backend
 * is reset to its seed before each test. Token checks answer on other threads, so those tests wait
 * for the activity to finish, or for a toast, before reading what it started.
 */
package com.selnelin.mreehbataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 of the guide: the launch screen routes by the stored login once its transition ends. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startBackend() throws IOException {
        Phone.backend();
    }

    /**
     * Each launch builds a new MainActivity and plays its transition to completion, because the
     * routing only starts once that transition has ended.
     */
    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.playLaunchTransition(main);
        return main;
    }

    @Test
    public void withNoStoredLoginTheLaunchEndsOnAreYou() {
        MainActivity main = launch();

        assertEquals(Are_You.class.getName(), Screens.nextStarted(main));
        assertEquals("No valid token found. Please login.", Screens.toast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aStoredLoginOpensTheMapOfItsRole() throws IOException {
        Phone.storeLogin("client", "0622222222", "client1234");
        MainActivity client = launch();
        // Wait for the asynchronous token check to finish the activity before reading its started
        // intent; the driver's stored token then replaces the client's.
        Screens.until("client routed", client::isFinishing);
        assertEquals(Client_map.class.getName(), Screens.nextStarted(client));

        Phone.storeLogin("driver", "0611111111", "taxi1234");
        MainActivity driver = launch();
        Screens.until("driver routed", driver::isFinishing);
        assertEquals(Taxi_map.class.getName(), Screens.nextStarted(driver));
    }

    @Test
    public void aRejectedTokenOrNoNetworkKeepsTheUserOffTheMaps() throws IOException {
        // A token the backend never issued, written straight into the app's prefs, so the verify
        // call rejects it.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("access_token", "expired-token").putString("driver_id", "driver-1").commit();
        MainActivity rejected = launch();
        Screens.until("rejected", rejected::isFinishing);
        assertEquals(Are_You.class.getName(), Screens.nextStarted(rejected));
        assertEquals("Invalid or expired token", Screens.toast());

        // Stops the server for the rest of this test; the next test's setup starts it again.
        Phone.networkDown();
        MainActivity offline = launch();
        Screens.until("network error shown", () -> Screens.toast().contains("127.0.0.1"));
        assertNull(Screens.nextStarted(offline));
        assertFalse(offline.isFinishing());
    }
}
