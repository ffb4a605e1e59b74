/*
 * Opens a WebSocket to the audio chat endpoint and plays incoming voice messages meant for this
 * device. start() connects with this object as its own listener and stop() closes and drops the
 * socket, while OkHttp calls the overridden callbacks in between. Each text frame is parsed as
 * JSON. Its new_val entry is matched against the driver_id or Client_ID_Audio values stored in the
 * myPrefs preferences, and a match plays a notification tone followed by the decoded audio. The
 * context field serves the preference lookup, the toasts and both players, and audio playback runs
 * only when that context is an Activity.
 */
package com.selnelin.mreehbataxi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketAudioTaxi extends WebSocketListener {

    private static final String TAG = "WebSocketAudioTaxi";





    /**
     * Resolved once when the class loads, by passing the endpoint path and a full wss URL to
     * ApiClient.backend.
     */
    private static final String WS_URL = ApiClient.backend("ws/audio_chat", "wss://api.taxi-service.example/ws/audio_chat");

    private final OkHttpClient httpClient;
    /**
     * Set by start() and cleared by stop(), so calling stop() again does not close twice.
     */
    private WebSocket webSocket;

    // Keep the Context for Toasts, MediaPlayer, etc.
    private Context context;

    public WebSocketAudioTaxi(Context context) {
        this.context = context;
        this.httpClient = new OkHttpClient();
    }

    /**
     * Stores the application context instead of the one passed in, so after this call the Activity
     * check in onMessage fails: the tone still sounds but received audio is not played.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Start the WebSocket connection.
     */
    public void start() {
        // The request carries only the URL. newWebSocket returns at once and the handshake
        // finishes asynchronously, reported through onOpen or onFailure.
        Request request = new Request.Builder()
                .url(WS_URL)
                .build();

        // Connect the WebSocket
        webSocket = httpClient.newWebSocket(request, this);
        Log.d(TAG, "WebSocketAudioTaxi started. Connecting to: " + WS_URL);
    }

    /**
     * Stop (close) the WebSocket connection.
     */
    public void stop() {
        if (webSocket != null) {
            // 1000 is a normal close code
            webSocket.close(1000, "Taxi closing");
            // Clearing the reference makes a later stop() do nothing until start() runs again.
            webSocket = null;
            Log.d(TAG, "WebSocketAudioTaxi stopped.");
        }
    }

    /**
     * Called when WebSocket is successfully opened.
     */
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Log.d(TAG, "onOpen: Connection established, " + response.message());
    }

    /**
     * Receives text messages from the server.
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {

        Log.d(TAG, "onMessage: " + text);

        try {
            JSONObject root = new JSONObject(text);
            JSONObject newVal = root.optJSONObject("new_val");
            String sentBy = newVal != null ? newVal.optString("sent_by", "") : "";

            // Frames without a new_val object are ignored, as are frames whose sent_by equals
            // driver. Missing fields read as empty strings.
            if (newVal != null && !sentBy.equals("driver")) {
                String messageDriverId = newVal.optString("driver_id", "");
                String messageClientId = newVal.optString("client_id", "");
                String audioData = newVal.optString("audio_data", "");
                String audioID = newVal.optString("id", "");
                Log.d(TAG, "this the id Audio After"+audioID);
                SharedPreferences preferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                String id = preferences.getString("audio_id_Driver", "default_value");
                Log.d(TAG, "this the id Audio before"+id);

                // Get local IDs
                String localDriverId = preferences.getString("driver_id", "");
                String localClientId = preferences.getString("Client_ID_Audio", null);


                // A driver_id mismatch ends handling, so the later branches run only when the
                // message driver_id equals the stored one, including when both are empty.
                if (!messageDriverId.equals(localDriverId)) {
                    Log.w(TAG, "Driver IDs do not match: " + messageDriverId + " != " + localDriverId);
                    return;
                } else if (!localDriverId.isEmpty() && localDriverId.equals(messageDriverId) && !audioData.isEmpty()) {
                    // Taken when the stored driver_id is non-empty and audio is present. The tone
                    // plays on the listener thread, while decoding and playback are posted to the
                    // UI thread.
                    Log.d(TAG, "Audio message is intended for this driver. Decoding and playing...");
                    playNotificationSound();
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            playAudioFromBase64(audioData);
                        });
                    }
                    return;
                } else if (localClientId != null && localClientId.equals(messageClientId) && !audioData.isEmpty()) {
                    // Reached when the driver IDs matched but the stored driver_id or the audio is
                    // empty, for example on a device with no driver_id stored receiving a message
                    // whose driver_id is empty. Playback then needs Client_ID_Audio to equal
                    // client_id and audio to be present.
                    Log.d(TAG, "Audio message is intended for this localClientId. Decoding and playing...");
                    playNotificationSound();
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            playAudioFromBase64(audioData);
                        });
                    }
                } else {
                    Log.d(TAG, "Audio not for this taxi or empty audio_data.");
                }
            }

        } catch (JSONException e) {
            // Malformed JSON is only printed; the socket stays open and later frames are still
            // handled.
            e.printStackTrace();
        }
    }

    /**
     * Receives binary messages (optional).
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        Log.d(TAG, "onMessage (binary): " + bytes.hex());
    }

    /**
     * Called just before closure, if the client/server initiated the close.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d(TAG, "onClosing: code=" + code + ", reason=" + reason);
        // Answers the peer's close with code 1000 so the closing handshake completes and onClosed
        // follows.
        webSocket.close(1000, null);
    }

    /**
     * Called when WebSocket is closed.
     */
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d(TAG, "onClosed: code=" + code + ", reason=" + reason);
    }

    /**
     * Called when a WebSocket error occurs (e.g., connection lost).
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Log.e(TAG, "onFailure: " + t.getMessage());
    }


    /**
     * Decodes the Base64 payload, writes it to one fixed cache file that each call overwrites, and
     * plays it. The player releases itself on completion, or in the catch block when setup fails.
     */
    private void playAudioFromBase64(String base64Data) {
        MediaPlayer mediaPlayer = null;
        try {

                byte[] audioBytes = Base64.decode(base64Data, Base64.DEFAULT);

                // Save to a temp file in the cache dir
                File tempFile = new File(context.getCacheDir(), "tempAudioTaxi.3gp");


                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                    fos.write(audioBytes);
                }

                // Play via MediaPlayer
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(tempFile.getAbsolutePath());
                // prepare() blocks the calling thread until the file is ready, and that is the UI
                // thread when called from onMessage.
                mediaPlayer.prepare();
                mediaPlayer.start();

                // Release on completion
                mediaPlayer.setOnCompletionListener(mp -> mp.release());


        } catch (IOException | IllegalArgumentException e) {
            // Audio that is not base64, or that the player cannot prepare, is reported
            e.printStackTrace();
            if (mediaPlayer != null) mediaPlayer.release();
            Toast.makeText(context, "Error playing audio", Toast.LENGTH_SHORT).show();
        }
    }

    // --------------------
// Notification Sound Method
// --------------------
    private void playNotificationSound() {
        // Expects res/raw/recivemessage
        MediaPlayer notificationPlayer = MediaPlayer.create(context, R.raw.recivemessage);

        // MediaPlayer.create returns null when the resource cannot be opened, so a missing tone is
        // logged and skipped, and the caller goes on to play the audio.
        if (notificationPlayer == null) {
            Log.e(TAG, "Notification sound not found in res/raw/recivemessage.mp3");
            return;
        }

        // Auto-release when sound completes
        notificationPlayer.setOnCompletionListener(MediaPlayer::release);

        notificationPlayer.start();
    }
}
