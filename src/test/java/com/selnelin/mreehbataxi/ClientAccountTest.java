/*
 * Drives the client's LoginClient and SignUpClient screens under Robolectric against the backend
 * that Phone.backend provides, typing into the real views and pressing their buttons. Each test
 * waits through Screens.until for an observable effect, such as the activity finishing, the button
 * being enabled again or a toast. It then checks what was stored in myPrefs, which activity was
 * started next and what the backend accepts.
 */
package com.selnelin.mreehbataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4 and 5 of the guide: the client's login and sign-up against the backend. */
@RunWith(RobolectricTestRunner.class)
public class ClientAccountTest {

    @Before
    public void startBackend() throws IOException {
        Phone.backend();
        // Stores seen=true in onboard_prefs with commit, so the flag is on disk before the first
        // activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("onboard_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("seen", true).commit();
    }

    /**
     * Returns right after the click, before the asynchronous login answers; callers must wait with
     * Screens.until before asserting on the outcome.
     */
    private static LoginClient loginWith(String phone, String password) {
        LoginClient login = Robolectric.buildActivity(LoginClient.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.Loginbutton).performClick();
        return login;
    }

    @Test
    public void aGoodLoginStoresTheTokenAndOpensClientMap() {
        LoginClient login = loginWith("0622222222", "client1234");

        // Finishing is the success signal; Screens.nextStarted then names the activity the login
        // launched.
        Screens.until("logged in", login::isFinishing);
        assertEquals(Client_map.class.getName(), Screens.nextStarted(login));
        SharedPreferences prefs = login.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        assertEquals("client-1", prefs.getString("client_id", ""));
        // Only the presence of a token is checked, not its value.
        assertFalse(prefs.getString("access_token", "").isEmpty());
    }

    @Test
    public void emptyFieldsABadPasswordOrNoNetworkKeepTheForm() throws IOException {
        // A phone of a single space is refused, which shows that the login trims its input; the
        // button staying enabled shows that no call went out.
        LoginClient empty = loginWith(" ", "client1234");
        assertEquals("Please enter both phone and password", Screens.toast());
        assertTrue(empty.findViewById(R.id.Loginbutton).isEnabled());

        LoginClient wrong = loginWith("0622222222", "nope");
        Button button = wrong.findViewById(R.id.Loginbutton);
        // The button is disabled while the call is pending, so its being enabled again marks that
        // the answer arrived and the button was restored, text included.
        assertFalse(button.isEnabled());
        Screens.until("refused", button::isEnabled);
        assertEquals(" mot de passe ou numéro de téléphone non valide ", Screens.toast());
        assertEquals("Login", button.getText().toString());

        Phone.networkDown();
        LoginClient offline = loginWith("0622222222", "client1234");
        Screens.until("network error", () -> offline.findViewById(R.id.Loginbutton).isEnabled());
        assertEquals("Erreur de connexion, veuillez réessayer ", Screens.toast());
        // With the network down, nextStarted returns null because no next activity was launched.
        assertNull(Screens.nextStarted(offline));
    }

    @Test
    public void signUpRegistersAClientWhoCanThenLogIn() throws IOException {
        LoginClient login = Robolectric.buildActivity(LoginClient.class).setup().get();
        login.findViewById(R.id.ButtonSign).performClick();
        assertEquals(SignUpClient.class.getName(), Screens.nextStarted(login));

        // Robolectric records the started intent but does not open it, so the sign-up screen is
        // built by hand.
        SignUpClient signUp = Robolectric.buildActivity(SignUpClient.class).setup().get();
        ((EditText) signUp.findViewById(R.id.usernameClient)).setText("Nadia Idrissi");
        ((EditText) signUp.findViewById(R.id.NumberClient)).setText("0633333333");
        signUp.findViewById(R.id.btn_register).performClick();
        assertEquals("Please fill in all fields", Screens.toast());

        ((EditText) signUp.findViewById(R.id.PasswordClient)).setText("secret");
        signUp.findViewById(R.id.btn_register).performClick();
        Screens.until("registered", signUp::isFinishing);
        assertEquals("Client registered", Screens.toast());
        // Logs the new client in at the backend directly, then checks that the seeded client still
        // logs in as client-1, so the new account sits beside the existing one.
        Phone.call("POST", "auth/login_client", "{\"phone\":\"0633333333\",\"password\":\"secret\"}");
        LoginClient seeded = loginWith("0622222222", "client1234");
        Screens.until("seeded client logged in", seeded::isFinishing);
        assertEquals("client-1", seeded.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("client_id", ""));

        SignUpClient again = Robolectric.buildActivity(SignUpClient.class).setup().get();
        ((EditText) again.findViewById(R.id.usernameClient)).setText("Someone Else");
        ((EditText) again.findViewById(R.id.NumberClient)).setText("0633333333");
        ((EditText) again.findViewById(R.id.PasswordClient)).setText("other");
        again.findViewById(R.id.btn_register).performClick();
        // A second registration with the same phone must show the backend's detail and leave the
        // form open.
        Screens.until("refused", () -> Screens.toasted("Phone number already registered"));
        assertFalse(again.isFinishing());
    }
}
