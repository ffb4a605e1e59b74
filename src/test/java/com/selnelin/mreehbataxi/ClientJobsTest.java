/*
 * Runs the client map, rides and profile screens under Robolectric as a logged-in client-1. The
 * driver's part is played by direct Phone.call requests to the backend, and the tests wait for the
 * screens to react through Screens.until. Before each test, signIn grants location and audio
 * permissions, stores a login and records every ShadowMediaPlayer created; after each test,
 * closeMap tears the map down. Private helpers read the map's driverMarkers field and osmdroid's
 * marker click listener by reflection, so renaming either field breaks these tests. invite and
 * acceptedByTheDriver build the shared start state: driver-1 available and invited in a mode, then
 * accepted.
 */
package com.selnelin.mreehbataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 16, 17, 18 and the client's side of 13 of the guide, run as the client would from a stored
 * login, the driver's side played by calls to the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Microphone.class)
public class ClientJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in signIn, so a test can find the player that played received
     * audio.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Kept so closeMap can tear down the map that openMap built; it stays null when a test never
     * opens the map.
     */
    private ActivityController<Client_map> controller;

    @Before
    public void signIn() throws IOException {
        Phone.backend();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Phone.storeLogin("client", "0622222222", "client1234");
        // Gives every data source media info of 60000 ms length and no preparation delay, so the
        // shadow players can prepare and start received audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Reset before each test because the flag is static and one test sets it.
        Screens.Microphone.busy = false;
    }

    @After
    public void closeMap() {
        if (controller != null) {
            // Finishes the map, then pauses, stops and destroys it, so its lifecycle teardown runs
            // before the next test.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }

    private Client_map openMap() {
        controller = Robolectric.buildActivity(Client_map.class).setup();
        // The map opens two sockets at start; waiting for both means later backend changes reach
        // it.
        Phone.awaitSockets(2);
        return controller.get();
    }

    /**
     * Sets driver-1's availability directly at the backend, as the driver's side would.
     */
    private static void setAvailable(boolean available) {
        Phone.call("PUT", "drivers/driver-1/availability", "{\"available\":" + available + "}");
    }

    private static JsonArray requests() {
        // Returns driver-1's pending ride requests as the backend's status call returns them.
        return Phone.call("GET", "drivers/driver-1/status", null).getAsJsonObject().getAsJsonArray("ride_requests");
    }

    /**
     * Reads the private driverMarkers map, which maps a driver id to that driver's marker.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Marker> markers(Client_map map) {
        try {
            Field field = Client_map.class.getDeclaredField("driverMarkers");
            field.setAccessible(true);
            return (Map<String, Marker>) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a driver's marker as the map does. */
    private static void tap(Client_map map, Marker marker) throws Exception {
        // Reads osmdroid's private listener field, so a renamed field in osmdroid breaks this
        // helper.
        Field listener = Marker.class.getDeclaredField("mOnMarkerClickListener");
        listener.setAccessible(true);
        ((Marker.OnMarkerClickListener) listener.get(marker)).onMarkerClick(marker, map.findViewById(R.id.map));
    }

    private static int iconOf(Marker marker) {
        // Compares icons by the drawable resource they were made from, such as
        // R.drawable.icongreen.
        return shadowOf(marker.getIcon()).getCreatedFromResId();
    }

    private static Dialog awaitDialog(Dialog previous) {
        // The previous dialog is passed so that a new dialog can be told apart from one still on
        // screen; passing null waits for the first dialog.
        Screens.until("dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the available driver-1 and sends an invitation in the given mode. */
    private Client_map invite(int modeButton) throws Exception {
        setAvailable(true);
        Client_map map = openMap();
        Screens.until("driver drawn", () -> markers(map).containsKey("driver-1"));
        tap(map, markers(map).get("driver-1"));
        Dialog dialog = awaitDialog(null);
        ((EditText) dialog.findViewById(R.id.etDestination)).setText("Gare de Selnelin");
        dialog.findViewById(modeButton).performClick();
        dialog.findViewById(R.id.btnSendInvitation).performClick();
        // The dialog closes when the app has the backend's answer, so the driver answers after it
        Screens.until("invited", () -> requests().size() == 1 && !dialog.isShowing());
        return map;
    }

    /**
     * Invites in Gold, has the backend accept for driver-1 with a four-minute estimate, and waits
     * until the answer dialog shows driver-1's name.
     */
    private Client_map acceptedByTheDriver() throws Exception {
        Client_map map = invite(R.id.radioGold);
        Dialog invitation = ShadowDialog.getLatestDialog();
        Phone.call("PUT", "drivers/driver-1/accept_ride", "{\"client_id\":\"client-1\",\"ride_time\":\"4 minutes\"}");
        Dialog answer = awaitDialog(invitation);
        Screens.until("driver shown", () -> "Youssef Amrani".equals(text(answer.getWindow().getDecorView(), R.id.profileName)));
        return map;
    }

    @Test
    public void everyDriverHasAMarkerColouredByAvailabilityThatFollowsItsRecord() throws Exception {
        setAvailable(true);
        Client_map map = openMap();

        Screens.until("drawn at start", () -> markers(map).containsKey("driver-1"));
        Marker driver = markers(map).get("driver-1");
        // An available driver gets icongreen; after update_location with available false, the
        // marker moves to 34.7 and turns iconav.
        assertEquals(R.drawable.icongreen, iconOf(driver));
        assertTrue(((MapView) map.findViewById(R.id.map)).getOverlays().contains(driver));

        Phone.call("PUT", "drivers/driver-1/update_location", "{\"driver_id\":\"driver-1\",\"latitude\":34.7,\"longitude\":-1.92,\"available\":false}");
        // Polling the position of the same marker object shows that the marker is updated in
        // place, not replaced.
        Screens.until("moved", () -> driver.getPosition().getLatitude() == 34.7);
        assertEquals(R.drawable.iconav, iconOf(driver));

        // Tapping an occupied driver gives a toast and opens no dialog.
        tap(map, driver);
        assertEquals("Vous ne pouvez pas envoyer une demande, le taxi est occupé, merci", Screens.toast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMapAsksForTheLocationAndAnInvitationNeedsADestinationAndCarriesTheModeAndPosition() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.6777);
        fix.setLongitude(-1.9111);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        setAvailable(true);
        // The permission is denied at start, so the map must ask for it; it is granted afterwards
        // so the invitation can read the last known GPS location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Client_map map = openMap();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Screens.until("driver drawn", () -> markers(map).containsKey("driver-1"));
        tap(map, markers(map).get("driver-1"));
        Dialog dialog = awaitDialog(null);

        // Sending without a destination is refused before any request reaches the backend.
        dialog.findViewById(R.id.btnSendInvitation).performClick();
        assertEquals("Please enter a destination", Screens.toast());
        assertEquals(0, requests().size());

        ((EditText) dialog.findViewById(R.id.etDestination)).setText("Gare de Selnelin");
        dialog.findViewById(R.id.radioDiamond).performClick();
        dialog.findViewById(R.id.btnSendInvitation).performClick();

        Screens.until("timer shown", () -> map.findViewById(R.id.Timer_container).getVisibility() == View.VISIBLE);
        JsonObject request = requests().get(0).getAsJsonObject();
        assertEquals("client-1", request.get("client_id").getAsString());
        assertEquals("Gare de Selnelin", request.get("destination").getAsString());
        // The Diamond button is sent as the ride mode text Diamond 15DH, and the position matches
        // the last known location within 1e-9.
        assertEquals("Diamond 15DH", request.get("ride_mode").getAsString());
        assertEquals(34.6777, request.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-1.9111, request.get("longitude").getAsDouble(), 1e-9);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDriverDeclineHidesTheTimerWithAToast() throws Exception {
        Client_map map = invite(R.id.radioSilver);

        Phone.call("PUT", "drivers/driver-1/decline_ride/client-1", null);

        // A decline from the driver hides the waiting timer and shows a toast naming the decline.
        Screens.until("timer hidden", () -> map.findViewById(R.id.Timer_container).getVisibility() == View.GONE);
        assertEquals("Taxi le chauffeur a décliné votre demande ! merci", Screens.toast());
    }

    @Test
    public void anAcceptedConfirmedRideEndsWithTheRating() throws Exception {
        Client_map map = acceptedByTheDriver();
        Dialog answer = ShadowDialog.getLatestDialog();
        View shown = answer.getWindow().getDecorView();
        assertEquals("Time to arrive: 4 minutes", text(shown, R.id.Tiem_to_arive));
        assertEquals("0611111111", text(shown, R.id.phoneNumber));
        assertEquals("TX-101", text(shown, R.id.taxiNumber));
        // The answer dialog replaces the waiting timer.
        assertEquals(View.GONE, map.findViewById(R.id.Timer_container).getVisibility());

        shown.findViewById(R.id.Accept_ride_button).performClick();

        Screens.until("ride shown", () -> map.findViewById(R.id.audio_container).getVisibility() == View.VISIBLE);
        // Accepting in the dialog confirms the ride at the backend, which sets
        // accepted_client_side on driver-1's request.
        assertTrue(requests().get(0).getAsJsonObject().get("accepted_client_side").getAsBoolean());
        assertEquals(View.GONE, map.findViewById(R.id.availability_container).getVisibility());
        assertFalse(map.findViewById(R.id.section_two).isEnabled());
        // During the ride, the map shows only the ride's driver with the pulse icon and hides the
        // availability switch and section_two.
        assertEquals(1, markers(map).size());
        assertEquals(R.drawable.icon_pulse, iconOf(markers(map).get("driver-1")));

        Phone.call("PUT", "drivers/driver-1/remove_ride/client-1", null);

        // Removing the ride at the backend ends it on the map: the audio controls hide,
        // availability and section_two come back, and the rating form opens.
        Screens.until("rating shown", () -> map.findViewById(R.id.rating_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, map.findViewById(R.id.audio_container).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.availability_container).getVisibility());
        assertTrue(map.findViewById(R.id.section_two).isEnabled());
        ((RatingBar) map.findViewById(R.id.ratingBar)).setRating(4);
        map.findViewById(R.id.btn_submit).performClick();
        Screens.until("rated", () -> Screens.toasted("Driver rated"));
        // After this single rating, the driver's stored rating reads 4.0.
        assertEquals(4.0, Phone.call("GET", "drivers/driver-1", null).getAsJsonObject()
                .getAsJsonObject("driver").get("rating").getAsDouble(), 1e-9);
    }

    @Test
    public void decliningTheAcceptedRideRemovesTheRequest() throws Exception {
        acceptedByTheDriver();

        // Declining in the answer dialog empties driver-1's request list and shows a toast to
        // confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.decline_ride_button).performClick();

        Screens.until("declined", () -> requests().size() == 0);
        Screens.until("answered", () -> Screens.toasted("Ride declined"));
    }

    @Test
    public void pushToTalkAsksForTheMicrophoneSendsToTheInvitedDriverAndPlaysOnlyThisClientsAudio() throws Exception {
        Client_map map = invite(R.id.radioSilver);
        BlockingQueue<String> heard = Phone.listen("ws/audio_chat");
        // Listening adds a third socket to the map's two, so the test waits for three.
        Phone.awaitSockets(3);
        View microphone = map.findViewById(R.id.audio_icon);
        File recording = new File(map.getExternalCacheDir(), "audiorecord_client.3gp");

        // With RECORD_AUDIO denied, a press and release only ask for the permission, and the
        // two-byte file already in place is not sent.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Files.write(recording.toPath(), new byte[]{1, 1});
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(heard.poll(1, TimeUnit.SECONDS));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the shadow microphone busy, a press and release send nothing.
        Screens.Microphone.busy = true;
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNull(heard.poll(1, TimeUnit.SECONDS));

        Screens.Microphone.busy = false;
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The four bytes written between press and release are what arrives, base64-encoded in
        // new_val with sent_by client and both ids.
        Files.write(recording.toPath(), new byte[]{4, 3, 2, 1});
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));

        JsonObject sent = JsonParser.parseString(heard.poll(10, TimeUnit.SECONDS)).getAsJsonObject().getAsJsonObject("new_val");
        assertEquals("client", sent.get("sent_by").getAsString());
        assertEquals("driver-1", sent.get("driver_id").getAsString());
        assertEquals("client-1", sent.get("client_id").getAsString());
        assertEquals(4, Base64.decode(sent.get("audio_data").getAsString(), Base64.DEFAULT).length);

        String audio = Base64.encodeToString(new byte[]{7, 7, 7}, Base64.NO_WRAP);
        Phone.call("POST", "audio_chat/send", "{\"client_id\":\"client-2\",\"driver_id\":\"driver-1\",\"audio_data\":\"" + audio + "\",\"sent_by\":\"driver\"}");
        // Drains client-2's message from the listener; the map must not play it, which the
        // single-player count below checks.
        heard.poll(10, TimeUnit.SECONDS);
        Phone.call("POST", "audio_chat/send", "{\"client_id\":\"client-1\",\"driver_id\":\"driver-1\",\"audio_data\":\"" + audio + "\",\"sent_by\":\"driver\"}");
        // Received audio is written to tempAudio.3gp in the cache dir and played from there.
        DataSource received = DataSource.toDataSource(new File(map.getCacheDir(), "tempAudio.3gp").getAbsolutePath());
        Screens.until("played", () -> players.stream().anyMatch(p -> received.equals(p.getDataSource())
                && p.getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(1, players.stream().filter(p -> received.equals(p.getDataSource())).count());

        // An audio_data value that does not decode as base64 ends in the Error playing audio
        // toast.
        Phone.call("POST", "audio_chat/send", "{\"client_id\":\"client-1\",\"driver_id\":\"driver-1\",\"audio_data\":\"A\",\"sent_by\":\"driver\"}");
        Screens.until("audio that is not base64 reported", () -> Screens.toasted("Error playing audio"));
    }

    @Test
    public void ridesScreenListsTheClientsRidesTheirCountsTotalsAndThisMonthsChartOrSaysNoneIsStored() throws Exception {
        // Four full rides are each requested, accepted, confirmed and removed at the backend; the
        // Silver ride is moved a year back right after it ends.
        for (String mode : new String[]{"Silver 5DH", "Gold 10DH", "Gold 10DH", "Diamond 15DH"}) {
            Phone.call("POST", "clients/client-1/request_ride", "{\"driver_id\":\"driver-1\",\"destination\":\"Port\","
                    + "\"ride_mode\":\"" + mode + "\",\"latitude\":34.69,\"longitude\":-1.91}");
            Phone.call("PUT", "drivers/driver-1/accept_ride", "{\"client_id\":\"client-1\",\"ride_time\":\"2 minutes\"}");
            Phone.call("PUT", "clients/client-1/confirm_ride", null);
            Phone.call("PUT", "drivers/driver-1/remove_ride/client-1", null);
            if (mode.startsWith("Silver")) Phone.endRidesAYearEarlier();
        }

        Client_rides rides = Robolectric.buildActivity(Client_rides.class).setup().get();

        RecyclerView list = rides.findViewById(R.id.ridesRecyclerView);
        Screens.until("rides listed", () -> list.getAdapter().getItemCount() == 4);
        View shown = rides.getWindow().getDecorView();
        assertEquals("1", text(shown, R.id.number_silver));
        // Each total is the count times the mode's price: 1×5, 2×10 and 1×15. The year-old Silver
        // ride still counts, so the totals cover every ride.
        assertEquals("$5.00", text(shown, R.id.number_paid_silver));
        assertEquals("2", text(shown, R.id.number_gold));
        assertEquals("$20.00", text(shown, R.id.number_paid_gold));
        assertEquals("1", text(shown, R.id.number_diamond));
        assertEquals("$15.00", text(shown, R.id.number_paid_diamond));
        LineChart chart = rides.findViewById(R.id.lineChart);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The chart covers this month only. The second dataset has 2 at today's day, matching the
        // two Gold rides, and the first dataset's first point is 0 because the Silver ride left
        // the month.
        assertEquals(today, chart.getData().getDataSets().get(1).getEntries().get(0).getX(), 0);
        assertEquals(2, chart.getData().getDataSets().get(1).getEntries().get(0).getY(), 0);
        assertEquals(0, chart.getData().getDataSets().get(0).getEntries().get(0).getY(), 0);

        // With client_id removed, the screen shows its toast instead of loading.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().remove("client_id").commit();
        Robolectric.buildActivity(Client_rides.class).setup();
        assertEquals("No Client ID found", Screens.toast());
    }

    @Test
    public void profileShowsTheClientOrSaysNoneIsStored() {
        Client_profile profile = Robolectric.buildActivity(Client_profile.class).setup().get();
        // The profile loads client-1's name and phone from the backend.
        Screens.until("profile shown", () -> "Salma Benali".equals(text(profile.getWindow().getDecorView(), R.id.profileName)));
        assertEquals("0622222222", text(profile.getWindow().getDecorView(), R.id.phoneNumber));

        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().remove("client_id").commit();
        Robolectric.buildActivity(Client_profile.class).setup();
        assertEquals("Client ID not found", Screens.toast());
    }
}
