/*
 * Runs the driver's map screen. An osmdroid map is held to a fixed area and shows a marker and a 2
 * km circle that follow location broadcasts from LocationService; each fix is also posted to the
 * server with the current availability. Availability is kept in three places that code here
 * updates together: the switch with its text and icon, "availabilitySwitchState" in the "myPrefs"
 * preferences, and the server. Ride requests arrive through onNewRideRequests, which takes the
 * driver offline and opens one dialog per request that accepts, declines, or declines by itself
 * after 30 seconds. Holding the microphone icon records a clip, which is Base64-encoded and
 * uploaded for the client stored under "Client_ID_Audio". Server calls go through Retrofit
 * asynchronously, and most read "driver_id" from the same preferences, so their results come back
 * later in callbacks, mostly as log lines and toasts.
 */
package com.selnelin.mreehbataxi;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state is split between instance fields and two static socket objects. The listener object
 * outlives a recreated screen and is handed the new instance through setActivity. The audio object
 * is replaced on each onCreate.
 */
public class Taxi_map extends AppCompatActivity {
    /**
     * Shows "connecté" or "déconnecté". It is set next to each change of the switch so that the
     * text, the icon and the switch agree.
     */
    public TextView textAvailability;
    public ImageView availabilityIcon;
    private Switch availabilitySwitch;
    /**
     * Its visibility doubles as the "ride under way" flag. showRemoveButton makes it visible, its
     * own click hides it, and onDestroy removes the ride only while it is visible.
     */
    public Button btnRemove;

    private MapView map;
    /**
     * Its position is the driver's last known location. The location receiver moves it, and
     * showRideRequestDialog measures the client's distance from it.
     */
    private Marker taxiMarker;
    /**
     * Rebuilt around each new location with the same 2000 m radius used at start.
     */
    private Polygon circlePolygon;
    /**
     * Request code for the fine-location prompt, distinct from the audio one (789) so the two
     * results can be told apart.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 100;

    private static final String TAG = "Taxi_map";
    /**
     * Static, so it survives recreation of this activity. onCreate reuses it through setActivity,
     * and only the onDestroy of a finishing instance stops and clears it.
     */
    private static TaxiWebSocketListener taxiWebSocketListener;
    /**
     * Static like the listener, but it is replaced on every onCreate after the previous one is
     * stopped. It is also stopped and cleared when the screen finishes.
     */
    private static WebSocketAudioTaxi webSocketAudioTaxi;
    private static final int REQUEST_AUDIO_STORAGE_PERMISSION = 789;
    private LinearLayout sectionTwo;
    private LinearLayout sectionThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_taxi_map);
        // Pads the root view by the system bar insets, so content drawn edge to edge is not hidden
        // under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Keeps the display on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts with a server status check. If the server reports the driver as unavailable with
        // a pending request, that request is declined.
        checkDriverStatusAndRequests();
        // Declines a pending request if the app's task is removed while the driver is busy
        startService(new Intent(this, AppTerminationService.class));

        // Start the WebSocket audio service, closing the one of a screen this one replaces
        if (webSocketAudioTaxi != null) webSocketAudioTaxi.stop();
        webSocketAudioTaxi = new WebSocketAudioTaxi(this);
        webSocketAudioTaxi.start();

        // If a previous instance left a listener, only its activity reference is swapped, so its
        // callbacks now reach this screen instead of starting a second connection.
        if (taxiWebSocketListener != null) {
            taxiWebSocketListener.setActivity(this);
        } else {
            taxiWebSocketListener = new TaxiWebSocketListener(this);
            taxiWebSocketListener.start();
        }

        // Loads osmdroid's configuration from its own private preference file, separate from
        // "myPrefs".
        Configuration.getInstance().load(getApplicationContext(),
                getSharedPreferences("osmdroid", MODE_PRIVATE));

        map = findViewById(R.id.map);
        // MAPNIK selects osmdroid's standard OpenStreetMap tile source. Multi-touch controls
        // enable pinch zoom.
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);

        // ----------------------------------------------------------
        // Restrict Zoom: min zoom = 10, max zoom = 18
        // ----------------------------------------------------------
        map.setMinZoomLevel(10.0);
        map.setMaxZoomLevel(18.0);

        // ----------------------------------------------------------
        // Restrict Panning: Approx bounding box for Selnelin
        // ----------------------------------------------------------
        BoundingBox selnelinBounds =
                new BoundingBox(34.80, -1.80, 34.55, -2.00);
        // osmdroid's BoundingBox takes north, east, south, west, so panning is held between
        // latitudes 34.55 and 34.80 and longitudes -2.00 and -1.80. The start point below lies
        // inside this box.
        map.setScrollableAreaLimitDouble(selnelinBounds);
        // ----------------------------------------------------------
        // Availability Switch
        // ----------------------------------------------------------
        textAvailability = findViewById(R.id.text_availability);
        availabilityIcon = findViewById(R.id.availability_icon);
        availabilitySwitch = findViewById(R.id.switch_availability);

        // The switch starts from the state last stored under "availabilitySwitchState", which is
        // false on first run. onDestroy writes false unless the screen is only being recreated.
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        boolean isAvailable = prefs.getBoolean("availabilitySwitchState", false);
        // setChecked runs before the listener is attached, so restoring the state sends and stores
        // nothing by itself. The branch below does the start-up work instead.
        availabilitySwitch.setChecked(isAvailable);

        if (isAvailable) {
            textAvailability.setText("connecté");
            availabilityIcon.setImageResource(R.drawable.onlineiconfor);
            startLocationService();
            updateAvailability(true);
        } else {
            textAvailability.setText("déconnecté");
            availabilityIcon.setImageResource(R.drawable.offlineicon);
            stopLocationService();
        }

        // Fires on every change of the checked state, whether made by the driver or by setChecked
        // elsewhere in this class. Code that flips the switch therefore also reaches the server
        // and the stored state through this listener.
        availabilitySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Going online needs fine location. Without it, the prompt is shown and the switch
                // is put back to off.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                    availabilitySwitch.setChecked(false);
                    // Unchecked from inside this listener, which is not called again: nothing is sent or stored
                    return;
                } else {
                    startLocationService();
                    textAvailability.setText("connecté");
                    availabilityIcon.setImageResource(R.drawable.onlineiconfor);
                }
            } else {
                textAvailability.setText("déconnecté");
                availabilityIcon.setImageResource(R.drawable.offlineicon);
            }
            // Reached when going offline, or going online with permission. The server and the
            // stored state are both updated from the new value.
            updateAvailability(isChecked);
            prefs.edit().putBoolean("availabilitySwitchState", isChecked).apply();
        });

        // ----------------------------------------------------------
        // Place markers and zoom level
        // ----------------------------------------------------------
        GeoPoint startPoint = new GeoPoint(34.689404, -1.912823);

        // Radius in meters for the circle drawn around the driver. The location receiver uses the
        // same 2000.0 literal when it redraws.
        double radius = 2000.0;
        circlePolygon = new Polygon();
        // 50 vertices, one every 7.2 degrees (360 / 50), approximate the circle.
        List<GeoPoint> circlePoints = createCirclePoints(startPoint, radius, 50);
        circlePolygon.setPoints(circlePoints);
        circlePolygon.setStrokeColor(Color.BLUE);
        circlePolygon.setStrokeWidth(3f);
        // Alpha 50 out of 255 gives a light, translucent blue fill, so the tiles stay visible
        // underneath.
        circlePolygon.setFillColor(Color.argb(50, 0, 0, 255));
        map.getOverlays().add(circlePolygon);

        taxiMarker = new Marker(map);
        taxiMarker.setPosition(startPoint);
        taxiMarker.setTitle("Taxi Driver");
        // Added after the circle, and osmdroid draws overlays in list order, so the marker appears
        // on top of the circle.
        map.getOverlays().add(taxiMarker);

        // The centre and zoom 15 apply at once. The posted box zoom below replaces them once the
        // view has a size.
        map.getController().setCenter(startPoint);

        // Set a comfortable zoom level
        map.getController().setZoom(15.0);


        // Suppose we want ~2 km radius => lat ~ 2/111 ~ 0.018 deg
        // lon depends on cos(latitude)
        double deltaLat = radius / 111_000.0;  // ~meters per degree
        // At latitude 34.689404, deltaLat = 2000 / 111000 ≈ 0.018018 degrees. With cos ≈ 0.8222,
        // deltaLon ≈ 0.021914 degrees, wider than the latitude span because meridians converge.
        double deltaLon = radius / (111_000.0 * Math.cos(Math.toRadians(startPoint.getLatitude())));

        // Create a bounding box around your point
        // Make sure to clamp to Mercator’s valid lat range (±85.05113)
        double north = Math.min(startPoint.getLatitude() + deltaLat, 85.05112877980658);
        // For this start point no clamp applies: north ≈ 34.707422, south ≈ 34.671386, east ≈
        // -1.890909, west ≈ -1.934737. This box uses 111000 m per degree where createCirclePoints
        // uses 111320, so it reaches slightly past the circle.
        double south = Math.max(startPoint.getLatitude() - deltaLat, -85.05112877980658);
        double east  = startPoint.getLongitude() + deltaLon;
        double west  = startPoint.getLongitude() - deltaLon;

        // Once the map has been laid out, zoom to that bounding box
        map.post(() -> {
            // Animated zoom to the box with a 50 pixel border. It is posted because fitting a box
            // needs the view's measured size, which is still zero during onCreate.
            BoundingBox selnelinBounds2km = new BoundingBox(north, east, south, west);
            map.zoomToBoundingBox(selnelinBounds2km, true, 50);
        });


        // Registered with the local broadcast manager, so only broadcasts sent through that
        // manager in this process reach it. onDestroy unregisters it on every destroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                locationReceiver,
                new IntentFilter(LocationService.ACTION_LOCATION_UPDATE)
        );

        if (availabilitySwitch.isChecked()) startLocationService();

        btnRemove = findViewById(R.id.btn_remove);
        btnRemove.setVisibility(View.GONE);
        // Ends the ride under way. The listener drops the ride and stops line updates, the button
        // hides, and the driver is put back online.
        btnRemove.setOnClickListener(v -> {
            if (taxiWebSocketListener != null) {
                taxiWebSocketListener.stopLineUpdatesAndRemoveRide();
                btnRemove.setVisibility(View.GONE);
                // Reset availability
                availabilitySwitch.setChecked(true);
                textAvailability.setText("connecté");
                availabilityIcon.setImageResource(R.drawable.onlineiconfor);
                updateAvailability(true);
                taxiWebSocketListener.stopLineUpdates();
            }
        });
           sectionTwo = findViewById(R.id.section_two);
           sectionThree = findViewById(R.id.section_three);

        // Leaving for another screen takes the driver offline on the server only. The switch and
        // its stored state are left as they are.
        sectionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When clicked, navigate to the rides screen
                Intent intent = new Intent(Taxi_map.this, Taxi_rides.class);
                startActivity(intent);
                updateAvailability(false); // Set availability off
                // This status request and the availability update are separate asynchronous calls,
                // and their replies can arrive in either order.
                checkDriverStatusAndRequests(); // Handle pending requests
            }
        });

        sectionThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When clicked, navigate to the profile screen
                Intent intent = new Intent(Taxi_map.this, Taxi_profile.class);
                startActivity(intent);
                updateAvailability(false); // Set availability off
                checkDriverStatusAndRequests(); // Handle pending requests
            }
        });
        // Asked once at start so the first hold of the microphone can record. The prompt's answer
        // arrives asynchronously and is not waited for here.
        if (!checkAudioPermissions()) {
            requestAudioPermissions();
        }
        ImageView microphoneIcon = findViewById(R.id.audio_icon);
        WaveLineView waveLineView = findViewById(R.id.audio_line);

        // One-element arrays act as mutable holders. The touch listener can only capture
        // effectively final locals, yet the recorder and animators must be shared between the
        // press event and the release event.
        ObjectAnimator[] phaseAnimatorRef = new ObjectAnimator[1];
        ObjectAnimator[] amplitudeAnimatorRef = new ObjectAnimator[1];

        MediaRecorder[] recorderRef = new MediaRecorder[1];
        // Each recording overwrites the same file in the app's external cache. The file is read
        // back only after the recorder is released.
        String audioFilePath = getExternalCacheDir().getAbsolutePath() + "/audiorecord.3gp";

        microphoneIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true from ACTION_DOWN claims the gesture, which is what lets the
                // matching ACTION_UP or ACTION_CANCEL reach this listener. Other actions, such as
                // ACTION_MOVE, fall through to false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Scale up microphone
                        v.animate().scaleX(1.8f).scaleY(1.8f).setDuration(150).start();

                        waveLineView.setWaveColor(Color.BLUE); // blue wave

                        // Start amplitude (height) animation
                        amplitudeAnimatorRef[0] = ObjectAnimator.ofFloat(waveLineView, "amplitude", waveLineView.getAmplitude(), 25f);
                        // ObjectAnimator drives "amplitude" and "phase" by name through matching
                        // setters on WaveLineView. Amplitude starts from its current value, so
                        // pressing again during the fall-back continues from the present height.
                        amplitudeAnimatorRef[0].setDuration(300);
                        amplitudeAnimatorRef[0].start();

                        // Start phase (wiggle) animation
                        phaseAnimatorRef[0] = ObjectAnimator.ofFloat(waveLineView, "phase", 0f, (float) (2 * Math.PI));
                        // Phase runs from 0 to 2π every 1000 ms, linearly and restarting forever,
                        // so the wave moves at a steady rate until release cancels it.
                        phaseAnimatorRef[0].setDuration(1000);
                        phaseAnimatorRef[0].setInterpolator(new LinearInterpolator());
                        phaseAnimatorRef[0].setRepeatCount(ObjectAnimator.INFINITE);
                        phaseAnimatorRef[0].setRepeatMode(ObjectAnimator.RESTART);
                        phaseAnimatorRef[0].start();

                        // Start recording
                        recorderRef[0] = new MediaRecorder();
                        // MediaRecorder needs this order: audio source, then output format, then
                        // encoder and output file, and only then prepare and start.
                        recorderRef[0].setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorderRef[0].setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        recorderRef[0].setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        recorderRef[0].setOutputFile(audioFilePath);
                        try {
                            recorderRef[0].prepare();
                            recorderRef[0].start();
                            Log.d("AudioRecord", "Recording started...");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Nothing is recorded, so nothing is sent on release
                            recorderRef[0].release();
                            recorderRef[0] = null;
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Scale back
                        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();

                        // Stop phase animation
                        if (phaseAnimatorRef[0] != null) {
                            phaseAnimatorRef[0].cancel();
                            phaseAnimatorRef[0] = null;
                        }

                        // Animate amplitude back to 0
                        amplitudeAnimatorRef[0] = ObjectAnimator.ofFloat(waveLineView, "amplitude", waveLineView.getAmplitude(), 0f);
                        // Falls back from whatever height the wave had reached, over 300 ms,
                        // matching the rise.
                        amplitudeAnimatorRef[0].setDuration(300);
                        amplitudeAnimatorRef[0].start();

                        // Stop recording
                        try {
                            // stop throws a RuntimeException when no valid audio has been
                            // received, as on a very short press. It is caught so the release
                            // below still runs.
                            if (recorderRef[0] != null) {
                                recorderRef[0].stop();
                                Log.d("AudioRecord", "Recording stopped.");
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        // A non-null reference means prepare and start succeeded on the press.
                        // Clearing it lets the next press build a fresh recorder.
                        if (recorderRef[0] != null) {
                            recorderRef[0].release();
                            recorderRef[0] = null;
                            encodeAndSendAudio(audioFilePath);
                        }

                        return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends one more status check, which declines a pending request if the server reports the
        // driver unavailable. Its reply is handled asynchronously, after this method returns.
        checkDriverStatusAndRequests();

        // isFinishing separates a real close from a recreation. Only a finishing screen stops and
        // clears the shared socket objects, so a recreated screen keeps the listener.
        if (isFinishing()) {
            // If this activity is finishing (user back pressed, etc.)
            if (webSocketAudioTaxi != null) {
                webSocketAudioTaxi.stop();
                webSocketAudioTaxi = null;
            }
            if (taxiWebSocketListener != null) {
                taxiWebSocketListener.stop();
                taxiWebSocketListener = null;
            }
        }

        // Unregistered before the early return, so every destroyed instance drops its own
        // receiver, including one destroyed for a configuration change.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        // A configuration change (rotation) recreates this screen at once: the driver, the location
        // service and a ride under way stay as they are.
        if (isChangingConfigurations()) return;
        // From here on the screen is really closing: location updates stop, a ride still shown as
        // under way is removed, and the driver is stored and reported as offline.
        stopLocationService();

        if (taxiWebSocketListener != null && btnRemove.getVisibility() == View.VISIBLE) {
            taxiWebSocketListener.stopLineUpdatesAndRemoveRide();
        }

        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        prefs.edit().putBoolean("availabilitySwitchState", false).apply();
        updateAvailability(false);
    }

    /**
     * Builds a ring of `segments` points around center by treating the earth as locally flat:
     * 111320 m per degree of latitude, and that times cos(latitude) per degree of longitude. For
     * 2000 m at latitude 34.689404, degLat ≈ 0.017966 and degLon ≈ 0.021851. So i = 0 gives (lat,
     * lon + 0.021851), and i = 25 of 50 gives (lat, lon - 0.021851). The first point is not
     * repeated at the end, and zero or negative segments give an empty list.
     */
    private List<GeoPoint> createCirclePoints(GeoPoint center, double radiusInMeters, int segments) {
        List<GeoPoint> points = new ArrayList<>();
        double lat = center.getLatitude();
        double lon = center.getLongitude();
        double degLat = radiusInMeters / 111320.0;
        double degLon = radiusInMeters / (111320.0 * Math.cos(Math.toRadians(lat)));

        for (int i = 0; i < segments; i++) {
            double angle = 2 * Math.PI * i / segments;
            double dx = degLon * Math.cos(angle);
            double dy = degLat * Math.sin(angle);
            points.add(new GeoPoint(lat + dy, lon + dx));
        }
        return points;
    }

    /**
     * Created with this instance, so it uses this screen's marker, circle and map. onCreate sets
     * all three before registering the receiver.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationService.ACTION_LOCATION_UPDATE.equals(intent.getAction())) {
                // A missing extra falls back to the marker's current coordinate, so a broadcast
                // carrying only one of the two keys leaves the other unchanged.
                double latitude = intent.getDoubleExtra("latitude", taxiMarker.getPosition().getLatitude());
                double longitude = intent.getDoubleExtra("longitude", taxiMarker.getPosition().getLongitude());
                Log.d(TAG, "Received updated location: " + latitude + ", " + longitude);

                GeoPoint newLocation = new GeoPoint(latitude, longitude);
                taxiMarker.setPosition(newLocation);
                // A new ring replaces the old points, keeping the 2 km circle centred on the
                // driver.
                circlePolygon.setPoints(createCirclePoints(newLocation, 2000.0, 50));
                // Re-centring on each fix keeps the driver in view, so a manual pan away is undone
                // by the next fix.
                map.getController().setCenter(newLocation);
                // Asks the map to redraw now that the marker and circle have moved.
                map.invalidate();
                // Every received fix is also posted to the server, together with the switch state.
                updateLocationOnServer(latitude, longitude);
            }
        }
    };

    /**
     * From Android O on, the service is started as a foreground service, and the platform then
     * expects it to call startForeground within a few seconds. Older versions use a plain start.
     */
    private void startLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Stopping a service that is not running has no effect, so the offline paths call this without
     * checking first.
     */
    private void stopLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
    }

    /**
     * Posts one location fix with the current availability. Without a stored driver_id, nothing is
     * sent and only an error is logged. The callback only logs, and the next broadcast sends a
     * fresh fix.
     */
    private void updateLocationOnServer(double latitude, double longitude) {
        LocationUpdateRequest locationRequest = new LocationUpdateRequest();
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String driverId = sharedPreferences.getString("driver_id", "");

        if (driverId != null && !driverId.isEmpty()) {
            locationRequest.setDriver_id(driverId);
            locationRequest.setLatitude(latitude);
            locationRequest.setLongitude(longitude);
            // Availability is read from the switch at send time.
            locationRequest.setAvailable(availabilitySwitch.isChecked());

            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<LocationUpdateResponse> call = apiService.updateLocation(driverId, locationRequest);
            // Retrofit runs the request off the main thread and, on Android, delivers these
            // callbacks on the main thread.
            call.enqueue(new Callback<LocationUpdateResponse>() {
                @Override
                public void onResponse(Call<LocationUpdateResponse> call, Response<LocationUpdateResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d(TAG, "Location update successful: " + response.body().getMessage());
                    } else {
                        try {
                            // errorBody can be read only once, and reading it can throw
                            // IOException, hence the try.
                            String errorBody = response.errorBody() != null ?
                                    response.errorBody().string() : "No error details available";
                            Log.e(TAG, "Location update failed: Code=" + response.code()
                                    + ", Message=" + response.message()
                                    + ", Error: " + errorBody);
                        } catch (IOException e) {
                            Log.e(TAG, "Error reading error body: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LocationUpdateResponse> call, Throwable t) {
                    Log.e(TAG, "Location update error: " + t.getMessage());
                }
            });

        } else {
            Log.e(TAG, "Driver ID is not available in SharedPreferences.");
        }
    }
    /**
     * Tells the server whether the driver is online. It needs a stored driver_id and otherwise
     * only logs. It does not touch "availabilitySwitchState", so callers store that themselves
     * where needed.
     */
    private void updateAvailability(boolean isAvailable) {
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String driverId = prefs.getString("driver_id", "");

        if (driverId != null && !driverId.isEmpty()) {
            AvailabilityUpdateRequest availabilityRequest = new AvailabilityUpdateRequest(isAvailable);
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<AvailabilityUpdateResponse> call = apiService.updateAvailability(driverId, availabilityRequest);

            call.enqueue(new Callback<AvailabilityUpdateResponse>() {
                @Override
                public void onResponse(Call<AvailabilityUpdateResponse> call,
                                       Response<AvailabilityUpdateResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d(TAG, "Availability update successful: " + response.body().getMessage());
                    } else {
                        try {
                            String errorBody = response.errorBody() != null ?
                                    response.errorBody().string() : "No error details available";
                            Log.e(TAG, "Availability update failed: Code=" + response.code()
                                    + ", Message=" + response.message()
                                    + ", Error: " + errorBody);
                        } catch (IOException e) {
                            Log.e(TAG, "Error reading error body: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<AvailabilityUpdateResponse> call, Throwable t) {
                    Log.e(TAG, "Availability update error: " + t.getMessage());
                }
            });
        } else {
            Log.e(TAG, "Driver ID is not available in SharedPreferences.");
        }
    }
    /**
     * Entry point for incoming requests, public so other classes holding the activity can call it.
     * It takes the driver offline before showing anything, then opens one dialog per request. An
     * empty list still takes the driver offline and toasts a count of 0.
     */
    public void onNewRideRequests(List<DriverRideRequest> driverRideRequests) {
        Log.d(TAG, "Received new ride requests: " + driverRideRequests.size());

        // Log all requests to see what is inside
        for (DriverRideRequest request : driverRideRequests) {
            Log.d(TAG, " - Request from client: " + request.getClient_id()
                    + ", destination: " + request.getDestination());
        }
        // Unchecking fires the switch listener, which also reports offline and stores false. If
        // the switch was already off, only the lines below act.
        availabilitySwitch.setChecked(false);
        textAvailability.setText("déconnecté");
        availabilityIcon.setImageResource(R.drawable.offlineicon);
        updateAvailability(false);

        // Show a toast that we got new ride requests
        Toast.makeText(this,
                "New ride request(s): " + driverRideRequests.size(),
                Toast.LENGTH_LONG).show();

        // Show a dialog for each ride request
        for (DriverRideRequest request : driverRideRequests) {
            // Each dialog has its own timer and overwrites "Client_ID_Audio". With several
            // requests, voice clips therefore go to the client of the last dialog shown, which
            // sits on top.
            showRideRequestDialog(request);
        }
    }

    /**
     * Shows one request with its destination, ride mode and distance, and gives the driver 30
     * seconds to accept with an arrival time or to decline. The first of accept, decline or
     * timeout closes the dialog. Timeout and decline both put the driver back online; accept does
     * not.
     */
    public void showRideRequestDialog(DriverRideRequest request) {
        String client_id = request.getClient_id();
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored first, so voice clips recorded while this dialog is open go to this client.
        editor.putString("Client_ID_Audio", client_id);
        editor.apply();
        // Flag to check if the driver has responded
        final boolean[] hasResponded = {false};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_client_request, null);
        builder.setView(dialogView);

        TextView destinationText = dialogView.findViewById(R.id.client_distination);
        TextView rideModeText = dialogView.findViewById(R.id.Ride_mode);
        TextView clientDistanceText = dialogView.findViewById(R.id.Client_distance);

        Spinner spinnerTimeOptions = dialogView.findViewById(R.id.spinnerTimeOptions);
        Button acceptButton = dialogView.findViewById(R.id.Accept_ride_button);
        Button declineButton = dialogView.findViewById(R.id.decline_ride_button);
        TextView timerTextView = dialogView.findViewById(R.id.timerTextView);

        // Fill details from the request
        destinationText.setText("Destination: " + request.getDestination());
        rideModeText.setText("Ride Mode: " + request.getRide_mode());

        // Compute distance
        double driverLat = taxiMarker.getPosition().getLatitude();
        double driverLon = taxiMarker.getPosition().getLongitude();
        double clientLat = request.getLatitude();
        double clientLon = request.getLongitude();

        Location driverLoc = new Location("driverLocation");
        driverLoc.setLatitude(driverLat);
        driverLoc.setLongitude(driverLon);

        Location clientLoc = new Location("clientLocation");
        clientLoc.setLatitude(clientLat);
        clientLoc.setLongitude(clientLon);

        // distanceTo gives meters along the earth's surface between the marker and the client. For
        // example, 1234.5 m becomes 1.2345 km and shows as "Distance: 1.23 km" in a locale that
        // uses a dot.
        float distanceInMeters = driverLoc.distanceTo(clientLoc);
        double distanceInKm = distanceInMeters / 1000.0;
        clientDistanceText.setText(String.format("Distance: %.2f km", distanceInKm));

        // Fill spinner
        List<String> timeOptions = new ArrayList<>();
        // Items run from "1 minute" to "15 minutes". The chosen text, such as "5 minutes", is sent
        // unchanged as the ride time, and "1 minute" is selected unless the driver changes it.
        for (int i = 1; i <= 15; i++) {
            timeOptions.add(i == 1 ? i + " minute" : i + " minutes");
        }
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                timeOptions);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTimeOptions.setAdapter(timeAdapter);

        // Create the dialog
        AlertDialog dialog = builder.create();
        // Neither a back press nor an outside touch closes it, so only a button or the timer ends
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Countdown Timer
        CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks come about once a second. The division truncates, so 29999 ms left shows
                // 29.
                int seconds = (int) (millisUntilFinished / 1000);
                timerTextView.setText(String.valueOf(seconds));

                // Animation
                AnimationSet animationSet = new AnimationSet(true);
                // Each tick replays a 300 ms grow-and-fade on the number. Without fillAfter, the
                // view returns to full size and opacity when the animation ends, so the next
                // number is visible.
                ScaleAnimation scaleUp = new ScaleAnimation(
                        1, 1.5f, 1, 1.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleUp.setDuration(300);

                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(300);

                animationSet.addAnimation(scaleUp);
                animationSet.addAnimation(fadeOut);
                timerTextView.startAnimation(animationSet);
            }

            @Override
            public void onFinish() {
                // Acts only if no button was pressed. A button's cancel normally keeps onFinish
                // from running at all, and this flag covers the case where it still runs.
                if (!hasResponded[0]) {
                    // Driver took no action -> auto decline
                    timerTextView.setText("0");
                   declineRide(request.getClient_id()); // <-- Auto-reject the ride
                    dialog.dismiss();
                    markDriverAsAvailable(); // Set the driver back online
                    Toast.makeText(Taxi_map.this, "Ride Declined!", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, " enetring this ");
                }
            }
        };
        countDownTimer.start();

        // Accept Button
        acceptButton.setOnClickListener(v -> {
            // Accepting does not put the driver back online, so the switch stays off as
            // onNewRideRequests left it.
            hasResponded[0] = true;
            countDownTimer.cancel();

            // getSelectedItem returns the displayed string from timeOptions.
            String selectedTime = (String) spinnerTimeOptions.getSelectedItem();
            acceptRide(request.getClient_id(), selectedTime);

            Toast.makeText(this, "Ride Accepted! Time: " + selectedTime, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        // Decline Button
        declineButton.setOnClickListener(v -> {
            hasResponded[0] = true;
            countDownTimer.cancel();
           declineRide(request.getClient_id());
            Toast.makeText(Taxi_map.this, "Ride Declined!", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            // Declining returns the driver online on the server and on the switch, unlike
            // accepting.
            markDriverAsAvailable();
        });
    }

    /**
     * Sends the acceptance with the chosen time text. A missing driver_id stops it before any
     * request; otherwise the result shows as a toast either way.
     */
    private void acceptRide(String clientId, String rideTime) {
        String driverId = getSharedPreferences("myPrefs", MODE_PRIVATE).getString("driver_id", "");
        if (driverId.isEmpty()) {
            Log.e(TAG, "Driver ID not found in SharedPreferences");
            return;
        }

        // Build request
        AcceptRideRequest body =
                new AcceptRideRequest(clientId, rideTime);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<AcceptRideResponse> call = apiService.acceptRide(driverId, body);

        call.enqueue(new Callback<AcceptRideResponse>() {
            @Override
            public void onResponse(Call<AcceptRideResponse> call,
                                   Response<AcceptRideResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Log.d(TAG, "Ride accepted: " + response.body().getMessage());
                    Toast.makeText(Taxi_map.this,
                            "Ride Accepted: " + response.body().getMessage(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        String errText = (response.errorBody() != null)
                                ? response.errorBody().string()
                                : "No error details";
                        Log.e(TAG, "Ride accept failed: Code=" + response.code() + ", " + errText);
                        Toast.makeText(Taxi_map.this, "Could not accept ride. " + errText, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Log.e(TAG, "Error reading errorBody: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AcceptRideResponse> call, Throwable t) {
                Log.e(TAG, "Ride accept error: " + t.getMessage());
                Toast.makeText(Taxi_map.this, "Ride accept error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Declines on the server by driver id and client id, with no request body. Called by the
     * decline button, the dialog timeout and checkDriverStatusAndRequests. Without a stored
     * driver_id it only logs.
     */
    private void declineRide(String clientId) {
        // Get driver ID from SharedPreferences
        String driverId = getSharedPreferences("myPrefs", MODE_PRIVATE).getString("driver_id", "");
        if (driverId.isEmpty()) {
            Log.e(TAG, "Driver ID not found in SharedPreferences");
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<DeclineRideResponse> call = apiService.declineRide(driverId, clientId);

        call.enqueue(new Callback<DeclineRideResponse>() {
            @Override
            public void onResponse(Call<DeclineRideResponse> call, Response<DeclineRideResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Log.d(TAG, "Ride declined: " + response.body().getMessage());
                    Toast.makeText(Taxi_map.this, "Ride Declined: " + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        String error = response.errorBody() != null ? response.errorBody().string() : "No error details";
                        Log.e(TAG, "Ride decline failed: Code=" + response.code() + ", " + error);
                        Toast.makeText(Taxi_map.this, "Could not decline ride. " + error, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Log.e(TAG, "Error reading errorBody: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<DeclineRideResponse> call, Throwable t) {
                Log.e(TAG, "Ride decline error: " + t.getMessage());
                Toast.makeText(Taxi_map.this, "Ride decline error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Wrapped in runOnUiThread so callers off the main thread can show the button. A visible
     * button marks a ride as under way for onDestroy.
     */
    public void showRemoveButton() {
        runOnUiThread(() -> btnRemove.setVisibility(View.VISIBLE));
    }


    /**
     * Recording counts as allowed only when both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are
     * granted.
     */
    private boolean checkAudioPermissions() {
        boolean recordAudio = (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);
        boolean writeExternal = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        return recordAudio && writeExternal;
    }

    /**
     * Asks for both permissions at once under request code 789. The answer comes back
     * asynchronously.
     */
    private void requestAudioPermissions() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                REQUEST_AUDIO_STORAGE_PERMISSION
        );
    }
    /**
     * Reads the whole recording into one array sized from the file length, encodes it, and hands
     * the text to sendAudioToEndpoint. A read error is printed and nothing is sent.
     */
    private void encodeAndSendAudio(String filePath) {
        try {
            File audioFile = new File(filePath);
            byte[] fileBytes = new byte[(int) audioFile.length()];
            FileInputStream fis = new FileInputStream(audioFile);
            fis.read(fileBytes);
            fis.close();

            // Every 3 input bytes become 4 characters, so a 3000 byte clip gives 4000 characters.
            // Base64.DEFAULT also inserts a line break after every 76 output characters.
            String base64Audio = Base64.encodeToString(fileBytes, Base64.DEFAULT);

            Log.d("AudioRecord", "Encoded audio (first 50 chars): "
                    + base64Audio.substring(0, Math.min(50, base64Audio.length()))
                    + "...");

            sendAudioToEndpoint(base64Audio);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the clip with the stored driver_id and the client from "Client_ID_Audio", tagged
     * with the sender role "driver". Before any dialog has stored a client, clientId is null. On
     * success, the returned audio id replaces any earlier one under "audio_id_Driver".
     */
    private void sendAudioToEndpoint(String base64Audio) {
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String driverId = prefs.getString("driver_id", "");
        String clientId = prefs.getString("Client_ID_Audio", null);

        AudioChatRequest request = new AudioChatRequest(
                clientId,
                driverId,
                base64Audio,
                "driver"
        );

        Call<AudioChatResponse> call = ApiClient.getClient()
                .create(ApiService.class)
                .sendAudio(request);

        call.enqueue(new Callback<AudioChatResponse>() {
            @Override
            public void onResponse(Call<AudioChatResponse> call, Response<AudioChatResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String Driver_audio_id_before = response.body().getAudio_id();
                    // Save it to shared preferences
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("audio_id_Driver",Driver_audio_id_before);
                    editor.apply();
                    Log.d("AudioUpload", "Audio uploaded successfully! Audio ID before: "
                            + Driver_audio_id_before);
                } else {
                    Log.e("AudioUpload", "Upload failed: " + response.message());
                    Log.d("SendAudio", "client_id=" + clientId + ", driver_id=" + driverId + ", audio_data length=" + base64Audio.length());
                }
            }

            @Override
            public void onFailure(Call<AudioChatResponse> call, Throwable t) {
                Log.e("AudioUpload", "Upload error: " + t.getMessage());
            }
        });
    }

    // Puts the driver back online after a ride request was declined
    public void markDriverAsAvailable() {
        // If the switch was off, this fires its listener, which checks location permission, starts
        // the location service, reports online and stores true.
        availabilitySwitch.setChecked(true);  // Reset the switch
        textAvailability.setText("connecté"); // Update the availability text
        availabilityIcon.setImageResource(R.drawable.onlineiconfor); // Update the icon

        updateAvailability(true); // Send availability update to the backend
    }

    /**
     * Asks the server for this driver's status. When the server reports unavailable with pending
     * requests, only the first one is declined; for example, two pending requests lead to one
     * decline. An available status, an error or a missing driver_id only logs or toasts.
     */
    public void checkDriverStatusAndRequests() {

        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String driverId = prefs.getString("driver_id", "");

        if (driverId != null && !driverId.isEmpty()) {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<StatusResponse> call = apiService.getDriverStatus(driverId);

            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call,
                                       Response<StatusResponse> response) {

                        // A failed call or an empty body stops here with a toast carrying the HTTP
                        // code.
                        if (!response.isSuccessful() || response.body() == null) {
                            Log.e(TAG, "Request failed. Code=" + response.code());
                            Toast.makeText(Taxi_map.this,
                                    "Could not check status. Error: " + response.code(),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        StatusResponse status = response.body();

                        // An available driver has nothing to decline, so any listed requests are
                        // left alone in that case.
                        if (status.isAvailable()) {
                            Log.d(TAG, "Driver is available. No requests.");
                            return;
                        }
                        // Not available => If we have ride_requests from server, decline them
                        List<RideRequestStatus> requests = status.getRideRequests();
                        if (requests != null && !requests.isEmpty()) {
                            Log.d(TAG, "Driver has " + requests.size() + " request(s).");
                            Toast.makeText(Taxi_map.this,
                                    "You have a new ride request! Now declining it automatically...",
                                    Toast.LENGTH_SHORT).show();

                            // Decline only the first request
                            String clientId = requests.get(0).getClientId();
                            // Reuses declineRide, which reads driver_id again and reports its own
                            // result.
                            declineRide(clientId);
                        } else {
                            Log.d(TAG, "No ride_requests but available=false? Check logic.");
                        }

                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Log.e(TAG, "Network failure: " + t.getMessage());
                    Toast.makeText(Taxi_map.this,
                            "Network error: " + t.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            });

        } else {
            Log.e(TAG, "No driver_id found in SharedPreferences!");
        }
    }

    /**
     * Charges the driver in tokens for a ride mode. "Silver 5DH" and "Gold 10DH" cost 1, "Diamond
     * 15DH" costs 3, and any other text only shows an error. The balance is read first: if it is
     * below the cost, the account is deactivated and this screen is replaced; otherwise a second
     * call deducts the cost. rideMode must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public void deductBalanceBasedOnRideMode(String rideMode,String driverId) {

        int deductionAmount;

        // Determine the amount based on the selected ride mode
        switch (rideMode) {
            case "Silver 5DH":
            case "Gold 10DH":
                deductionAmount = 1; // Deduct 1 token
                break;
            case "Diamond 15DH":
                deductionAmount = 3; // Deduct 3 tokens
                break;
            default:
                Log.e("DeductBalance", "Unknown ride mode: " + rideMode);
                Toast.makeText(this, "Unknown ride mode: " + rideMode, Toast.LENGTH_SHORT).show();
                return;
        }

        // Fetch current balance
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The two calls run in sequence: the deduction is sent only from inside the balance
        // callback.
        Call<BalanceResponse> getBalanceCall = apiService.getBalance(driverId);

        getBalanceCall.enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    int currentBalance = response.body().getBalance();
                    Log.d("DeductBalance", "Current balance: " + currentBalance);

                    // For example, a balance of 2 for "Diamond 15DH" (cost 3) deactivates the
                    // account, while a balance of 3 is enough and has 3 deducted.
                    if (currentBalance < deductionAmount) {
                        // Insufficient balance
                        removeToken();
                        Toast.makeText(Taxi_map.this,
                                "Insufficient balance. Account deactivated!",
                                Toast.LENGTH_SHORT).show();
                        deactivateDriverAccount(driverId);
                        // notactivated replaces this screen. finish makes the coming destroy a
                        // finishing one, so the shared socket objects are stopped.
                        Intent intent = new Intent(Taxi_map.this, notactivated.class);
                        startActivity(intent);
                        finish();
                    } else {

                        // If balance is sufficient, deduct the tokens
                        DeductRequest deductRequest = new DeductRequest(deductionAmount);
                        Call<DeductResponse> deductCall = apiService.deductBalance(driverId, deductRequest);

                        deductCall.enqueue(new Callback<DeductResponse>() {
                            @Override
                            public void onResponse(Call<DeductResponse> call, Response<DeductResponse> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    DeductResponse deductResponse = response.body();
                                    Log.d("DeductBalance", "Deduction success: " + deductResponse.getMessage()
                                            + ", New balance=" + deductResponse.getNew_balance());
                                } else {
                                    Log.e("DeductBalance", "Deduction error code: " + response.code());
                                }
                            }

                            @Override
                            public void onFailure(Call<DeductResponse> call, Throwable t) {
                                Log.e("DeductBalance", "Network failure (deduct): " + t.getMessage());
                                Toast.makeText(Taxi_map.this,
                                        "Network error (deduct): " + t.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    Log.e("DeductBalance", "Error code getting balance: " + response.code());
                    Toast.makeText(Taxi_map.this,
                            "Failed to get current balance. Server responded: " + response.code(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {
                Log.e("DeductBalance", "Network failure (balance): " + t.getMessage());
                Toast.makeText(Taxi_map.this,
                        "Network error (balance): " + t.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the stored access token and driver ID.
     */
    private void removeToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply updates the in-memory preferences at once, so later reads in this process see both
        // keys gone even before the disk write completes.
        editor.remove("access_token");
        editor.remove("driver_id");
        editor.apply();  // Apply changes asynchronously
    }

    /**
     * Disables both navigation sections so their click handlers, which open other screens and take
     * the driver offline, cannot run until resetAppToStart re-enables them. Visibility is left
     * unchanged.
     */
    public void freezeNavigation() {
        sectionTwo.setClickable(false);
        sectionTwo.setEnabled(false);
        sectionThree.setClickable(false);
        sectionThree.setEnabled(false);

        // Show a message or indication that the other sections are disabled
        Toast.makeText(this, "Vous êtes actuellement dans une attraction. Vous ne pouvez pas participer à d'autres activités avant la fin du trajet.", Toast.LENGTH_SHORT).show();
    }
    /**
     * Undoes freezeNavigation and also forces both sections visible. It does not touch the switch,
     * btnRemove or the location service.
     */
    public void resetAppToStart() {
        // Re-enable and show the navigation sections

        sectionTwo.setEnabled(true);
        sectionTwo.setClickable(true);
        sectionTwo.setVisibility(View.VISIBLE);
        sectionThree.setEnabled(true);
        sectionThree.setClickable(true);
        sectionThree.setVisibility(View.VISIBLE);
        Toast.makeText(this, "App is reset to initial state.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the driver inactive on the server. The result is shown only as a toast and a log line,
     * and the caller moves on without waiting for it.
     */
    private void deactivateDriverAccount(String driverId) {
        // 1. Construct the request body
        // For a backend that expects "active": false
        DriverDeactivationRequest requestBody = new DriverDeactivationRequest(false);

        // 2. Prepare API call
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<DriverDeactivationResponse> call = apiService.deactivateDriver(driverId, requestBody);

        // 3. Enqueue the request for async execution
        call.enqueue(new Callback<DriverDeactivationResponse>() {
            @Override
            public void onResponse(Call<DriverDeactivationResponse> call,
                                   Response<DriverDeactivationResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    // The request succeeded and the server returned a valid DriverDeactivationResponse
                    String serverMessage = response.body().getMessage();
                    Log.d("DeactivateDriver", "Successfully deactivated driver: " + serverMessage);
                    Toast.makeText(Taxi_map.this,
                            "Driver deactivated: " + serverMessage,
                            Toast.LENGTH_SHORT).show();

                } else {
                    // Non-2xx HTTP code, or body was null
                    Log.e("DeactivateDriver", "Error code: " + response.code());
                    Toast.makeText(Taxi_map.this,
                            "Deactivation failed. Server responded: " + response.code(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DriverDeactivationResponse> call, Throwable t) {
                // The request itself failed (network error, etc.)
                Log.e("DeactivateDriver", "onFailure: " + t.getMessage());
                Toast.makeText(Taxi_map.this,
                        "Network error: " + t.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }


}
