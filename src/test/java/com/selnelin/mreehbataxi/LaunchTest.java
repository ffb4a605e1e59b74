package com.selnelin.mreehbataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withNoStoredLoginTheLaunchEndsOnAreYou() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Screens.playLaunchTransition(main);

        assertEquals(Are_You.class.getName(), Screens.nextStarted(main));
        assertEquals("No valid token found. Please login.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
