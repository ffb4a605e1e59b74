/*
 * Runs the client's side of a ride on one screen. onCreate sets up a map limited to a fixed area,
 * starts the position socket and the audio socket, loads the current drivers over REST, and wires
 * the navigation sections and the push-to-talk icon. Send_invitation posts a ride request and
 * starts a countdown. showDriverSideAcceptedDialog stops that countdown and lets the client
 * confirm or decline. invitedDriverId is set only on a successful invitation, and it links the
 * accepted dialog's driver lookup and every audio upload to that driver.
 */
package com.selnelin.mreehbataxi;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The client's map: every driver as a marker (drawn by WebSocketListenerUpdate), invitations to an
 * available driver, the driver's answer, the ride's audio panel and the rating at its end.
 */
public class Client_map extends AppCompatActivity {

    private static final String TAG = "Client_map";
    /**
     * Length of the countdown shown after an invitation, 30 seconds, ticked once a second.
     */
    private static final long WAITING_MILLIS = 30000;
    /**
     * Request codes passed with the location and microphone permission prompts.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 100;
    private static final int REQUEST_AUDIO_PERMISSION = 789;

    private MapView map;
    /**
     * Markers keyed by string, passed by reference to WebSocketListenerUpdate so that it and
     * loadDrivers work on the same map of markers.
     */
    private final Map<String, Marker> driverMarkers = new HashMap<>();
    private WebSocketListenerUpdate webSocketListenerUpdate;
    private WebSocketAudioClient webSocketAudioClient;
    private LinearLayout sectionTwo;
    private LinearLayout sectionThree;
    /**
     * At most one countdown runs at a time, because showWaitingTimer cancels the last one before
     * starting a new one.
     */
    private CountDownTimer waitingTimer;
    // The driver of the last invitation sent, the other end of the audio chat
    private String invitedDriverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_client_map);
        // Pads the root by the system bar insets, since EdgeToEdge lets content draw under the
        // bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Loads osmdroid's settings from its own private preferences file before the tile source
        // is set.
        Configuration.getInstance().load(getApplicationContext(),
                getSharedPreferences("osmdroid", MODE_PRIVATE));

        map = findViewById(R.id.map);
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);
        // Zoom stays between 10 and 18, and scrolling is limited to latitudes 34.55 to 34.80 and
        // longitudes -2.00 to -1.80, given in north, east, south, west order; the start centre
        // lies inside.
        map.setMinZoomLevel(10.0);
        map.setMaxZoomLevel(18.0);
        map.setScrollableAreaLimitDouble(new BoundingBox(34.80, -1.80, 34.55, -2.00));
        map.getController().setZoom(15.0);
        map.getController().setCenter(new GeoPoint(34.689404, -1.912823));
        // Only asks for location; the map is built either way, and without the permission
        // clientPosition falls back to the map centre.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }

        webSocketListenerUpdate = new WebSocketListenerUpdate(this, map, driverMarkers);
        webSocketListenerUpdate.start();
        webSocketAudioClient = new WebSocketAudioClient(this);
        webSocketAudioClient.start();
        // Runs after the listener is created, because loadDrivers draws every driver through it.
        loadDrivers();

        sectionTwo = findViewById(R.id.section_two);
        sectionThree = findViewById(R.id.section_three);
        // The sections open Client_rides and Client_profile until freezeNavigation disables them.
        sectionTwo.setOnClickListener(v -> startActivity(new Intent(Client_map.this, Client_rides.class)));
        sectionThree.setOnClickListener(v -> startActivity(new Intent(Client_map.this, Client_profile.class)));

        setUpPushToTalk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sockets are stopped only when the activity is finishing, not when it is destroyed to
        // be recreated.
        if (isFinishing()) {
            webSocketListenerUpdate.stop();
            webSocketAudioClient.stop();
        }
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
    }

    /**
     * Draws every driver known to the server, so the map is filled before the first change arrives
     * on the socket.
     */
    private void loadDrivers() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getDrivers().enqueue(new Callback<DriversStatus>() {
            @Override
            public void onResponse(Call<DriversStatus> call, Response<DriversStatus> response) {
                // A missing body or driver list is logged with the HTTP code, even when the call
                // itself succeeded.
                if (response.isSuccessful() && response.body() != null && response.body().getDrivers() != null) {
                    for (Driver driver : response.body().getDrivers()) {
                        webSocketListenerUpdate.updateDriverMarkerOnMap(driver, null);
                    }
                } else {
                    Log.e(TAG, "Could not load drivers. Code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<DriversStatus> call, Throwable t) {
                Log.e(TAG, "Drivers load error: " + t.getMessage());
                Toast.makeText(Client_map.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a destination and a ride mode, then sends the invitation to the tapped driver.
     */
    public void Send_invitation(Driveraccount driver) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_invitation, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        EditText etDestination = dialogView.findViewById(R.id.etDestination);
        RadioGroup modes = dialogView.findViewById(R.id.rideOptionsRadioGroup);
        Button send = dialogView.findViewById(R.id.btnSendInvitation);

        // The dialog stays open on an empty destination, so the client can type one and press send
        // again.
        send.setOnClickListener(v -> {
            String destination = etDestination.getText().toString().trim();
            if (destination.isEmpty()) {
                Toast.makeText(this, "Please enter a destination", Toast.LENGTH_SHORT).show();
                return;
            }
            // The label of the checked radio button is sent as the ride mode.
            RadioButton mode = dialogView.findViewById(modes.getCheckedRadioButtonId());
            // The position is read when send is pressed, from the last GPS fix or else the map
            // centre.
            GeoPoint position = clientPosition();
            RideRequest request = new RideRequest(driver.getId(), destination, mode.getText().toString(),
                    position.getLatitude(), position.getLongitude());
            // The stored client_id, or an empty string if none was ever saved.
            String clientId = getSharedPreferences("myPrefs", MODE_PRIVATE).getString("client_id", "");

            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            apiService.requestRide(clientId, request).enqueue(new Callback<RideRequestResponse>() {
                @Override
                public void onResponse(Call<RideRequestResponse> call, Response<RideRequestResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Set only on success, so a refused invitation keeps the previous driver
                        // as the target of the lookup and the audio.
                        invitedDriverId = driver.getId();
                        Toast.makeText(Client_map.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // The dialog closes and the countdown starts only after the server accepts
                        // the request.
                        showWaitingTimer();
                    } else {
                        Log.e(TAG, "Ride request refused. Code: " + response.code());
                        Toast.makeText(Client_map.this, "Could not send the invitation. Code: " + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RideRequestResponse> call, Throwable t) {
                    Log.e(TAG, "Ride request error: " + t.getMessage());
                    Toast.makeText(Client_map.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        });
        dialog.show();
    }

    private void showWaitingTimer() {
        findViewById(R.id.Timer_container).setVisibility(View.VISIBLE);
        TextView timerText = findViewById(R.id.timerTextView);
        // Cancels the running countdown, so two timers never write to the same text.
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        waitingTimer = new CountDownTimer(WAITING_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated, so 29999 ms shows 29.
                timerText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Sets 0 explicitly, because the last tick can come a second or more before the
                // end.
                timerText.setText("0");
            }
        }.start();
    }

    /**
     * The last fix of the device when location may be read, else the map's centre.
     */
    private GeoPoint clientPosition() {
        // Reads only the GPS provider; a missing permission or a null fix, as before any GPS
        // reading, gives the map centre.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                return new GeoPoint(last.getLatitude(), last.getLongitude());
            }
        }
        IGeoPoint center = map.getMapCenter();
        return new GeoPoint(center.getLatitude(), center.getLongitude());
    }

    /**
     * The invited driver accepted: shows the time to arrive and the driver's details, and lets the
     * client confirm or decline.
     */
    public void showDriverSideAcceptedDialog(DriverRideRequest request) {
        // An answer has arrived, so the invitation countdown stops.
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_client_replay, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        // Back and outside taps don't close it, so only confirm or decline dismiss the dialog.
        dialog.setCancelable(false);
        ((TextView) dialogView.findViewById(R.id.Tiem_to_arive)).setText("Time to arrive: " + request.getRide_time());
        TextView name = dialogView.findViewById(R.id.profileName);
        TextView phone = dialogView.findViewById(R.id.phoneNumber);
        TextView taxiNumber = dialogView.findViewById(R.id.taxiNumber);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Looks up invitedDriverId rather than anything in the request, so it shows the last
        // successfully invited driver; on failure the three fields stay empty.
        apiService.getFullDriverInfo(invitedDriverId).enqueue(new Callback<DriverResponse>() {
            @Override
            public void onResponse(Call<DriverResponse> call, Response<DriverResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getDriver() != null) {
                    Driveraccount driver = response.body().getDriver();
                    name.setText(driver.getName());
                    phone.setText(driver.getPhone());
                    taxiNumber.setText(driver.getTaxi_number());
                } else {
                    Log.e(TAG, "Could not load the driver. Code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<DriverResponse> call, Throwable t) {
                Log.e(TAG, "Driver info error: " + t.getMessage());
            }
        });

        // Both buttons act for the stored client id, or for an empty string if none was saved.
        String clientId = getSharedPreferences("myPrefs", MODE_PRIVATE).getString("client_id", "");
        dialogView.findViewById(R.id.Accept_ride_button).setOnClickListener(v -> {
            apiService.confirmRide(clientId).enqueue(new Callback<ConfirmRideResponse>() {
                @Override
                public void onResponse(Call<ConfirmRideResponse> call, Response<ConfirmRideResponse> response) {
                    // A non-2xx reply or an empty body shows the HTTP code instead of the server's
                    // message.
                    String text = response.isSuccessful() && response.body() != null
                            ? response.body().getMessage() : "Could not confirm the ride. Code: " + response.code();
                    Toast.makeText(Client_map.this, text, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<ConfirmRideResponse> call, Throwable t) {
                    Toast.makeText(Client_map.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // Dismissed right after the call is queued, so the outcome appears only as a toast.
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.decline_ride_button).setOnClickListener(v -> {
            apiService.declineRideForClient(clientId).enqueue(new Callback<ClientDeclineRideResponse>() {
                @Override
                public void onResponse(Call<ClientDeclineRideResponse> call, Response<ClientDeclineRideResponse> response) {
                    String text = response.isSuccessful() && response.body() != null
                            ? response.body().getMessage() : "Could not decline the ride. Code: " + response.code();
                    Toast.makeText(Client_map.this, text, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<ClientDeclineRideResponse> call, Throwable t) {
                    Toast.makeText(Client_map.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Clears both clickable and enabled; resetAppToStart sets them back and also makes both
     * sections visible.
     */
    public void freezeNavigation() {
        sectionTwo.setClickable(false);
        sectionTwo.setEnabled(false);
        sectionThree.setClickable(false);
        sectionThree.setEnabled(false);
        Toast.makeText(this, "Vous êtes actuellement dans une attraction. Vous ne pouvez pas participer à d'autres activités avant la fin du trajet.", Toast.LENGTH_SHORT).show();
    }

    public void resetAppToStart() {
        sectionTwo.setEnabled(true);
        sectionTwo.setClickable(true);
        sectionTwo.setVisibility(View.VISIBLE);
        sectionThree.setEnabled(true);
        sectionThree.setClickable(true);
        sectionThree.setVisibility(View.VISIBLE);
        Toast.makeText(this, "App is reset to initial state.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Holding the microphone records; releasing it sends the recording to the invited driver.
     */
    private void setUpPushToTalk() {
        ImageView microphoneIcon = findViewById(R.id.audio_icon);
        WaveLineView waveLineView = findViewById(R.id.audio_line);
        // A one-slot array lets the touch lambda replace the recorder, since captured locals must
        // be effectively final.
        MediaRecorder[] recorderRef = new MediaRecorder[1];
        // Each recording overwrites the same file in the external cache.
        String audioFilePath = getExternalCacheDir().getAbsolutePath() + "/audiorecord_client.3gp";

        microphoneIcon.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without the permission, a press only opens the prompt; no recorder is made,
                    // so the matching release sends nothing.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION);
                        return true;
                    }
                    // The icon grows and the wave line rises for as long as the press lasts.
                    v.animate().scaleX(1.8f).scaleY(1.8f).setDuration(150).start();
                    waveLineView.setWaveColor(Color.BLUE);
                    ObjectAnimator.ofFloat(waveLineView, "amplitude", waveLineView.getAmplitude(), 25f).setDuration(300).start();
                    // Configured in the order MediaRecorder requires: source, format, encoder and
                    // file, then prepare and start.
                    recorderRef[0] = new MediaRecorder();
                    recorderRef[0].setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorderRef[0].setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorderRef[0].setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorderRef[0].setOutputFile(audioFilePath);
                    try {
                        recorderRef[0].prepare();
                        recorderRef[0].start();
                    } catch (Exception e) {
                        Log.e(TAG, "Recording failed: " + e.getMessage());
                        recorderRef[0].release();
                        recorderRef[0] = null;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                    ObjectAnimator.ofFloat(waveLineView, "amplitude", waveLineView.getAmplitude(), 0f).setDuration(300).start();
                    // null here means no recording started, so no upload happens.
                    if (recorderRef[0] != null) {
                        try {
                            // stop can throw when it comes too soon after start; the error is
                            // logged, and the file is still released and sent.
                            recorderRef[0].stop();
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Stop failed: " + e.getMessage());
                        }
                        recorderRef[0].release();
                        recorderRef[0] = null;
                        sendAudio(audioFilePath);
                    }
                    return true;
            }
            // Other actions, such as moves, are not consumed.
            return false;
        });
    }

    private void sendAudio(String filePath) {
        File audioFile = new File(filePath);
        // The whole recording is read into memory to be Base64-encoded into the JSON request.
        byte[] fileBytes = new byte[(int) audioFile.length()];
        try (FileInputStream fis = new FileInputStream(audioFile)) {
            fis.read(fileBytes);
        } catch (IOException e) {
            Log.e(TAG, "Could not read the recording: " + e.getMessage());
            return;
        }
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        // Carries the stored client id, invitedDriverId, the audio as Base64 and the string
        // client; Base64.DEFAULT breaks the encoded text into lines.
        AudioChatRequest request = new AudioChatRequest(prefs.getString("client_id", ""), invitedDriverId,
                Base64.encodeToString(fileBytes, Base64.DEFAULT), "client");
        ApiClient.getClient().create(ApiService.class).sendAudio(request).enqueue(new Callback<AudioChatResponse>() {
            @Override
            public void onResponse(Call<AudioChatResponse> call, Response<AudioChatResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The outcome is only logged; the user gets no message either way.
                    Log.d(TAG, "Audio uploaded: " + response.body().getAudio_id());
                } else {
                    Log.e(TAG, "Upload failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<AudioChatResponse> call, Throwable t) {
                Log.e(TAG, "Upload error: " + t.getMessage());
            }
        });
    }
}
