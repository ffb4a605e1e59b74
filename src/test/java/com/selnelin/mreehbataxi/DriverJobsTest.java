/*
 * Runs the driver's map, rides, profile and service code under Robolectric from a stored login as
 * driver-1, while Phone.call plays the client's side and reads back the backend's view. signIn
 * readies the backend, the permissions, the stored login and fake media players before each test.
 * openMap builds Taxi_map and waits for its two sockets before a test acts on it. Helpers such as
 * status, requests and balance query the backend, and awaitDialog waits for a ride request dialog.
 * rideUnderWay chains request, acceptance and client confirmation, and closeMap tears the shared
 * controller down after each test.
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 9 to 15 and 19 of the guide, run as the driver would from a stored login, the client's side
 * played by calls to the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Microphone.class)
public class DriverJobsTest {
    /**
     * The application whose permissions, started services and stopped services the tests grant and
     * inspect through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every media player created during a test, collected so the audio test can find the one that
     * played a received clip.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Set by openMap and read by closeMap; it stays null in tests that never open the map, and
     * closeMap skips it then.
     */
    private ActivityController<Taxi_map> controller;

    @Before
    public void signIn() throws IOException {
        Phone.backend();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stores the seeded driver's login so the screens start as driver-1 without going through
        // Logindriver.
        Phone.storeLogin("driver", "0611111111", "taxi1234");
        // Gives every media source a 60000 ms duration with no preparation delay, since
        // ShadowMediaPlayer rejects data sources it has no media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The flag is static and outlives a test, so it is reset here; the push-to-talk test sets
        // it true for one attempt.
        Screens.Microphone.busy = false;
    }

    /** The location manager of an older Android, whose GPS provider needs the fine location permission. */
    @Implements(LocationManager.class)
    public static class OlderLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            // Only the GPS provider is guarded, so a service that registers for network updates as
            // well still gets them when GPS throws.
            if (LocationManager.GPS_PROVIDER.equals(provider) && RuntimeEnvironment.getApplication()
                    .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("gps needs ACCESS_FINE_LOCATION");
            }
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    @After
    public void closeMap() {
        // The unknown-mode test calls closeMap itself before this method runs, so the isDestroyed
        // check stops a second teardown of the same activity.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }

    private Taxi_map openMap() {
        controller = Robolectric.buildActivity(Taxi_map.class).setup();
        // Taxi_map opens two sockets on start; waiting for both keeps backend pushes from being
        // sent before the screen can hear them.
        Phone.awaitSockets(2);
        return controller.get();
    }

    private static JsonObject status() {
        // The backend's record for driver-1; its available, latitude, longitude and ride_requests
        // fields are read by the tests.
        return Phone.call("GET", "drivers/driver-1/status", null).getAsJsonObject();
    }

    private static JsonArray requests() {
        return status().getAsJsonArray("ride_requests");
    }

    private static int balance() {
        return Phone.call("GET", "payments/balance/driver-1", null).getAsJsonObject().get("balance").getAsInt();
    }

    private static void requestRide(String mode) {
        // Plays the client asking driver-1 for a ride to Oujda Centre in the given mode, from a
        // fixed point near the seeded driver.
        Phone.call("POST", "clients/client-1/request_ride", "{\"driver_id\":\"driver-1\",\"destination\":\"Oujda Centre\","
                + "\"ride_mode\":\"" + mode + "\",\"latitude\":34.6950,\"longitude\":-1.9000}");
    }

    /** Waits for a ride request dialog other than the last one. */
    private static Dialog awaitDialog(Dialog previous) {
        // The check against previous is needed because an older dialog can still be the latest one
        // until the app shows the new one.
        Screens.until("request dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** A request of the given mode, accepted in its dialog with the fifth time choice, and confirmed by the client. */
    private Taxi_map rideUnderWay(Taxi_map map, String mode) {
        requestRide(mode);
        Dialog dialog = awaitDialog(null);
        ((Spinner) dialog.findViewById(R.id.spinnerTimeOptions)).setSelection(4);
        // Selection 4 is the fifth time choice, which the accept test shows reaching the backend
        // as 5 minutes.
        dialog.findViewById(R.id.Accept_ride_button).performClick();
        Screens.until("accepted", () -> requests().get(0).getAsJsonObject().get("accepted_driver_side").getAsBoolean());
        // Once the driver side is accepted, the client confirms, which is what makes the map show
        // the ride and its remove button.
        Phone.call("PUT", "clients/client-1/confirm_ride", null);
        Screens.until("ride shown", () -> map.findViewById(R.id.btn_remove).getVisibility() == View.VISIBLE);
        return map;
    }

    /** A fix of the given provider, as the device's location manager reports it. */
    private void simulateFix(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Both timestamps are set to the present so the fix carries current times rather than
        // zero.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow location manager hands the fix to whatever listeners are registered for that
        // provider.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns, so a later call to this
        // method lists only services started since.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void theSwitchSendsAvailabilityBothWaysAndRunsTheLocationService() {
        Taxi_map map = openMap();
        Switch availability = map.findViewById(R.id.switch_availability);
        ImageView icon = map.findViewById(R.id.availability_icon);
        // Opening the map alone starts AppTerminationService, and the queue is now empty, so the
        // next check sees only what the switch starts.
        assertTrue(startedServices().contains(AppTerminationService.class.getName()));

        availability.setChecked(true);
        Screens.until("online", () -> status().get("available").getAsBoolean());
        assertEquals("connecté", text(map, R.id.text_availability));
        assertEquals(R.drawable.onlineiconfor, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Going online starts LocationService and records the switch state in myPrefs.
        assertTrue(startedServices().contains(LocationService.class.getName()));
        assertTrue(map.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getBoolean("availabilitySwitchState", false));

        availability.setChecked(false);
        Screens.until("offline", () -> !status().get("available").getAsBoolean());
        assertEquals("déconnecté", text(map, R.id.text_availability));
        assertEquals(R.drawable.offlineicon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(map.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getBoolean("availabilitySwitchState", true));
    }

    @Test
    public void withoutLocationPermissionTheSwitchAsksForItAndTurnsBackOff() throws InterruptedException {
        // Fine location is refused before the map opens, so the switch cannot get the permission
        // it asks for.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Taxi_map map = openMap();
        // The listener is a third socket, which is why the test waits for three sockets before
        // touching the switch.
        BlockingQueue<String> changes = Phone.listen("ws/drivers");
        Phone.awaitSockets(3);
        Switch availability = map.findViewById(R.id.switch_availability);

        availability.setChecked(true);

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        // The switch is turned back off, the label says offline and no online state is stored.
        assertFalse(availability.isChecked());
        assertEquals("déconnecté", text(map, R.id.text_availability));
        assertFalse(map.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getBoolean("availabilitySwitchState", false));
        // No change arrives on the drivers stream within one second, so the backend was never told
        // the driver came online.
        assertNull(changes.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void rotatingTheMapKeepsTheDriverOnlineAndClosesTheOldAudioSocket() throws Exception {
        Taxi_map map = openMap();
        ((Switch) map.findViewById(R.id.switch_availability)).setChecked(true);
        Screens.until("online", () -> status().get("available").getAsBoolean());
        shadowOf(app).getNextStoppedService(); // onCreate's stop, the driver being stored offline
        // The audio socket is held in a static field, so it is read with a null target and
        // survives the activity being recreated.
        Field audio = Taxi_map.class.getDeclaredField("webSocketAudioTaxi");
        audio.setAccessible(true);
        Object before = audio.get(null);

        // Recreation destroys the first activity and builds a new one, as a rotation does.
        Taxi_map rotated = controller.recreate().get();

        assertTrue(((Switch) rotated.findViewById(R.id.switch_availability)).isChecked());
        assertEquals("connecté", text(rotated, R.id.text_availability));
        // The earlier stop was drained at the start of the test, so a null here means recreating
        // the map stopped no service.
        assertNull(shadowOf(app).getNextStoppedService());
        Field socket = WebSocketAudioTaxi.class.getDeclaredField("webSocket");
        socket.setAccessible(true);
        // The socket of the instance held before rotation has been closed and cleared.
        assertNull(socket.get(before));
    }

    @Test
    @Config(shadows = OlderLocationManager.class)
    public void withTheCoarseLocationOnlyTheServiceStillBroadcastsNetworkFixes() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With only coarse location granted, OlderLocationManager makes GPS registration throw.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Double> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getDoubleExtra("latitude", 0));
            }
        }, new IntentFilter(LocationService.ACTION_LOCATION_UPDATE));
        // The service is created directly, the test acting as the system would when the app asks
        // for it.
        Robolectric.buildService(LocationService.class).create();

        simulateFix(LocationManager.NETWORK_PROVIDER, 34.6901, -1.9102);

        // The network fix is still broadcast by the service, which shows the GPS failure did not
        // stop network updates.
        Screens.until("network fix broadcast", () -> heard.contains(34.6901));
    }

    @Test
    public void aLocationFixDuringARideMovesTheTaxiAndReachesTheBackend() {
        Taxi_map map = openMap();
        shadowOf(app).getNextStoppedService(); // onCreate's stop, the driver being stored offline
        ((Switch) map.findViewById(R.id.switch_availability)).setChecked(true);
        // The system runs the service that the switch started, until the app stops it
        ServiceController<LocationService> location = Robolectric.buildService(LocationService.class).create();
        // The Silver 5DH ride is driven through request, acceptance and confirmation before any
        // fix arrives.
        rideUnderWay(map, "Silver 5DH");
        // A stop recorded during the ride means the app asked the system to stop the location
        // service, so the test destroys it as the system would.
        if (shadowOf(app).getNextStoppedService() != null) location.destroy();

        simulateFix(LocationManager.GPS_PROVIDER, 34.7012, -1.8954);

        MapView mapView = map.findViewById(R.id.map);
        // The first Marker and first Polygon on the map are taken as the taxi and the circle
        // around it.
        Marker taxi = (Marker) mapView.getOverlays().stream().filter(o -> o instanceof Marker).findFirst().get();
        Polygon circle = (Polygon) mapView.getOverlays().stream().filter(o -> o instanceof Polygon).findFirst().get();
        Screens.until("taxi moved", () -> taxi.getPosition().getLatitude() == 34.7012);
        assertEquals(-1.8954, taxi.getPosition().getLongitude(), 1e-9);
        // The circle's points average to its centre, so a mean latitude equal to the fix shows the
        // circle moved with the taxi.
        assertEquals(34.7012, circle.getActualPoints().stream().mapToDouble(p -> p.getLatitude()).average().getAsDouble(), 1e-4);
        // The same fix is sent to the backend, which then reports it in the driver's status.
        Screens.until("position sent", () -> status().get("latitude").getAsDouble() == 34.7012);
        assertEquals(-1.8954, status().get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aRideRequestShowsItsDialogAndAcceptSendsTheChosenTime() {
        Taxi_map map = openMap();
        requestRide("Gold 10DH");

        Dialog dialog = awaitDialog(null);
        assertEquals("Destination: Oujda Centre", text(dialog, R.id.client_distination));
        assertEquals("Ride Mode: Gold 10DH", text(dialog, R.id.Ride_mode));
        // Only the format is checked, two decimals after a dot or comma, because the distance and
        // the decimal sign depend on position and locale.
        assertTrue(text(dialog, R.id.Client_distance).matches("Distance: \\d+[.,]\\d\\d km"));
        assertFalse(text(dialog, R.id.timerTextView).isEmpty());
        Spinner times = dialog.findViewById(R.id.spinnerTimeOptions);
        // The time spinner offers 15 choices.
        assertEquals(15, times.getCount());
        // While a request is pending the switch is shown off, since the driver is busy.
        assertFalse(((Switch) map.findViewById(R.id.switch_availability)).isChecked());

        times.setSelection(4);
        dialog.findViewById(R.id.Accept_ride_button).performClick();

        Screens.until("accepted", () -> requests().get(0).getAsJsonObject().get("accepted_driver_side").getAsBoolean());
        // The fifth spinner choice travels to the backend as the ride_time text 5 minutes.
        assertEquals("5 minutes", requests().get(0).getAsJsonObject().get("ride_time").getAsString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void declineTheCountdownAndLeavingTheMapEachDeclineTheRequest() {
        Taxi_map map = openMap();
        requestRide("Silver 5DH");
        Dialog first = awaitDialog(null);
        // Declining removes the request and turns the switch back on.
        first.findViewById(R.id.decline_ride_button).performClick();
        Screens.until("declined", () -> requests().size() == 0);
        assertTrue(((Switch) map.findViewById(R.id.switch_availability)).isChecked());

        requestRide("Silver 5DH");
        Dialog second = awaitDialog(first);
        // Advancing the main looper 31 seconds lets the dialog's countdown run out, which declines
        // the request and closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Screens.until("declined at 0", () -> requests().size() == 0);
        assertFalse(second.isShowing());

        requestRide("Silver 5DH");
        awaitDialog(second);
        // The pending request makes the driver unavailable on the backend before the test leaves
        // the map.
        Screens.until("offline", () -> !status().get("available").getAsBoolean());
        // Leaving for Taxi_rides while a request is pending also declines it.
        map.findViewById(R.id.section_two).performClick();
        assertEquals(Taxi_rides.class.getName(), Screens.nextStarted(map));
        Screens.until("declined on leaving", () -> requests().size() == 0);
    }

    @Test
    public void aConfirmedRideIsShownThenRemovedAndCharged() {
        Taxi_map map = rideUnderWay(openMap(), "Gold 10DH");
        MapView mapView = map.findViewById(R.id.map);
        // The confirmed ride adds a client marker and a route line, shows the audio controls and
        // hides the availability controls.
        assertTrue(mapView.getOverlays().stream().anyMatch(o -> o instanceof Marker && "Client: client-1".equals(((Marker) o).getTitle())));
        assertTrue(mapView.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        assertEquals(View.VISIBLE, map.findViewById(R.id.audio_container).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.availability_container).getVisibility());
        // The rides tab is disabled while a ride is under way.
        assertFalse(map.findViewById(R.id.section_two).isEnabled());

        map.findViewById(R.id.btn_remove).performClick();

        // Removing the ride completes it and takes a charge from the driver's balance, here
        // leaving 9.
        Screens.until("charged", () -> balance() == 9);
        // A normal removal must not be reported as a client decline.
        assertFalse(Screens.toasted("Client declined your request!"));
        JsonArray rides = Phone.call("GET", "rides/drivers/driver-1/rides", null).getAsJsonArray();
        assertEquals("Gold 10DH", rides.get(0).getAsJsonObject().get("ride_mode").getAsString());
        assertEquals("completed", rides.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals(View.GONE, map.findViewById(R.id.audio_container).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.availability_container).getVisibility());
        assertTrue(map.findViewById(R.id.section_two).isEnabled());
    }

    @Test
    public void aRideDearerThanTheBalanceDeactivatesTheDriver() {
        // Deducting 8 before the ride leaves a balance too small for a Diamond 15DH charge.
        Phone.call("POST", "payments/deduct/driver-1", "{\"amount\":8}");
        Taxi_map map = rideUnderWay(openMap(), "Diamond 15DH");

        map.findViewById(R.id.btn_remove).performClick();

        // The refused charge sends the driver to notactivated, clears the stored driver id and
        // deactivates the account on the backend.
        Screens.until("sent away", map::isFinishing);
        assertEquals(notactivated.class.getName(), Screens.nextStarted(map));
        assertEquals("", map.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("driver_id", ""));
        Screens.until("deactivated", () -> !Phone.call("GET", "drivers/driver-1/activated", null)
                .getAsJsonObject().get("activated").getAsBoolean());
        // The balance keeps its value after the deduction above, so the unpaid ride took nothing.
        assertEquals(2, balance());
    }

    @Test
    public void anUnknownModeAClientDeclineAndARefusedStatusAreReported() throws IOException {
        Taxi_map map = rideUnderWay(openMap(), "Bronze 2DH");
        map.findViewById(R.id.btn_remove).performClick();
        // Removing a ride of a mode the app has no price for shows this toast.
        Screens.until("unknown mode", () -> Screens.toasted("Unknown ride mode: Bronze 2DH"));
        // The balance stays 10, so the unknown mode is not charged.
        assertEquals(10, balance());

        requestRide("Silver 5DH");
        Dialog dialog = awaitDialog(null);
        dialog.findViewById(R.id.Accept_ride_button).performClick();
        Screens.until("accepted", () -> requests().get(0).getAsJsonObject().get("accepted_driver_side").getAsBoolean());
        // The client declines after the driver accepted, which is reported by toast and sets the
        // driver available again.
        Phone.call("PUT", "clients/client-1/decline_ride", null);
        Screens.until("client declined", () -> Screens.toasted("Client declined your request!"));
        Screens.until("back online", () -> status().get("available").getAsBoolean());

        // The first map is torn down so a new one can start with a driver id the backend does not
        // know.
        closeMap();
        // commit rather than apply writes the preference before the new activity reads it.
        map.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("driver_id", "driver-404").commit();
        Robolectric.buildActivity(Taxi_map.class).setup();
        // The status check for the unknown driver fails, and the HTTP code 404 appears in the
        // toast.
        Screens.until("status refused", () -> Screens.toasted("Could not check status. Error: 404"));
    }

    @Test
    public void pushToTalkSendsTheRecordingAndPlaysOnlyThisDriversAudio() throws Exception {
        Taxi_map map = openMap();
        // Listens on the audio chat stream as a third socket, so the test waits for three.
        BlockingQueue<String> heard = Phone.listen("ws/audio_chat");
        Phone.awaitSockets(3);
        requestRide("Silver 5DH");
        // A pending request ties the driver to client-1, whose id the sent audio carries.
        awaitDialog(null);
        View microphone = map.findViewById(R.id.audio_icon);
        byte[] recording = {1, 2, 3, 4, 5};
        File file = new File(map.getExternalCacheDir(), "audiorecord.3gp");

        // With the microphone marked busy the recording fails, and nothing is sent when the button
        // is released.
        Screens.Microphone.busy = true;
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The bytes are written while the button is held, into the file the app reads as its
        // recording on release.
        Files.write(file.toPath(), new byte[]{1, 1});
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNull(heard.poll(1, TimeUnit.SECONDS));

        Screens.Microphone.busy = false;
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Files.write(file.toPath(), recording);
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));

        JsonObject sent = JsonParser.parseString(heard.poll(10, TimeUnit.SECONDS)).getAsJsonObject().getAsJsonObject("new_val");
        assertEquals("driver", sent.get("sent_by").getAsString());
        assertEquals("client-1", sent.get("client_id").getAsString());
        assertEquals("driver-1", sent.get("driver_id").getAsString());
        // Five bytes were recorded and five arrive after Base64 decoding, so the whole file was
        // sent.
        assertEquals(5, Base64.decode(sent.get("audio_data").getAsString(), Base64.DEFAULT).length);

        String audio = Base64.encodeToString(new byte[]{9, 8, 7}, Base64.NO_WRAP);
        // Audio addressed to driver-2 still reaches the stream; the poll drains it so it does not
        // mix with what follows.
        Phone.call("POST", "audio_chat/send", "{\"client_id\":\"client-1\",\"driver_id\":\"driver-2\",\"audio_data\":\"" + audio + "\",\"sent_by\":\"client\"}");
        heard.poll(10, TimeUnit.SECONDS);
        Phone.call("POST", "audio_chat/send", "{\"client_id\":\"client-1\",\"driver_id\":\"driver-1\",\"audio_data\":\"" + audio + "\",\"sent_by\":\"client\"}");
        DataSource received = DataSource.toDataSource(new File(map.getCacheDir(), "tempAudioTaxi.3gp").getAbsolutePath());
        Screens.until("played", () -> players.stream().anyMatch(p -> received.equals(p.getDataSource())
                && p.getState() == ShadowMediaPlayer.State.STARTED));
        // Only one player used the received file, so the audio meant for driver-2 was not played.
        assertEquals(1, players.stream().filter(p -> received.equals(p.getDataSource())).count());

        // The text A is not valid Base64, so playing it fails and the app reports an error by
        // toast.
        Phone.call("POST", "audio_chat/send", "{\"client_id\":\"client-1\",\"driver_id\":\"driver-1\",\"audio_data\":\"A\",\"sent_by\":\"client\"}");
        Screens.until("audio that is not base64 reported", () -> Screens.toasted("Error playing audio"));
    }

    @Test
    public void ridesScreenShowsTheRidesTheirCountsTotalsChartAndBalance() throws Exception {
        for (String mode : new String[]{"Gold 10DH", "Silver 5DH", "Diamond 15DH"}) {
            requestRide(mode);
            // Each ride is accepted, confirmed and removed directly through the backend, so the
            // rides screen has three completed rides to show.
            Phone.call("PUT", "drivers/driver-1/accept_ride", "{\"client_id\":\"client-1\",\"ride_time\":\"3 minutes\"}");
            Phone.call("PUT", "clients/client-1/confirm_ride", null);
            Phone.call("PUT", "drivers/driver-1/remove_ride/client-1", null);
            // Only the Gold ride is moved a year back, so the first chart set counts just the
            // rides that are still recent.
            if (mode.startsWith("Gold")) Phone.endRidesAYearEarlier();
        }

        Taxi_rides rides = Robolectric.buildActivity(Taxi_rides.class).setup().get();

        androidx.recyclerview.widget.RecyclerView list = rides.findViewById(R.id.ridesRecyclerView);
        // The adapter fills asynchronously, so the test waits for all three rides before reading
        // the totals.
        Screens.until("rides listed", () -> list.getAdapter().getItemCount() == 3);
        Screens.until("balance shown", () -> "10 Dh".equals(text(rides, R.id.balanceAmount)));
        assertEquals("1", text(rides, R.id.number_silver));
        assertEquals("DH 5.00", text(rides, R.id.number_paid_silver));
        assertEquals("1", text(rides, R.id.number_gold));
        assertEquals("1", text(rides, R.id.number_diamond));
        assertEquals("Dh 15.00", text(rides, R.id.number_paid_diamond));
        com.github.mikephil.charting.charts.LineChart chart = rides.findViewById(R.id.lineChart);
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        // The first point of the first data set sits on today's day of the month with a count of
        // 1.
        assertEquals(today, chart.getData().getDataSets().get(0).getEntries().get(0).getX(), 0);
        assertEquals(1, chart.getData().getDataSets().get(0).getEntries().get(0).getY(), 0);
        assertEquals(0, chart.getData().getDataSets().get(1).getEntries().get(0).getY(), 0);
    }

    @Test
    public void profileShowsTheDriversDetailsAndMeanRating() {
        // Two ratings of 4 and 5 give the mean of 4.5 checked below.
        Phone.call("POST", "clients/client-1/rate_driver", "{\"driver_id\":\"driver-1\",\"rating\":4,\"comment\":\"\"}");
        Phone.call("POST", "clients/client-1/rate_driver", "{\"driver_id\":\"driver-1\",\"rating\":5,\"comment\":\"\"}");

        Taxi_profile profile = Robolectric.buildActivity(Taxi_profile.class).setup().get();

        Screens.until("profile shown", () -> "Youssef Amrani".equals(text(profile, R.id.profileName)));
        assertEquals("0611111111", text(profile, R.id.phoneNumber));
        assertEquals("TX-101", text(profile, R.id.taxiNumber));
        assertEquals(4.5f, ((android.widget.RatingBar) profile.findViewById(R.id.ratingStars)).getRating(), 0.01f);
    }

    @Test
    public void removingTheTaskDeclinesTheRequestOfABusyDriver() {
        // A pending request makes driver-1 busy before the task is removed.
        requestRide("Gold 10DH");
        AppTerminationService service = Robolectric.buildService(AppTerminationService.class).create().get();

        // Removing the task with a pending request declines it on the backend.
        service.onTaskRemoved(new Intent());

        Screens.until("declined", () -> requests().size() == 0);
        // The decline shows no toast.
        assertNull(Screens.toast());
    }
}
