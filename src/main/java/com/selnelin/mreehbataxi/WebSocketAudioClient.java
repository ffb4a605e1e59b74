/*
 * Opens an OkHttp WebSocket to the audio chat endpoint and handles the JSON text messages it
 * receives. A message is played only when its new_val was not sent by "client", its client_id
 * matches the ID saved in shared preferences, and it carries audio. Playback first plays a bundled
 * notification sound, then decodes the base64 audio into a cache file and plays it on the UI
 * thread. start must run before any message arrives. stop closes with code 1000 and clears the
 * socket reference so start can open a new one.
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

public class WebSocketAudioClient extends WebSocketListener {

    private static final String TAG = "WebSocketAudioClient";
    private static final String WS_URL = ApiClient.backend("ws/audio_chat", "wss://api.ride-service.example/ws/audio_chat");

    /**
     * Used for preferences, the cache directory, toasts, raw resources and the Activity check
     * before playback.
     */
    private final Context context;
    private final OkHttpClient httpClient;
    /**
     * Null before start and after stop.
     */
    private WebSocket webSocket;

    public WebSocketAudioClient(Context context) {
        this.context = context;
        this.httpClient = new OkHttpClient();
    }

    public void start() {
        Request request = new Request.Builder()
                .url(WS_URL)
                .build();
        // newWebSocket connects asynchronously; OkHttp calls this listener's methods on its own
        // background threads.
        webSocket = httpClient.newWebSocket(request, this);
        Log.d(TAG, "WebSocketAudioClient started. Connecting to: " + WS_URL);
    }

    public void stop() {
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            webSocket.close(1000, "Client closing");
            webSocket = null;
            Log.d(TAG, "WebSocketAudioClient stopped.");
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Log.d(TAG, "onOpen: Connection established, " + response.message());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(TAG, "onMessage: " + text);
        try {
            JSONObject root = new JSONObject(text);
            JSONObject newVal = root.optJSONObject("new_val");
            // A message without new_val gets an empty sentBy, and the null check below ignores it.
            String sentBy = newVal != null ? newVal.optString("sent_by", "") : "";

            if (newVal != null && !sentBy.equals("client")) {
                String clientIdFromMessage = newVal.optString("client_id", "");
                String base64Audio = newVal.optString("audio_data", "");

                SharedPreferences prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                // The stored ID is read again for each message, so a changed ID applies without
                // reconnecting.
                String currentClientId = prefs.getString("client_id", "");

                // A mismatch stops here. Two empty IDs count as equal and pass on to the next
                // check.
                if (!clientIdFromMessage.equals(currentClientId)) {
                    Log.w("AudioProcessing", "Client IDs do not match: " + clientIdFromMessage + " != " + currentClientId);
                    return;
                }

                // Only matching IDs reach this point, so the branch depends on both values being
                // non-empty. Two empty IDs end in the else log.
                if (!currentClientId.isEmpty()
                        && currentClientId.equals(clientIdFromMessage)
                        && !base64Audio.isEmpty()) {

                    Log.d(TAG, "Audio message is intended for this client. Decoding and playing...");

                    // The notification plays at once on the socket thread, before the decoded
                    // audio, which is posted to the UI thread.
                    playNotificationSound();

                    // With a non-Activity context, the notification still plays but the message
                    // audio does not.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> playAudioFromBase64(base64Audio));
                    }
                } else {
                    Log.d(TAG, "Audio not for this client or empty audio_data.");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        Log.d(TAG, "onMessage (binary): " + bytes.hex());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d(TAG, "onClosing: code=" + code + ", reason=" + reason);
        // Replying with a close completes the closing handshake the server started.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d(TAG, "onClosed: code=" + code + ", reason=" + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Log.e(TAG, "onFailure: " + t.getMessage());
    }

    private void playAudioFromBase64(String base64Audio) {
        MediaPlayer mediaPlayer = null;
        try {
            // Text that is not valid base64 throws IllegalArgumentException, which the catch below
            // handles.
            byte[] audioBytes = Base64.decode(base64Audio, Base64.DEFAULT);

            // Every message is written to the same cache file name, so each one overwrites the
            // last.
            File tempFile = new File(context.getCacheDir(), "tempAudio.3gp");
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                fos.write(audioBytes);
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(tempFile.getAbsolutePath());
            // prepare is synchronous and runs on the UI thread that this method is posted to.
            mediaPlayer.prepare();
            mediaPlayer.start();

            // The player frees itself when playback ends.
            mediaPlayer.setOnCompletionListener(mp -> mp.release());
        } catch (IOException | IllegalArgumentException e) {
            // Audio that is not base64, or that the player cannot prepare, is reported
            e.printStackTrace();
            // On failure, any player already created is released here, since the completion
            // listener will not run.
            if (mediaPlayer != null) mediaPlayer.release();
            Toast.makeText(context, "Error playing audio", Toast.LENGTH_SHORT).show();
        }
    }

    private void playNotificationSound() {
        // MediaPlayer.create returns an already prepared player, or null if it cannot be created.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.recivemessage);
        if (mediaPlayer == null) {
            Log.e(TAG, "Notification sound not found in res/raw/recivemessage.mp3");
            return;
        }
        // Released on completion, so each notification uses a new player.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }
}
