package com.selnelin.mreehbataxi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in, started once in the test JVM at the address of the app's setting, and the
 * other party's phone: the calls its app would make, sent straight to the backend.
 */
final class Phone {
    private static Backend backend;
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Phone() {}

    /** The backend with only its seed, started if it is not running. */
    static Backend backend() throws IOException {
        if (backend == null) {
            backend = new Backend(Paths.get(System.getProperty("backend.seed")));
            backend.start(URI.create(System.getProperty(ApiClient.BACKEND_PROPERTY)).getPort());
        }
        backend.reset();
        return backend;
    }

    /** Stops the backend, as a phone without network would find it; backend() starts it again. */
    static void networkDown() throws IOException {
        backend.stop();
        backend = null;
    }

    /** Moves the end of every ride the backend holds a year back: this month, in an earlier year. */
    @SuppressWarnings("unchecked")
    static void endRidesAYearEarlier() throws ReflectiveOperationException {
        Field rides = Backend.class.getDeclaredField("rides");
        rides.setAccessible(true);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");
        for (JsonObject ride : (List<JsonObject>) rides.get(backend)) {
            ride.addProperty("ended_at", LocalDateTime.parse(ride.get("ended_at").getAsString()).minusYears(1).format(format));
        }
    }

    /** Sends a call and returns the answer's JSON; fails unless the answer has the expected code. */
    static JsonElement call(int expectedCode, String method, String path, String json) throws IOException {
        RequestBody body = method.equals("GET") ? null : RequestBody.create(json == null ? "" : json, MediaType.get("application/json"));
        Request request = new Request.Builder()
                .url(System.getProperty(ApiClient.BACKEND_PROPERTY) + "/" + path)
                .method(method, body)
                .build();
        try (Response response = HTTP.newCall(request).execute()) {
            String text = response.body().string();
            assertEquals(path + ": " + text, expectedCode, response.code());
            return JsonParser.parseString(text);
        }
    }

    static JsonElement call(String method, String path, String json) {
        try {
            return call(200, method, path, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens a socket of the backend as the other party's app does; its messages queue up. */
    static BlockingQueue<String> listen(String path) {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        HTTP.newWebSocket(new Request.Builder().url(System.getProperty(ApiClient.BACKEND_PROPERTY) + "/" + path).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        messages.add(text);
                    }
                });
        return messages;
    }

    /** Waits until the apps hold this many sockets open, so that no change goes unheard. */
    static void awaitSockets(int count) {
        Screens.until(count + " sockets open", () -> backend.openSockets() >= count);
    }

    /** Logs in through the backend and stores the login as the app does. */
    static void storeLogin(String role, String phone, String password) throws IOException {
        JsonObject login = call("POST", "auth/login_" + role,
                "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}").getAsJsonObject();
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("access_token", login.get("access_token").getAsString())
                .putString(role + "_id", login.get(role + "_id").getAsString())
                .commit();
    }
}
