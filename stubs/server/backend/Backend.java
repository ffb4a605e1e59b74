/*
 * Stand-in for the taxi app's backend, which can't be had here: a small server on 127.0.0.1 (OkHttp's
 * MockWebServer with a Dispatcher that computes every answer) serving the REST calls of ApiService
 * and the two sockets ws/drivers and ws/audio_chat. It keeps clients, drivers, ride requests, rides,
 * balances, ratings, tokens and audio messages in memory, loaded from a seed file (stubs/server/seed.json).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class Backend extends Dispatcher {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter ENDED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

    /** A driver's record; transient fields stay out of every answer and of the change feed. */
    static class Driver {
        String driver_id;
        String name;
        String phone;
        String taxi_number;
        transient String password;
        boolean activated;
        boolean available;
        double latitude;
        double longitude;
        double rating;
        transient int balance;
        transient List<Double> ratings = new ArrayList<>();
        List<RideRequest> ride_requests = new ArrayList<>();
    }

    static class RideRequest {
        String client_id;
        String destination;
        double latitude;
        double longitude;
        String ride_mode;
        String ride_time;
        boolean accepted_driver_side;
        boolean accepted_client_side;
    }

    static class Client {
        String client_id;
        String name;
        String phone;
        transient String password;
    }

    private final Path seed;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Map<String, JsonObject> tokens = new LinkedHashMap<>();
    private final List<JsonObject> rides = new ArrayList<>();
    private final List<JsonObject> audio = new ArrayList<>();
    private final List<WebSocket> driverSockets = new CopyOnWriteArrayList<>();
    private final List<WebSocket> audioSockets = new CopyOnWriteArrayList<>();
    private int nextId = 1;

    public Backend(Path seed) throws IOException {
        this.seed = seed;
        reset();
        server.setDispatcher(this);
    }

    /** Serves on 127.0.0.1 at the given port (0: any free one). */
    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** How many sockets the apps hold open, for a caller that must wait for them. */
    public int openSockets() {
        return driverSockets.size() + audioSockets.size();
    }

    /** Forgets everything but the seed. */
    public synchronized void reset() throws IOException {
        drivers.clear();
        clients.clear();
        tokens.clear();
        rides.clear();
        audio.clear();
        nextId = 1;
        JsonObject data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("drivers")) {
            Driver d = GSON.fromJson(e, Driver.class);
            JsonObject o = e.getAsJsonObject();
            d.password = o.get("password").getAsString();
            d.balance = o.get("balance").getAsInt();
            d.ratings = new ArrayList<>();
            d.ride_requests = new ArrayList<>();
            drivers.put(d.driver_id, d);
        }
        for (JsonElement e : data.getAsJsonArray("clients")) {
            Client c = GSON.fromJson(e, Client.class);
            c.password = e.getAsJsonObject().get("password").getAsString();
            clients.put(c.client_id, c);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = URI.create(request.getPath()).getPath().replaceAll("^/+|/+$", "");
        if (path.equals("ws/drivers")) return socket(driverSockets);
        if (path.equals("ws/audio_chat")) return socket(audioSockets);
        String body = request.getBody().readUtf8();
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        try {
            synchronized (this) {
                return route(request.getMethod(), path, in, request.getHeader("Authorization"));
            }
        } catch (Refused r) {
            return answer(r.code, detail(r.getMessage()));
        }
    }

    private MockResponse route(String method, String path, JsonObject in, String authorization) {
        Matcher m;
        if (method.equals("POST") && path.equals("auth/register_client")) return registerClient(in);
        if (method.equals("POST") && path.equals("auth/register_driver")) return registerDriver(in);
        if (method.equals("POST") && path.equals("auth/login_client")) return login(in, "client");
        if (method.equals("POST") && path.equals("auth/login_driver")) return login(in, "driver");
        if (method.equals("GET") && path.equals("auth/verify_token")) return verify(authorization);
        if (method.equals("GET") && path.equals("drivers_status/all")) {
            JsonObject out = new JsonObject();
            out.add("drivers", GSON.toJsonTree(drivers.values()));
            return ok(out);
        }
        if (method.equals("POST") && path.equals("audio_chat/send")) return sendAudio(in);
        if ((m = match("drivers/([^/]+)(?:/(\\w+))?(?:/([^/]+))?", path)) != null) {
            return driverCall(method, driver(m.group(1)), m.group(2), m.group(3), in);
        }
        if ((m = match("clients/([^/]+)(?:/(\\w+))?", path)) != null) {
            return clientCall(method, client(m.group(1)), m.group(2), in);
        }
        if ((m = match("rides/(drivers|clients)/([^/]+)/rides", path)) != null) {
            String key = m.group(1).equals("drivers") ? "driver_id" : "client_id";
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject ride : rides) {
                if (ride.get(key).getAsString().equals(m.group(2))) out.add(ride);
            }
            return ok(GSON.toJsonTree(out));
        }
        if ((m = match("payments/(balance|deduct)/([^/]+)", path)) != null) {
            Driver d = driver(m.group(2));
            if (m.group(1).equals("deduct")) {
                int amount = number(in, "amount").intValue();
                if (d.balance < amount) throw new Refused(400, "Insufficient balance");
                d.balance -= amount;
                return ok(message("Balance deducted").put("new_balance", d.balance).json);
            }
            return ok(message("Balance").put("driver_id", d.driver_id).put("balance", d.balance).json);
        }
        throw new Refused(404, "Not found");
    }

    private MockResponse driverCall(String method, Driver d, String action, String clientId, JsonObject in) {
        JsonElement before = GSON.toJsonTree(d);
        String key = method + " " + (action == null ? "" : action);
        switch (key) {
            case "GET ":
                return ok(wrap("driver", GSON.toJsonTree(d)));
            case "GET activated":
                return ok(message("Activation").put("driver_id", d.driver_id).put("activated", d.activated).json);
            case "GET status":
                return ok(GSON.toJsonTree(d));
            case "PUT availability":
                d.available = bool(in, "available");
                return changed(d, before, "Availability updated");
            case "PUT update_location":
                d.latitude = number(in, "latitude").doubleValue();
                d.longitude = number(in, "longitude").doubleValue();
                if (in.has("available")) d.available = in.get("available").getAsBoolean();
                return changed(d, before, "Location updated");
            case "PUT deactivate":
                d.activated = in.has("active") && in.get("active").getAsBoolean();
                return changed(d, before, d.activated ? "Driver activated" : "Driver deactivated");
            case "PUT accept_ride": {
                RideRequest r = request(d, text(in, "client_id"));
                r.accepted_driver_side = true;
                r.ride_time = text(in, "ride_time");
                return changed(d, before, "Ride accepted");
            }
            case "PUT decline_ride":
                d.ride_requests.remove(request(d, clientId));
                return changed(d, before, "Ride declined");
            case "PUT remove_ride": {
                RideRequest r = request(d, clientId);
                d.ride_requests.remove(r);
                JsonObject ride = new JsonObject();
                ride.addProperty("id", "ride-" + nextId++);
                ride.addProperty("driver_id", d.driver_id);
                ride.addProperty("client_id", r.client_id);
                ride.addProperty("destination", r.destination);
                ride.addProperty("ride_time", r.ride_time);
                ride.addProperty("ride_mode", r.ride_mode);
                ride.addProperty("status", "completed");
                ride.addProperty("ended_at", LocalDateTime.now().format(ENDED_AT));
                rides.add(ride);
                return changed(d, before, "Ride removed");
            }
            default:
                throw new Refused(404, "Not found");
        }
    }

    private MockResponse clientCall(String method, Client c, String action, JsonObject in) {
        String key = method + " " + (action == null ? "" : action);
        if (key.equals("GET ")) return ok(wrap("client", GSON.toJsonTree(c)));
        if (key.equals("POST request_ride")) {
            Driver d = driver(text(in, "driver_id"));
            JsonElement before = GSON.toJsonTree(d);
            RideRequest r = new RideRequest();
            r.client_id = c.client_id;
            r.destination = text(in, "destination");
            r.ride_mode = text(in, "ride_mode");
            r.latitude = number(in, "latitude").doubleValue();
            r.longitude = number(in, "longitude").doubleValue();
            d.ride_requests.add(r);
            return changed(d, before, "Ride requested");
        }
        if (key.equals("POST rate_driver")) {
            Driver d = driver(text(in, "driver_id"));
            JsonElement before = GSON.toJsonTree(d);
            d.ratings.add(number(in, "rating").doubleValue());
            d.rating = d.ratings.stream().mapToDouble(Double::doubleValue).average().orElse(0);
            return changed(d, before, "Driver rated");
        }
        for (Driver d : drivers.values()) {
            for (RideRequest r : d.ride_requests) {
                if (!r.client_id.equals(c.client_id)) continue;
                JsonElement before = GSON.toJsonTree(d);
                if (key.equals("PUT confirm_ride")) {
                    r.accepted_client_side = true;
                    return changed(d, before, "Ride confirmed");
                }
                if (key.equals("PUT decline_ride")) {
                    d.ride_requests.remove(r);
                    return changed(d, before, "Ride declined");
                }
            }
        }
        throw new Refused(404, key.startsWith("PUT ") ? "No ride request for this client" : "Not found");
    }

    private MockResponse registerClient(JsonObject in) {
        Client c = new Client();
        c.name = text(in, "name");
        c.phone = text(in, "phone");
        c.password = text(in, "password");
        if (phoneTaken(c.phone)) throw new Refused(400, "Phone number already registered");
        do c.client_id = "client-" + nextId++; while (clients.containsKey(c.client_id));
        clients.put(c.client_id, c);
        return ok(message("Client registered").put("client_id", c.client_id).json);
    }

    private MockResponse registerDriver(JsonObject in) {
        Driver d = new Driver();
        d.name = text(in, "name");
        d.phone = text(in, "phone");
        d.taxi_number = text(in, "taxi_number");
        d.password = text(in, "password");
        if (phoneTaken(d.phone)) throw new Refused(400, "Phone number already registered");
        do d.driver_id = "driver-" + nextId++; while (drivers.containsKey(d.driver_id));
        drivers.put(d.driver_id, d);
        return ok(message("Driver registered").put("driver_id", d.driver_id).json);
    }

    private boolean phoneTaken(String phone) {
        return clients.values().stream().anyMatch(c -> c.phone.equals(phone))
                || drivers.values().stream().anyMatch(d -> d.phone.equals(phone));
    }

    private MockResponse login(JsonObject in, String role) {
        String phone = text(in, "phone");
        String password = text(in, "password");
        String id = null;
        if (role.equals("driver")) {
            for (Driver d : drivers.values()) if (d.phone.equals(phone) && d.password.equals(password)) id = d.driver_id;
        } else {
            for (Client c : clients.values()) if (c.phone.equals(phone) && c.password.equals(password)) id = c.client_id;
        }
        if (id == null) throw new Refused(401, "Invalid phone number or password");
        String token = UUID.randomUUID().toString();
        JsonObject user = new JsonObject();
        user.addProperty("sub", id);
        user.addProperty("role", role);
        user.addProperty("exp", Instant.now().getEpochSecond() + 86400);
        tokens.put(token, user);
        return ok(message("Logged in").put("access_token", token).put("token_type", "bearer").put(role + "_id", id).json);
    }

    private MockResponse verify(String authorization) {
        JsonObject user = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (user == null || user.get("exp").getAsLong() < Instant.now().getEpochSecond()) {
            throw new Refused(401, "Invalid or expired token");
        }
        JsonObject out = message("Token is valid").json;
        out.add("user", user);
        return ok(out);
    }

    private MockResponse sendAudio(JsonObject in) {
        JsonObject message = new JsonObject();
        message.addProperty("id", "audio-" + nextId++);
        for (String key : new String[]{"client_id", "driver_id", "audio_data", "sent_by"}) {
            message.addProperty(key, in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null);
        }
        audio.add(message);
        broadcast(audioSockets, wrap("new_val", message));
        return ok(message("Audio sent").put("audio_id", message.get("id").getAsString()).json);
    }

    /** Sends {"new_val": after, "old_val": before} to every ws/drivers socket, then answers. */
    private MockResponse changed(Driver d, JsonElement before, String text) {
        JsonObject change = wrap("new_val", GSON.toJsonTree(d));
        change.add("old_val", before);
        broadcast(driverSockets, change);
        return ok(message(text).json);
    }

    private void broadcast(List<WebSocket> sockets, JsonObject message) {
        String text = GSON.toJson(message);
        for (WebSocket socket : sockets) socket.send(text);
    }

    private MockResponse socket(List<WebSocket> sockets) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.add(webSocket);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(webSocket);
            }
        });
    }

    private Driver driver(String id) {
        Driver d = drivers.get(id);
        if (d == null) throw new Refused(404, "Driver not found");
        return d;
    }

    private Client client(String id) {
        Client c = clients.get(id);
        if (c == null) throw new Refused(404, "Client not found");
        return c;
    }

    private static RideRequest request(Driver d, String clientId) {
        for (RideRequest r : d.ride_requests) {
            if (r.client_id.equals(clientId)) return r;
        }
        throw new Refused(404, "No ride request from this client");
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String text(JsonObject in, String key) {
        if (!in.has(key) || in.get(key).isJsonNull() || in.get(key).getAsString().isEmpty()) {
            throw new Refused(422, "Missing field: " + key);
        }
        return in.get(key).getAsString();
    }

    private static Number number(JsonObject in, String key) {
        if (!in.has(key) || in.get(key).isJsonNull()) throw new Refused(422, "Missing field: " + key);
        return in.get(key).getAsNumber();
    }

    private static boolean bool(JsonObject in, String key) {
        if (!in.has(key) || in.get(key).isJsonNull()) throw new Refused(422, "Missing field: " + key);
        return in.get(key).getAsBoolean();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static JsonObject detail(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("detail", text);
        return out;
    }

    private static Fields message(String text) {
        return new Fields().put("message", text);
    }

    private static MockResponse ok(JsonElement body) {
        return answer(200, body);
    }

    private static MockResponse answer(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(GSON.toJson(body));
    }

    /** A JSON object built a field at a time. */
    private static class Fields {
        final JsonObject json = new JsonObject();

        Fields put(String key, Object value) {
            if (value instanceof Boolean) json.addProperty(key, (Boolean) value);
            else if (value instanceof Number) json.addProperty(key, (Number) value);
            else json.addProperty(key, Objects.toString(value, null));
            return this;
        }
    }

    /** A call the store refuses, answered with its code and {"detail": message}. */
    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
