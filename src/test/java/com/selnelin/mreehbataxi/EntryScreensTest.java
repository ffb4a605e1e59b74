/*
 * Checks the app's entry screens under Robolectric: the role screen's two buttons open the driver
 * and client logins, a first client login passes through a six-page onboarding that stores a seen
 * flag and returns to the login, and the not-activated and driver map screens build.
 */
package com.selnelin.mreehbataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2, 3 and 8 of the guide: the role choice, the onboarding and the driver's waiting screens. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    @Test
    public void roleButtonsOpenTheirLogins() {
        Are_You areYou = Robolectric.buildActivity(Are_You.class).setup().get();

        // Screens.nextStarted takes the started intent off the activity's queue, so the check
        // after the second click sees only that click's start.
        areYou.findViewById(R.id.Go_Taxi).performClick();
        assertEquals(Logindriver.class.getName(), Screens.nextStarted(areYou));
        areYou.findViewById(R.id.Go_Client).performClick();
        assertEquals(LoginClient.class.getName(), Screens.nextStarted(areYou));
    }

    @Test
    public void onboardingShowsSixPagesOnceBeforeTheClientLogin() {
        // Robolectric gives each test fresh shared preferences, so no seen flag exists yet and the
        // login hands off to the onboarding and finishes itself.
        LoginClient firstRun = Robolectric.buildActivity(LoginClient.class).setup().get();
        assertEquals(OnboardingActivity.class.getName(), Screens.nextStarted(firstRun));
        assertTrue(firstRun.isFinishing());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Button next = onboarding.findViewById(R.id.btnNext);
        // Five clicks move from page 1 to page 6; the button reads Next on each of the first five
        // pages.
        for (int page = 1; page < 6; page++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
        }
        assertEquals("Start", next.getText().toString());
        // Reaching the last page starts nothing; only the click on Start opens the login.
        assertNull(Screens.nextStarted(onboarding));
        next.performClick();
        assertEquals(LoginClient.class.getName(), Screens.nextStarted(onboarding));
        assertTrue(onboarding.getSharedPreferences("onboard_prefs", Context.MODE_PRIVATE).getBoolean("seen", false));

        // Still the same test, so this login reads the seen flag just stored, stays open and
        // starts no onboarding.
        LoginClient later = Robolectric.buildActivity(LoginClient.class).setup().get();
        assertNull(Screens.nextStarted(later));
        assertFalse(later.isFinishing());
    }

    @Test
    public void notActivatedAndDriverMapScreensOpen() {
        // Only checks that each screen builds and inflates a layout holding the named view.
        assertNotNull(Robolectric.buildActivity(notactivated.class).setup().get().findViewById(R.id.tv_prompt));
        assertNotNull(Robolectric.buildActivity(Driver_map.class).setup().get().findViewById(R.id.main));
    }
}
