/*
 * Keeps a WebSocket open to the driver feed and reacts to each change message for the driver
 * stored in preferences. Each message holds an old and a new driver record, and the first ride
 * request of each is compared to detect a new request, a decline, client acceptance or completion.
 * Each outcome leads to toasts, sounds and calls on the Taxi_map activity. The driver and client
 * coordinates are kept in fields, and drawOrUpdateLine turns them into a two-point polyline on the
 * map. start opens the socket and stop closes it and clears the map overlays;
 * stopLineUpdatesAndRemoveRide needs lastClientId, which a client acceptance sets.
 */
package com.selnelin.mreehbataxi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import retrofit2.Call;
import retrofit2.Callback;

public class TaxiWebSocketListener extends WebSocketListener {
    private static final String TAG = "TaxiWebSocketListener";
    /**
     * Resolved once when the class loads, from ApiClient.backend given a path and a fallback
     * address.
     */
    private static final String WS_URL = ApiClient.backend("ws/drivers", "wss://api.backend.example/ws/drivers");

    private final OkHttpClient client;
    private WebSocket webSocket;
    private final Gson gson;

    // We hold a WeakReference to the activity
    private WeakReference<Taxi_map> activityRef;
    /**
     * Application context, used for toasts, sounds and drawables so those calls do not depend on
     * the activity instance.
     */
    private Context context;

    // Line drawing
    private Polyline currentLine;
    /**
     * Markers keyed by client id; they are emptied only when stopLineUpdates finds a live activity
     * to remove them from.
     */
    private final Map<String, Marker> clientMarkers = new HashMap<>();
    /**
     * Endpoints read by drawOrUpdateLine; they start at 0.0 and are written only in onMessage.
     */
    private double driverLat, driverLon;
    private double clientLat, clientLon;

    // Periodic updates
    private boolean isLineUpdatesActive = false;
    /**
     * Created only by startLineUpdates; both stay null until then, which stopLineUpdates checks
     * before removing callbacks.
     */
    private Handler lineUpdateHandler;
    private Runnable lineUpdateRunnable;

    // Store last client's ID for removal
    private String lastClientId = null;

    /**
     * Constructor that stores a WeakReference to the given Taxi_map activity.
     */
    public TaxiWebSocketListener(@NonNull Taxi_map activity) {
        this.activityRef = new WeakReference<>(activity);
        this.context = activity.getApplicationContext();
        this.gson = new Gson();
        // One client per listener, so each call to start reuses it for a new socket.
        this.client = new OkHttpClient();
    }

    /**
     * Replaces the activity reference with the given instance.
     */
    public void setActivity(Taxi_map activity) {
        // Later callbacks and map work use the new instance, while context stays the one captured
        // in the constructor.
        this.activityRef = new WeakReference<>(activity);
    }

    public void start() {
        Request request = new Request.Builder()
                .url(WS_URL)
                .build();
        // The connection is made asynchronously and callbacks arrive on OkHttp's threads, which is
        // why onMessage posts its UI work to the main thread.
        webSocket = client.newWebSocket(request, this);
        Log.d(TAG, "Attempting to connect to " + WS_URL);
    }

    public void stop() {
        if (webSocket != null) {
            // Code 1000 is a normal closure; clearing the field makes a second stop a no-op on the
            // socket and lets start build a fresh one.
            webSocket.close(1000, "Taxi WebSocket closing");
            webSocket = null;
        }
        // Runs even when periodic updates were never started, so the line and client markers are
        // removed on every stop.
        stopLineUpdates();
    }

    @Override
    public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
        Log.d(TAG, "Taxi WebSocket connected: " + response);
    }

    @Override
    public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
        Log.d(TAG, "Taxi WebSocket message: " + text);
        DriverChange driverChange;
        try {
            // Parse expecting "new_val" and "old_val"
            driverChange = gson.fromJson(text, DriverChange.class);
        } catch (Exception e) {
            Log.e(TAG, "JSON parse error: " + e.getMessage());
            // A malformed message is logged and dropped without touching any state.
            return;
        }
        if (driverChange == null || driverChange.getNew_val() == null) {
            // A change that carries only old_val is ignored here, so every branch below can rely
            // on newDriver being present.
            return;
        }

        Driver newDriver = driverChange.getNew_val();
        Driver oldDriver = driverChange.getOld_val();

        // Check if new ride requests exist
        List<DriverRideRequest> newRequests = newDriver.getRide_requests();

        // Check old ride requests
        List<DriverRideRequest> oldRequests = (oldDriver != null) ? oldDriver.getRide_requests() : null;

        // Checked on the socket thread before posting; the lambda keeps using this captured
        // instance.
        Taxi_map activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // We'll do everything on the main thread
        activity.runOnUiThread(() -> {
            // 1) Fetch driver_id from SharedPreferences
            SharedPreferences prefs = activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            String myDriverId = prefs.getString("driver_id", "");

            // 2) Only allow updates for *this* driver
            boolean match = false;
            // Either record may carry this driver's id, so the update is handled when the old or
            // the new copy matches.
            if (newDriver != null && myDriverId.equals(newDriver.getDriver_id())) {
                match = true;
            }
            if (oldDriver != null && myDriverId.equals(oldDriver.getDriver_id())) {
                match = true;
            }
            if (!match) {
                Log.d(TAG, "Update not for this taxi driver. driver_id=" + myDriverId);
                return;
            }

            // Only element 0 of each list is examined below. The branches are not exclusive:
            // decline and completion share the same list test and differ only in the acceptance
            // flags of the old request.
            boolean freshHasRequests  = newRequests  != null && !newRequests.isEmpty();
            boolean cachedHadRequests = oldRequests != null && !oldRequests.isEmpty();

            // --- Notify when the first ride request arrives ---------------------
            if (!cachedHadRequests && freshHasRequests) {
                Toast.makeText(context, "New ride request received!", Toast.LENGTH_LONG).show();
                // A first request plays two sounds: the notification sound and the separate alert
                // created just below.
                playNotificationSound();

                // create returns null when no player can be made, in which case only the toast and
                // the notification sound happen.
                MediaPlayer alertPlayer = MediaPlayer.create(context, R.raw.vibe);
                if (alertPlayer != null) {
                    alertPlayer.setOnCompletionListener(mp -> {
                        mp.release();
                        Log.d(TAG, "Audio finished playing!");
                    });
                    alertPlayer.start();
                }
                activity.onNewRideRequests(newRequests);

            }

            // --- Declined: old had one, new is empty & old accepted on the driver side only ---
            if (cachedHadRequests && !freshHasRequests) {
                // A request accepted on both sides that leaves the list is a completed ride, handled
                // by the completion block below instead.
                DriverRideRequest cachedRequest = oldRequests.get(0);
                // Example: old list [driver accepted, client not], new list empty, gives the
                // decline toast and marks the driver available, while the completion block below
                // is skipped.
                if (cachedRequest.isAccepted_driver_side() && !cachedRequest.isAccepted_client_side()) {
                    Toast.makeText(context, "Client declined your request!", Toast.LENGTH_LONG).show();

                    // Play notification sound
                    playNotificationSound();

                    // The activity is read again from the weak reference and checked before the
                    // availability change is applied.
                    Taxi_map currentActivity = activityRef.get();
                    if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                        currentActivity.markDriverAsAvailable();
                    }

                }
            }

            // --- Client‑side acceptance changed from false→true ---
            if (cachedHadRequests && freshHasRequests) {
                DriverRideRequest oldReq = oldRequests.get(0);
                DriverRideRequest newReq = newRequests.get(0);

                boolean oldClientAccepted = oldReq.isAccepted_client_side();
                boolean newClientAccepted = newReq.isAccepted_client_side();

                // Runs only on the false-to-true transition, so repeated messages with the client
                // already accepted do not repeat the sound, marker or layout switch.
                if (!oldClientAccepted && newClientAccepted) {
                    playNotificationSound();
                    Log.d(TAG, "Client side acceptance changed from false to true!");
                    addOrUpdateClientMarker(newReq);

                    driverLat = newDriver.getLatitude();
                    driverLon = newDriver.getLongitude();
                    clientLat = newReq.getLatitude();
                    clientLon = newReq.getLongitude();
                    lastClientId = newReq.getClient_id(); // store clientId

                    activity.showRemoveButton();
                    // The line is built from the four fields just assigned, so those assignments
                    // must come first; the block at the end redraws it again, and each draw
                    // replaces the previous line.
                    drawOrUpdateLine();

                    View audioContainer = activity.findViewById(R.id.audio_container);
                    View availabilityContainer = activity.findViewById(R.id.availability_container);
                    audioContainer.setVisibility(View.VISIBLE);
                    availabilityContainer.setVisibility(View.GONE);

                    // Swaps the availability controls for the audio container before navigation is
                    // frozen for the accepted ride.
                    activity.freezeNavigation();
                }
            }

            // --- Completed: old had one, new is empty, old accepted_driver_side is true & old accepted_client_side is true ---
            if (cachedHadRequests && !freshHasRequests) {
                DriverRideRequest cachedRequest = oldRequests.get(0);
                // Both sides had accepted and the request then left the list, so the ride is
                // treated as finished.
                if (cachedRequest.isAccepted_client_side() && cachedRequest.isAccepted_driver_side()) {

                    View audioContainer = activity.findViewById(R.id.audio_container);
                    View availabilityContainer = activity.findViewById(R.id.availability_container);
                    audioContainer.setVisibility(View.GONE);
                    availabilityContainer.setVisibility(View.VISIBLE);
                    // The screen is reset first, and then the balance is deducted using the ride
                    // mode of the finished request and the stored driver id.
                    activity.resetAppToStart();

                    String rideMode = cachedRequest.getRide_mode();
                    activity.deductBalanceBasedOnRideMode(rideMode, myDriverId);
                }
            }

            // --- Update driver location and redraw line ---
            // Runs for every matching message, so the driver endpoint always follows the newest
            // position.
            driverLat = newDriver.getLatitude();
            driverLon = newDriver.getLongitude();

            if (newRequests != null && !newRequests.isEmpty()) {
                DriverRideRequest request = newRequests.get(0);
                boolean freshDriverAccepted = request.isAccepted_driver_side();
                boolean freshClientAccepted = request.isAccepted_client_side();
                // Example: a newest request with driver accepted and client not still moves
                // driverLat and driverLon but draws nothing; once both accept, every matching
                // message moves both endpoints and redraws.
                if (freshDriverAccepted && freshClientAccepted) {
                    clientLat = request.getLatitude();
                    clientLon = request.getLongitude();
                    drawOrUpdateLine();
                }
            }

        });

    }


    @Override
    public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
        // Failures are only logged; nothing in this class reconnects, so start must be called
        // again.
        Log.e(TAG, "Taxi WebSocket failure: " + t.getMessage());
    }

    @Override
    public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        Log.d(TAG, "Taxi WebSocket closing: code=" + code + " reason=" + reason);
        // Replies to the server's close with a normal code so the closing handshake completes and
        // onClosed follows.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        Log.d(TAG, "Taxi WebSocket closed: code=" + code + " reason=" + reason);
    }

    // -----------------------------------------
    //  Periodic line updates
    // -----------------------------------------
    private void startLineUpdates() {
        Taxi_map activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The flag keeps a single runnable posted; a second call before stopLineUpdates does
        // nothing.
        if (isLineUpdatesActive) return;
        isLineUpdatesActive = true;
        lineUpdateHandler = new Handler(Looper.getMainLooper());
        lineUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                drawOrUpdateLine();
                // After each redraw the runnable reposts itself on the main looper every 3000 ms
                // until stopLineUpdates removes it.
                lineUpdateHandler.postDelayed(this, 3000);
            }
        };
        lineUpdateHandler.post(lineUpdateRunnable);
    }

    private void drawOrUpdateLine() {
        Taxi_map activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Re‑draw from scratch
        MapView mapView = activity.findViewById(R.id.map);
        // The previous polyline is removed first, so at most one line from this listener is on the
        // map at any time.
        if (currentLine != null) {
            mapView.getOverlays().remove(currentLine);
            currentLine = null;
        }
        currentLine = new Polyline();
        currentLine.setWidth(5.0f);
        currentLine.setColor(Color.BLUE);
        currentLine.setTitle("Client-Driver line (auto-updating)");

        List<GeoPoint> points = new ArrayList<>();
        // The line always has two points, from the driver to the client, taken from the current
        // field values.
        points.add(new GeoPoint(driverLat, driverLon));
        points.add(new GeoPoint(clientLat, clientLon));
        currentLine.setPoints(points);

        mapView.getOverlays().add(currentLine);
        mapView.invalidate();
    }

    /**
     * Stop the line updates and remove the line/markers.
     */
    public void stopLineUpdates() {
        // Callbacks are removed only while the flag is set, but the map cleanup below runs either
        // way.
        if (isLineUpdatesActive) {
            isLineUpdatesActive = false;
            if (lineUpdateHandler != null && lineUpdateRunnable != null) {
                lineUpdateHandler.removeCallbacks(lineUpdateRunnable);
            }
        }
        Taxi_map activity = activityRef.get();
        // Without a live activity the overlays are left alone and clientMarkers keeps its entries.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            MapView mapView = activity.findViewById(R.id.map);
            if (currentLine != null) {
                mapView.getOverlays().remove(currentLine);
                currentLine = null;
            }
            for (Marker m : clientMarkers.values()) {
                mapView.getOverlays().remove(m);
            }
            clientMarkers.clear();
            mapView.invalidate();
        }

        Log.d(TAG, "Line updates stopped and cleared markers/line.");
    }

    /**
     * Stop line updates and call the remove‑ride API.
     * The activity is retrieved via the WeakReference.
     */
    public void stopLineUpdatesAndRemoveRide() {
        // The map is cleared before the checks, so it is cleaned up even when no removal request
        // can be sent.
        stopLineUpdates();
        // lastClientId is set only when onMessage sees the client acceptance change to true.
        if (lastClientId == null) {
            Log.e(TAG, "No lastClientId stored; cannot remove ride.");
            return;
        }
        Taxi_map activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        String driverId = prefs.getString("driver_id", "");
        if (driverId.isEmpty()) {
            Log.e(TAG, "No driver_id in SharedPreferences; cannot remove ride.");
            return;
        }
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The request sends the stored driver id with the last accepted client id and runs
        // asynchronously.
        Call<RemoveRideResponse> call = apiService.removeRide(driverId, lastClientId);
        call.enqueue(new Callback<RemoveRideResponse>() {
            @Override
            public void onResponse(@NonNull Call<RemoveRideResponse> call,
                                   @NonNull retrofit2.Response<RemoveRideResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Log.d(TAG, "Remove ride success: " + response.body().getMessage());
                    Toast.makeText(context, "Ride removed: " + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Reading the error body can throw IOException, which is caught and logged
                        // instead of propagating.
                        String error = response.errorBody() != null ? response.errorBody().string() : "No error details";
                        Log.e(TAG, "Remove ride not successful: " + error);
                    } catch (IOException e) {
                        Log.e(TAG, "Error reading errorBody: " + e.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<RemoveRideResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Remove ride error: " + t.getMessage());
                Toast.makeText(context, "Unable to remove ride: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates and adds a marker to the overlays the first time for a client id, or when the current
     * map does not hold it. Later calls only move it and reset its title and icon.
     */
    private void addOrUpdateClientMarker(@NonNull DriverRideRequest request) {
        Taxi_map activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Taxi_map not valid; cannot draw client marker.");
            return;
        }
        MapView mapView = activity.findViewById(R.id.map);
        String clientId = request.getClient_id();
        Marker clientMarker = clientMarkers.get(clientId);
        // A new marker is made when none is cached for this id or the overlay list no longer holds
        // the cached one.
        if (clientMarker == null || !mapView.getOverlays().contains(clientMarker)) {
            clientMarker = new Marker(mapView);
            clientMarkers.put(clientId, clientMarker);
            mapView.getOverlays().add(clientMarker);
        }
        clientMarker.setTitle("Client: " + clientId);
        clientMarker.setPosition(new GeoPoint(request.getLatitude(), request.getLongitude()));
        // The icon is loaded on every call; if it cannot be loaded the marker keeps whatever icon
        // it already had.
        Drawable clientIcon = ContextCompat.getDrawable(context, R.drawable.userlacation);
        if (clientIcon != null) {
            clientMarker.setIcon(clientIcon);
        }
        mapView.invalidate();
    }

    private void playNotificationSound() {
        // Each call creates its own player that releases itself on completion, so sounds started
        // close together can overlap.
        MediaPlayer notificationPlayer = MediaPlayer.create(context, R.raw.posistivenotification);
        if (notificationPlayer != null) {
            notificationPlayer.setOnCompletionListener(mp -> {
                mp.release();
                Log.d(TAG, "Notification sound finished playing.");
            });
            notificationPlayer.start();
        } else {
            Log.e(TAG, "Failed to create MediaPlayer for notification sound.");
        }
    }

    public void removeLineOfLink() {
        Taxi_map activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "removeLineOfLink: activity no longer valid.");
            return;
        }
        // Only the polyline is removed; markers stay, and if periodic updates are running their
        // next tick draws the line again.
        if (currentLine != null) {
            MapView mapView = activity.findViewById(R.id.map);
            mapView.getOverlays().remove(currentLine);
            mapView.invalidate();
            currentLine = null;
            Log.d(TAG, "Driver\u2011client line removed.");
        } else {
            Log.d(TAG, "removeLineOfLink: no line to remove.");
        }
    }
}
