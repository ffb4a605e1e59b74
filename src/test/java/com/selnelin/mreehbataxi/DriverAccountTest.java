/*
 * Drives the driver's login and sign-up screens under Robolectric against the backend that
 * Phone.backend readies before each test. loginWith types a phone number and password into
 * Logindriver and clicks the login button. It returns at once, so each test waits with
 * Screens.until for the screen to finish or the button to come back. The tests then check which
 * activity was started next, the toast shown, and what the login left in the myPrefs preferences.
 */
package com.selnelin.mreehbataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 and 7 of the guide: the driver's login with its activation check, and sign-up. */
@RunWith(RobolectricTestRunner.class)
public class DriverAccountTest {

    /**
     * Runs before every test, so each one starts from the backend state Phone.backend sets up, in
     * which the phone number 0611111111 with password taxi1234 logs in as driver-1.
     */
    @Before
    public void startBackend() throws IOException {
        Phone.backend();
    }

    private static Logindriver loginWith(String phone, String password) {
        Logindriver login = Robolectric.buildActivity(Logindriver.class).setup().get();
        ((EditText) login.findViewById(R.id.driver_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.driver_password)).setText(password);
        // The click only starts the login, so the result arrives later and callers must wait
        // before asserting on it.
        login.findViewById(R.id.btn_logir_driver).performClick();
        return login;
    }

    @Test
    public void anActivatedDriverIsStoredAndOpensTaxiMap() {
        Logindriver login = loginWith("0611111111", "taxi1234");

        Screens.until("logged in", login::isFinishing);
        assertEquals(Taxi_map.class.getName(), Screens.nextStarted(login));
        // A successful login leaves the driver id and a non-empty access token in the myPrefs
        // preferences.
        SharedPreferences prefs = login.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        assertEquals("driver-1", prefs.getString("driver_id", ""));
        assertFalse(prefs.getString("access_token", "").isEmpty());
    }

    @Test
    public void emptyFieldsAndWrongPasswordsStayOnTheForm() {
        // Empty fields are refused without a backend call, so the toast is read at once without
        // waiting.
        Logindriver empty = loginWith("", "");
        assertEquals("Please enter both phone number and password", Screens.toast());

        Logindriver wrong = loginWith("0611111111", "wrong");
        // The login button is disabled while the request runs, so its return to enabled marks the
        // arrival of the refusal.
        Screens.until("refused", () -> wrong.findViewById(R.id.btn_logir_driver).isEnabled());
        assertEquals("Invalid credentials. Please try again.", Screens.toast());
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void aSignedUpDriverIsNotActivatedYet() {
        Logindriver login = Robolectric.buildActivity(Logindriver.class).setup().get();
        login.findViewById(R.id.ButtonSign).performClick();
        // Robolectric only records the started activity and does not launch it, so SignUp is built
        // on its own below.
        assertEquals(SignUp.class.getName(), Screens.nextStarted(login));

        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        ((EditText) signUp.findViewById(R.id.driver_Name)).setText("Karim Tazi");
        ((EditText) signUp.findViewById(R.id.driver_phone)).setText("0644444444");
        ((EditText) signUp.findViewById(R.id.driver_password)).setText("drive");
        // The taxi number is still empty at this point, so the form is refused and the test fills
        // it before clicking again.
        signUp.findViewById(R.id.btn_register).performClick();
        assertEquals("Please fill in all fields", Screens.toast());
        ((EditText) signUp.findViewById(R.id.taxi_Number)).setText("TX-202");
        signUp.findViewById(R.id.btn_register).performClick();
        Screens.until("registered", signUp::isFinishing);
        assertEquals("Driver registered", Screens.toast());

        // The newly registered driver is not yet activated: the login sends them to notactivated
        // and stores no driver id.
        Logindriver newcomer = loginWith("0644444444", "drive");
        Screens.until("activation checked", newcomer::isFinishing);
        assertEquals(notactivated.class.getName(), Screens.nextStarted(newcomer));
        assertTrue(newcomer.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("driver_id", "").isEmpty());

        // The seeded, activated driver still reaches the map, which shows the refusal above was
        // for the newcomer alone.
        Logindriver seeded = loginWith("0611111111", "taxi1234");
        Screens.until("seeded driver logged in", seeded::isFinishing);
        assertEquals(Taxi_map.class.getName(), Screens.nextStarted(seeded));
    }
}
