/*
 * Keeps the client map in step with a stream of driver changes and drives the current client's
 * ride flow from them. Each text frame is parsed with Gson into old and new driver states, and the
 * new state moves or creates that driver's marker. Comparing the first ride request of both states
 * against the stored client_id detects driver acceptance, a decline, client acceptance and the end
 * of an accepted ride. The marker map is shared with the caller, and attachedDriverId switches
 * updateDriverMarkerOnMap between showing every driver and showing only the attached one. All view
 * work is posted to the UI thread, so the context must be an Activity, and the Client_map steps
 * run only when it is one.
 */
package com.selnelin.mreehbataxi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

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

import retrofit2.Call;
import retrofit2.Callback;

public class WebSocketListenerUpdate extends WebSocketListener {
    private static final String TAG = "WebSocketListenerUpdate";
    private static final String WS_URL = ApiClient.backend("ws/drivers", "wss://api.taxi-service.example/ws/drivers");

    private final Context context;
    private final MapView mapView;
    private final Gson gson;
    private OkHttpClient client;
    private WebSocket webSocket;
    /**
     * Maps each driver id to its marker and is held jointly with the caller. This class adds,
     * replaces and removes entries as updates arrive, and clears it when a driver's marker is
     * drawn in attached mode.
     */
    private final Map<String, Marker> driverMarkers;
    /**
     * Id of the driver both sides accepted, or null. It is set on client acceptance when the
     * driver side is already accepted, and cleared when that accepted ride disappears.
     */
    private String attachedDriverId = null;




    // The markers map is shared with the caller
    public WebSocketListenerUpdate(Context context, MapView mapView, Map<String, Marker> driverMarkers) {
        this.context = context;
        this.mapView = mapView;
        this.gson = new Gson();
        this.client = new OkHttpClient();
        this.driverMarkers = driverMarkers;
    }

    // Start the WebSocket connection
    public void start() {
        Request request = new Request.Builder().url(WS_URL).build();
        // Connects asynchronously; the results reach the overridden callbacks because this object
        // is the listener.
        webSocket = client.newWebSocket(request, this);
        Log.d(TAG, "Attempting to connect to " + WS_URL);
    }

    // Stop the WebSocket connection
    public void stop() {
        if (webSocket != null) {
            webSocket.close(1000, "Client closing connection");
            webSocket = null;
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d(TAG, "WebSocket connected: " + response);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(TAG, "WebSocket message: " + text);

        DriverChange driverChange;
        try {
            // A parse failure drops only this frame. The result is read through DriverChange's
            // getNew_val and getOld_val.
            driverChange = gson.fromJson(text, DriverChange.class);
        } catch (Exception e) {
            Log.e(TAG, "JSON parse error: " + e.getMessage());
            return;
        }
        // Without a new state there is nothing to draw, so such frames are ignored. old_val may be
        // null and is handled below.
        if (driverChange == null || driverChange.getNew_val() == null) {
            return;
        }

        Driver updatedDriver = driverChange.getNew_val();
        Driver oldDriver = driverChange.getOld_val();
        // Only the first element of each ride_requests list is examined anywhere in this method.
        List<DriverRideRequest> newInvitations = updatedDriver.getRide_requests();
        List<DriverRideRequest> oldInvitations = oldDriver != null ? oldDriver.getRide_requests() : null;


        ((Activity) context).runOnUiThread(() -> {

            // Everything in this block runs on the UI thread because it touches views and markers,
            // and the cast above requires an Activity context. The marker is refreshed before the
            // client filter, so every driver's position updates even when the ride request belongs
            // to another client.
            updateDriverMarkerOnMap(updatedDriver,oldDriver);
            String clientId = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                    .getString("client_id", "");
            // The update concerns this client if its stored client_id owns the first request in
            // either state, so a request that was just removed still counts through the old state.
            // With no client_id stored, the empty string only matches an empty request client_id.
            boolean isCurrentClientNew = (newInvitations != null && !newInvitations.isEmpty() &&
                    clientId.equals(newInvitations.get(0).getClient_id()));
            boolean isCurrentClientOld = (oldInvitations != null && !oldInvitations.isEmpty() &&
                    clientId.equals(oldInvitations.get(0).getClient_id()));
            if (!isCurrentClientNew && !isCurrentClientOld) {
                Log.d(TAG, "Ride request is not for the current client. Current client: " + clientId
                        + ", ride request client (new): "
                        + (newInvitations != null && !newInvitations.isEmpty() ? newInvitations.get(0).getClient_id() : "none")
                        + ", ride request client (old): "
                        + (oldInvitations != null && !oldInvitations.isEmpty() ? oldInvitations.get(0).getClient_id() : "none"));
                return;
            }

            // Both states must hold a request for this comparison. For example, old
            // accepted_driver_side false and new true plays the tone, hides the timer and opens
            // the acceptance dialog for the new request.
            if (oldDriver != null && oldDriver.getRide_requests() != null && !oldDriver.getRide_requests().isEmpty()
                    && updatedDriver.getRide_requests() != null && !updatedDriver.getRide_requests().isEmpty()) {

                boolean oldDriverSideAccepted = oldDriver.getRide_requests().get(0).isAccepted_driver_side();
                boolean newDriverSideAccepted = updatedDriver.getRide_requests().get(0).isAccepted_driver_side();

                if (!oldDriverSideAccepted && newDriverSideAccepted) {
                    Log.d(TAG, "Driver's 'accepted_driver_side' changed from false to true!");
                    playNotificationSound();
                    if (context instanceof Client_map) {
                        ((Client_map) context).findViewById(R.id.Timer_container).setVisibility(View.GONE);
                        ((Client_map) context).showDriverSideAcceptedDialog(updatedDriver.getRide_requests().get(0));        // prompt the client
                    }
                }
            }

            boolean hasNewInvitations = (newInvitations != null && !newInvitations.isEmpty());
            boolean hasOldInvitations = (oldInvitations != null && !oldInvitations.isEmpty());

            // A request that vanishes while its driver side was still unaccepted is treated as a
            // decline: tone, tinted long toast and hidden timer.
            if (hasOldInvitations && !hasNewInvitations) {
                DriverRideRequest oldRequest = oldInvitations.get(0);
                if (!oldRequest.isAccepted_driver_side()) {
                    // Play the denied notification sound.
                    Log.d(TAG, "Driver's 'accepted_driver_side' changed from true to false!");
                    playNotificationSound();
                    Toast toast = Toast.makeText(context, "Taxi le chauffeur a décliné votre demande ! merci", Toast.LENGTH_LONG);
                    View toastView = toast.getView();
                    // Toast.getView returns null for standard toasts on newer Android releases, so
                    // the tint is applied only when a view exists.
                    if (toastView != null) {

                        int alpha = 230;
                        int red = 135;
                        int green = 206;
                        int blue = 235;
                        // The four components give a mostly opaque light blue.
                        toastView.setBackgroundColor(Color.argb(alpha, red, green, blue));
                    }
                    toast.show();
                    if (context instanceof Client_map) {
                        ((Client_map) context).findViewById(R.id.Timer_container).setVisibility(View.GONE);
                    }
                }
            }


            // Client acceptance is detected only as a false to true change while both states still
            // hold a request.
            if (hasOldInvitations && hasNewInvitations) {
                DriverRideRequest oldRequest = oldInvitations.get(0);
                DriverRideRequest newRequest = newInvitations.get(0);

                boolean oldClientSide = oldRequest.isAccepted_client_side();
                boolean newClientSide = newRequest.isAccepted_client_side();

                if (!oldClientSide && newClientSide) {
                    Log.d(TAG, "Client side acceptance changed from false to true!");
                    // Play acceptance tone
                    playNotificationSound();

                    if (context instanceof Client_map) {
                        Client_map clientActivity = (Client_map) context;

                        // Show the audio container in your UI
                        clientActivity.findViewById(R.id.audio_container).setVisibility(View.VISIBLE);
                        clientActivity.findViewById(R.id.availability_container).setVisibility(View.GONE);

                        clientActivity.freezeNavigation();
                    }

                    // If the driver side is already true in the same update, the ride is fully
                    // accepted. A second tone plays and this driver becomes attached, and the
                    // redraw below then hides every other marker.
                    boolean driverAccepted = newRequest.isAccepted_driver_side();
                    if (driverAccepted) {
                        Log.d(TAG, "Both client and driver have accepted! Changing marker icon + pulsing...");
                        playNotificationSound();
                        attachedDriverId = updatedDriver.getDriver_id();

                        Log.d(TAG, "Driver " + attachedDriverId + " is now attached to the client!");
                    }

                    // Re-draw markers => we know the driver is accepted => we can do pulsing
                    updateDriverMarkerOnMap(updatedDriver, oldDriver);

                }
            }

            // The driver no longer has any pending requests:
            if (hasOldInvitations && !hasNewInvitations) {
                // Runs for the same message as the decline check above, but only when both sides
                // had accepted, so the two blocks never both act on one removal.
                DriverRideRequest oldRequest = oldInvitations.get(0);
                boolean wasAccepted = oldRequest.isAccepted_client_side() && oldRequest.isAccepted_driver_side();

                if (wasAccepted) {
                    // The ride was previously accepted by client and driver, now it's over
                    if (context instanceof Client_map) {
                        Client_map clientActivity = (Client_map) context;

                        clientActivity.findViewById(R.id.audio_container).setVisibility(View.GONE);
                        clientActivity.findViewById(R.id.availability_container).setVisibility(View.VISIBLE);
                        clientActivity.resetAppToStart();


                        // Cleared before the redraw so updateDriverMarkerOnMap takes its normal
                        // path and restores availability icons and invitation clicks. This happens
                        // only when the context is a Client_map.
                        attachedDriverId = null;
                        // Because no one is attached => draw all drivers with normal icons, enable clicks
                        updateDriverMarkerOnMap(updatedDriver, oldDriver);
                    }
                }

            }
// If ALL requests are gone AND both client & driver had accepted earlier => ride is finished/rated
            if (hasOldInvitations && !hasNewInvitations) {
                // Repeats the ended-ride test of the previous block, so for one message the UI is
                // reset first and the rating form is shown afterwards.
                DriverRideRequest oldRequest = oldInvitations.get(0);
                boolean wasAccepted = oldRequest.isAccepted_client_side() && oldRequest.isAccepted_driver_side();

                if (wasAccepted) {
                    // => This means the ride has ended (rating time)
                    if (context instanceof Client_map) {
                        Client_map clientActivity = (Client_map) context;

                        // 1) Inflate the rating layout
                        View ratingView = clientActivity.getLayoutInflater().inflate(R.layout.rating_fragment, null);

                        // 2) Get the rating container (FrameLayout) of the activity
                        FrameLayout ratingContainer = clientActivity.findViewById(R.id.rating_container);

                        // 3) Clear any old view, then add the new one
                        ratingContainer.removeAllViews();
                        // Clearing before adding keeps a single rating form even if an ended-ride
                        // message is handled twice.
                        ratingContainer.addView(ratingView);

                        // 4) Show the container (visible)
                        ratingContainer.setVisibility(View.VISIBLE);

                        // 5) Handle the rating interaction
                        Button submitBtn = ratingView.findViewById(R.id.btn_submit);
                        RatingBar ratingBar = ratingView.findViewById(R.id.ratingBar);

                        // The handler captures clientId and updatedDriver from this message. The
                        // container is hidden right after enqueueing, without waiting for the
                        // response.
                        submitBtn.setOnClickListener(v -> {
                            // Read at click time, so the value is whatever the user set before
                            // pressing submit.
                            float ratingValue = ratingBar.getRating();

                            // Construct a RateDriverRequest
                            RateDriverRequest rateRequest = new RateDriverRequest();
                            rateRequest.setDriver_id(updatedDriver.getDriver_id());
                            rateRequest.setRating(ratingValue);
                            rateRequest.setComment("");

                            // call the API
                            ApiService apiService = ApiClient.getClient().create(ApiService.class);
                            // The stored client_id goes as the first argument and the driver id in
                            // the body. The call runs asynchronously, and its outcome is reported
                            // only by toast.
                            Call<RateDriverResponse> call = apiService.rateDriver(clientId, rateRequest);
                            call.enqueue(new Callback<RateDriverResponse>() {
                                @Override
                                public void onResponse(Call<RateDriverResponse> call, retrofit2.Response<RateDriverResponse> response) {
                                    // A non-success status or an empty body shows a generic
                                    // failure, while onFailure below covers calls that produce no
                                    // response.
                                    if (response.isSuccessful() && response.body() != null) {
                                        // show a Toast
                                        Toast.makeText(clientActivity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(clientActivity, "Rating failed", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<RateDriverResponse> call, Throwable t) {
                                    Toast.makeText(clientActivity, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });

                            // Hide the container after rating
                            ratingContainer.setVisibility(View.INVISIBLE);
                        });
                    }
                }
            }


        });
    }


    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, "WebSocket failed: " + t.getMessage());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d(TAG, "WebSocket closing: " + code + " / " + reason);
        // Replies to the peer's close with 1000 so the close handshake completes.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAG, "WebSocket closed: " + code + " / " + reason);
    }

    /**
     * Draws one driver update in one of two modes. With a driver attached, updates for other
     * drivers only remove their existing markers, while an update for the attached driver wipes
     * every marker and redraws that one with the pulse icon and a click that only logs. With no
     * one attached, the driver's marker is reused or created, moved, given an icon by availability
     * and given an invitation click.
     */
    public void updateDriverMarkerOnMap(Driver driverData, Driver oldDriver) {
        String driverId = driverData.getDriver_id();

        // If a driver is attached => only that driver's marker is shown, pulsing,
        // and the other drivers' markers are hidden.
        if (attachedDriverId != null) {
            if (!driverId.equals(attachedDriverId)) {
                // This "driverId" is NOT the attached driver => remove its marker from the map
                Marker otherMarker = driverMarkers.get(driverId);
                if (otherMarker != null) {
                    mapView.getOverlays().remove(otherMarker);
                    driverMarkers.remove(driverId);
                    mapView.invalidate();
                }
                return;
            }

            // 1) Remove all markers from the map, then re-draw only the attached one.
            for (Marker m : driverMarkers.values()) {
                // Each overlay is removed before the map is cleared, so no marker stays drawn that
                // the map no longer tracks. The new marker object then replaces any earlier one
                // for this driver.
                mapView.getOverlays().remove(m);
            }
            driverMarkers.clear();

            // 2) Create the marker for the attached driver
            Marker marker = new Marker(mapView);
            marker.setPosition(new GeoPoint(driverData.getLatitude(), driverData.getLongitude()));
            marker.setTitle("Driver: " + driverId + "\nAvailable: " + driverData.isAvailable());

            // 3) Set the special “accepted” icon:
            marker.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_pulse));

            // 4) Clicks only log:
            marker.setOnMarkerClickListener((mkr, mapView) -> {
                Log.d(TAG, "Marker clicked for attached driver: " + driverId);
                return true; // consume event
            });

            // 5) Keep the marker in the shared map and show it:
            driverMarkers.put(driverId, marker);
            mapView.getOverlays().add(marker);
            mapView.invalidate();
            return; // done for attached driver
        }


        // 1) Look up or create the marker
        Marker marker = driverMarkers.get(driverId);
        // A marker seen for the first time is registered in both the shared map and the overlays,
        // and later updates change the same instance.
        if (marker == null) {
            marker = new Marker(mapView);
            driverMarkers.put(driverId, marker);
            mapView.getOverlays().add(marker);
        }
        // Update position and title
        marker.setPosition(new GeoPoint(driverData.getLatitude(), driverData.getLongitude()));
        marker.setTitle("Driver: " + driverId + "\nAvailable: " + driverData.isAvailable());

        // 2) No attached driver => color by availability:
        if (!driverData.isAvailable()) {
            // Occupied
            marker.setIcon(ContextCompat.getDrawable(context, R.drawable.iconav));
        } else {
            // Available
            marker.setIcon(ContextCompat.getDrawable(context, R.drawable.icongreen));
        }

        // 3) OnClick => normal invitation
        marker.setOnMarkerClickListener((mkr, mv) -> {
            Log.d(TAG, "Marker clicked from WebSocket for driver: " + driverId);
            // The listener is replaced on every update, so driverData here is the latest state
            // received for this driver. An unavailable driver gets a red toast instead of an
            // invitation.
            if (!driverData.isAvailable()) {
                Toast toast = Toast.makeText(context, "Vous ne pouvez pas envoyer une demande, le taxi est occupé, merci", Toast.LENGTH_LONG);
                View toastView = toast.getView();
                if (toastView != null) {
                    // Set the background to red
                    toastView.setBackgroundColor(Color.RED);
                }
                toast.show();
            } else {
                // Only the id and availability are copied into the Driveraccount passed to
                // Send_invitation.
                Driveraccount driver = new Driveraccount();
                driver.setId(driverData.getDriver_id());
                driver.setAvailable(driverData.isAvailable());
                if (context instanceof Client_map) {
                    ((Client_map) context).Send_invitation(driver);
                } else {
                    Log.e(TAG, "Context is not Client_map, cannot call Send_invitation");
                }
            }
            return true; // consume the event
        });

        // A single invalidate after all changes makes the map redraw the moved marker with its new
        // icon.
        mapView.invalidate();
    }

    private void Show_invitation_Request_Update(Driver driverData) {

        Log.d(TAG, "Show_invitation_Request_Update called for driver: " + driverData.getDriver_id());
        Toast.makeText(context, "Invitation update for driver: " + driverData.getDriver_id(), Toast.LENGTH_LONG).show();


    }

    /**
     * Plays the posistivenotification tone once. The player releases itself when playback
     * completes, and a null from MediaPlayer.create is only logged.
     */
    private void playNotificationSound() {
        // Expects res/raw/posistivenotification
        MediaPlayer notificationPlayer = MediaPlayer.create(context, R.raw.posistivenotification);
        if (notificationPlayer != null) {
            // Add an OnCompletionListener to release MediaPlayer when done.
            notificationPlayer.setOnCompletionListener(mp -> {
                mp.release();
                Log.d(TAG, "Notification sound finished playing.");
            });
            notificationPlayer.start();
        } else {
            Log.e(TAG, "Failed to create MediaPlayer for notification sound.");
        }
    }




}
