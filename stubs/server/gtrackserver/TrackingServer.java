// Stand-in for the tracking server and Google's directions service, which can't be had here.
// It answers on 127.0.0.1 (HTTP on port 80 and HTTPS on 443; stubs/hosts points the app's host
// names there) from the accounts, clients, drivers and vehicles in data.json beside
// it. Vehicles drive on from their data position at their speed and heading, so each answer gives
// where they stand now; engine commands and fuel records are kept in memory.
package gtrackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackingServer {
    /**
     * The one instance that start() hands out; it is set only after both servers are listening, so
     * a start that throws leaves it null and a later call tries again.
     */
    private static TrackingServer running;
    /**
     * Shared by every action and changed in place: moveOn rewrites positions, and engine() adds
     * EngineOff and a new VehicleStatus. These changes last as long as the server does and are
     * never written back to the file.
     */
    private final JsonObject data;
    /** Vehicle id: the moment its position in the data was last brought up to date. */
    private final Map<Integer, Long> since = new HashMap<Integer, Long>();
    /**
     * Each entry is the whole merged form (body plus query) of an accepted saveFuelData, in
     * arrival order, with every field the caller sent; it is written only under the server's lock.
     */
    public final List<Map<String, String>> fuelRecords = new ArrayList<Map<String, String>>();
    /** Action: the scheme, http or https, its last request came by. */
    public final Map<String, String> schemes = new HashMap<String, String>();
    /** An action that a test makes fail: it is answered 503 with no body. */
    public volatile String failing;

    /** Starts the stand-in once for this JVM, with the data and key the build names. */
    public static synchronized TrackingServer start() throws Exception {
        // A second call returns the same instance instead of binding the ports again, which would
        // fail while the first servers still hold them.
        if (running == null) {
            TrackingServer server = new TrackingServer(System.getProperty("stub.data"));
            server.listen(System.getProperty("stub.keystore"));
            running = server;
        }
        return running;
    }

    /**
     * Reads the whole data file as one JSON object whose users, clients and vehicles arrays the
     * actions search by key.
     */
    TrackingServer(String dataFile) throws IOException {
        try (FileReader reader = new FileReader(dataFile)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Each vehicle's clock starts now, so the first request that moves it advances it by the
        // time since the server was built.
        for (JsonElement v : data.getAsJsonArray("vehicles"))
            since.put(v.getAsJsonObject().get("VehicleId").getAsInt(), System.currentTimeMillis());
    }

    private void listen(String keystore) throws Exception {
        // Both servers bind only the loopback address, so only this machine can reach them.
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // A backlog of 0 lets the system pick its default; both servers pass every path to the
        // same handler, so an action answers alike over either scheme.
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", this::handle);
        http.start();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            // The same password must also unlock the key entry below, because the key manager is
            // initialised with it.
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the platform defaults; the configurator
        // below asks clients for no certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The action is the last path segment, so any path ending in "/x/Login" gives "Login", and
        // a path ending in a slash gives an empty action that falls to "unknown action"; every
        // path under the directions prefix maps to "directions".
        String action = path.startsWith("/maps/api/directions/") ? "directions" : path.substring(path.lastIndexOf('/') + 1);
        // The body is parsed first and the query merged over it, so a query parameter replaces a
        // body field of the same name.
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        form.putAll(parse(exchange.getRequestURI().getRawQuery()));
        JsonElement answer;
        String outcome;
        // Checked before the lock, so a failed request neither changes data nor records its scheme
        // in schemes; a response length of -1 sends no body.
        if (action.equals(failing)) {
            System.out.println("[tracking stand-in] " + action + ": failing");
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        // Requests can arrive on both servers at once, so the lock keeps actions from changing
        // data, since, schemes and fuelRecords together.
        synchronized (this) {
            schemes.put(action, exchange instanceof HttpsExchange ? "https" : "http");
            JsonObject out = new JsonObject();
            switch (action) {
            case "Login": outcome = login(form, out); answer = out; break;
            case "getClientVehicles":
                // Null ids lists all of the client's vehicles; a missing ClientId matches no
                // vehicle, giving an empty array. This answer is a bare array, not an object.
                JsonArray list = vehiclesOf(form.get("ClientId"), null);
                outcome = list.size() + " vehicles of client " + form.get("ClientId");
                answer = list;
                break;
            case "getLatestVehicleData": outcome = latest(form, out); answer = out; break;
            case "getFuelData": outcome = fuelData(form, out); answer = out; break;
            case "saveFuelData": outcome = saveFuel(form, out); answer = out; break;
            case "controlEngineMobile": outcome = engine(form, out); answer = out; break;
            case "directions": outcome = directions(form, out); answer = out; break;
            // Unknown actions still get status 200, with only a Message field.
            default:
                outcome = "unknown action";
                out.addProperty("Message", "Unknown action " + action);
                answer = out;
            }
        }
        System.out.println("[tracking stand-in] " + action + ": " + outcome);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Every answer that gets this far is 200, including refused logins and rejected saves, so
        // callers must read the body's fields to tell success.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> form = new HashMap<String, String>();
        // Null covers a request without a query string.
        if (encoded == null || encoded.isEmpty())
            return form;
        for (String pair : encoded.split("&")) {
            // A pair without '=' gets an empty value, and a repeated name keeps its last value:
            // "a=1&b&a=2" gives a="2", b="".
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder also turns '+' into a space.
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private String login(Map<String, String> form, JsonObject out) {
        // An unknown user and a wrong password give the same answer, so the reply does not reveal
        // which one was wrong.
        JsonObject user = find("users", "Username", form.get("Username"));
        if (user == null || !user.get("Password").getAsString().equals(form.get("Password"))) {
            out.addProperty("IsAuthenticated", false);
            out.addProperty("AuthMessage", "Invalid username or password");
            return "refused " + form.get("Username");
        }
        JsonArray clients = user.getAsJsonArray("Clients");
        out.addProperty("IsAuthenticated", true);
        out.addProperty("AuthMessage", "Welcome " + user.get("Username").getAsString());
        out.add("UserId", user.get("UserId"));
        out.add("Username", user.get("Username"));
        out.add("IsVehicleControl", user.get("IsVehicleControl"));
        // With exactly one client, the answer carries that client and its vehicles directly; with
        // zero or several, it lists only client names and ids, so zero gives an empty Clients
        // array.
        if (clients.size() == 1) {
            JsonObject client = find("clients", "ClientId", clients.get(0).getAsString());
            out.add("ClientId", client.get("ClientId"));
            out.add("CompanyName", client.get("ClientName"));
            out.add("Vehicles", vehiclesOf(client.get("ClientId").getAsString(), null));
            return user.get("Username").getAsString() + " of client " + client.get("ClientId");
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : clients) {
            JsonObject client = find("clients", "ClientId", id.getAsString());
            JsonObject c = new JsonObject();
            c.add("ClientName", client.get("ClientName"));
            c.add("ClientId", client.get("ClientId"));
            list.add(c);
        }
        out.add("Clients", list);
        return user.get("Username").getAsString() + " of " + clients.size() + " clients";
    }

    private String latest(Map<String, String> form, JsonObject out) {
        // String.valueOf turns a missing VehicleIds into "null", which matches no vehicle instead
        // of throwing. Ids are not trimmed: "12,15" selects 12 and 15, but "12, 15" misses 15.
        List<String> ids = List.of(String.valueOf(form.get("VehicleIds")).split(","));
        JsonArray list = vehiclesOf(form.get("ClientId"), ids);
        // False both for an unknown client and for a known client none of whose vehicles were
        // named.
        out.addProperty("Success", list.size() > 0);
        out.addProperty("Message", list.size() > 0 ? list.size() + " vehicles found"
                : "No vehicles found for client " + form.get("ClientId"));
        out.add("Vehicles", list);
        return out.get("Message").getAsString();
    }

    private String fuelData(Map<String, String> form, JsonObject out) {
        JsonObject client = find("clients", "ClientId", form.get("ClientId"));
        // An unknown client gets an empty Drivers array, not an error.
        out.add("Drivers", client == null ? new JsonArray() : client.getAsJsonArray("Drivers"));
        return out.getAsJsonArray("Drivers").size() + " drivers of client " + form.get("ClientId");
    }

    private String saveFuel(Map<String, String> form, JsonObject out) {
        JsonObject client = find("clients", "ClientId", form.get("ClientId"));
        JsonObject vehicle = find("vehicles", "VehicleId", form.get("VehicleId"));
        boolean driverOk = false;
        // Without a client, driverOk stays false; otherwise a single matching DriverId among the
        // client's drivers is enough.
        if (client != null)
            for (JsonElement d : client.getAsJsonArray("Drivers"))
                driverOk |= d.getAsJsonObject().get("DriverId").getAsString().equals(form.get("DriverId"));
        String message;
        // The vehicle check comes first, so a request with both a wrong vehicle and a wrong driver
        // reports only the vehicle. The ClientIds are compared as JSON elements, so the data must
        // give them the same JSON type.
        if (vehicle == null || client == null || !vehicle.get("ClientId").equals(client.get("ClientId")))
            message = "Vehicle " + form.get("VehicleId") + " is not a vehicle of client " + form.get("ClientId");
        else if (!driverOk)
            message = "Driver " + form.get("DriverId") + " is not a driver of client " + form.get("ClientId");
        else {
            fuelRecords.add(form);
            message = "Fuel record saved for " + vehicle.get("VehicleRegcode").getAsString();
        }
        out.addProperty("Message", message);
        return message;
    }

    private String engine(Map<String, String> form, JsonObject out) {
        JsonObject user = find("users", "UserId", form.get("userId"));
        JsonObject vehicle = find("vehicles", "VehicleId", form.get("vehicleId"));
        // Only "true" in any case switches on; a missing or other value switches off.
        boolean on = "True".equalsIgnoreCase(form.get("isSwitchOn"));
        String message;
        // Checks go in order: the right to control engines, then ownership, then connection; the
        // first one that fails gives the message.
        if (user == null || !user.get("IsVehicleControl").getAsBoolean())
            message = "User " + form.get("userId") + " may not control engines";
        else if (vehicle == null || !user.getAsJsonArray("Clients").contains(vehicle.get("ClientId")))
            message = "Vehicle " + form.get("vehicleId") + " is not one of your vehicles";
        else if ("Disconnected".equals(vehicle.get("VehicleStatus").getAsString()))
            message = vehicle.get("VehicleRegcode").getAsString() + " is disconnected";
        else {
            // Moving first settles the distance driven so far at the old speed; from here on,
            // speed() gives 0 while off or the data's Speed while on.
            moveOn(vehicle);
            vehicle.addProperty("EngineOff", !on);
            // Switching on sets Moving whatever the earlier status was, apart from Disconnected,
            // which was refused above.
            vehicle.addProperty("VehicleStatus", on ? "Moving" : "Engine Off");
            message = "Engine of " + vehicle.get("VehicleRegcode").getAsString() + " switched " + (on ? "ON" : "OFF");
        }
        out.addProperty("Message", message);
        return message;
    }

    private String directions(Map<String, String> form, JsonObject out) {
        // Origin and destination are "lat,lng" in degrees; the route is just the straight line
        // between the two.
        String[] from = form.get("origin").split(","), to = form.get("destination").split(",");
        StringBuilder points = new StringBuilder();
        // The previous lat and lng in 1e-5 degree units; starting at 0 makes the first point
        // absolute and the second a delta, as the polyline format requires.
        long[] last = { 0, 0 };
        for (String[] p : new String[][] { from, to })
            for (int i = 0; i < 2; i++) {
                // For example, 52.5 degrees becomes 5250000.
                long e5 = Math.round(Double.parseDouble(p[i]) * 1e5);
                encode(e5 - last[i], points);
                last[i] = e5;
            }
        // Only the routes[0].legs[0].steps[0].polyline.points path and status are filled; there
        // are no distances, durations or overview polyline.
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", points.toString());
        JsonObject step = new JsonObject();
        step.add("polyline", polyline);
        JsonObject leg = new JsonObject();
        leg.add("steps", new JsonArray());
        leg.getAsJsonArray("steps").add(step);
        JsonObject route = new JsonObject();
        route.add("legs", new JsonArray());
        route.getAsJsonArray("legs").add(leg);
        out.add("routes", new JsonArray());
        out.getAsJsonArray("routes").add(route);
        out.addProperty("status", "OK");
        return "route from " + form.get("origin") + " to " + form.get("destination");
    }

    /** The encoded polyline format: a zig-zag delta of 1e-5 degrees, five bits a character. */
    private static void encode(long delta, StringBuilder out) {
        // The zig-zag step maps 0, -1, 1, -2 to 0, 1, 2, 3, so the sign ends up in the lowest bit.
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        // The lowest five bits come first, each chunk but the last carrying the 0x20 continuation
        // bit, and +63 makes every character printable. For a delta of 17, v is 34, giving 'a'
        // (34+63) and then '@' (1+63).
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** The client's vehicles as they stand now, only those named in ids when ids is given. */
    private JsonArray vehiclesOf(String clientId, List<String> ids) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            // ClientId is compared as a string, so numeric and string ids in the data both match;
            // a null clientId matches none.
            if (!v.get("ClientId").getAsString().equals(clientId)
                    || (ids != null && !ids.contains(v.get("VehicleId").getAsString())))
                continue;
            // Every listing moves the vehicle on, so position and Date advance with each request.
            moveOn(v);
            JsonObject out = new JsonObject();
            // Only these fields are copied; Heading, ClientId, EngineOff and the raw Speed stay
            // inside the server.
            for (String key : new String[] { "VehicleRegcode", "VehicleId", "GroupName", "Latitude", "Longitude",
                    "VehicleStatus", "Town", "Street" })
                out.add(key, v.get(key));
            // The speed a caller sees is 0 while the engine is off.
            out.addProperty("Speed", speed(v));
            // moveOn has just set this clock, so Date and Timestamp give the moment of this answer
            // in the JVM's default time zone.
            Date now = new Date(since.get(v.get("VehicleId").getAsInt()));
            out.addProperty("Date", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(now));
            out.addProperty("Timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now));
            list.add(out);
        }
        return list;
    }

    private static int speed(JsonObject v) {
        // A vehicle without EngineOff, which engine() has never touched, counts as running at its
        // data Speed.
        return v.has("EngineOff") && v.get("EngineOff").getAsBoolean() ? 0 : v.get("Speed").getAsInt();
    }

    /** Drives the vehicle on, at its speed (km/h) along its heading, to where it stands now. */
    private void moveOn(JsonObject v) {
        int id = v.get("VehicleId").getAsInt();
        long now = System.currentTimeMillis();
        // km/h divided by 3.6 gives m/s, times the seconds elapsed: 36 km/h for 10000 ms gives 10
        // m/s × 10 s = 100 m.
        double metres = speed(v) / 3.6 * (now - since.get(id)) / 1000.0;
        // Heading in degrees clockwise from north: 0 adds only latitude, 90 adds only longitude.
        double heading = Math.toRadians(v.get("Heading").getAsDouble());
        double lat = v.get("Latitude").getAsDouble();
        // This treats the ground as flat over each step: 111320 metres per degree of latitude, so
        // 100 m north adds about 0.0009 degrees.
        v.addProperty("Latitude", lat + metres * Math.cos(heading) / 111320.0);
        // A degree of longitude shrinks by cos(latitude), so at latitude 60, 100 m east adds about
        // 0.0018 degrees; the latitude from before the move is used.
        v.addProperty("Longitude", v.get("Longitude").getAsDouble()
                + metres * Math.sin(heading) / (111320.0 * Math.cos(Math.toRadians(lat))));
        // Restarting the clock means the next move covers only the time since this one.
        since.put(id, now);
    }

    /**
     * A linear search that returns the first entry whose key, read as a string, equals value; a
     * null value or no match gives null.
     */
    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table))
            if (e.getAsJsonObject().get(key).getAsString().equals(value))
                return e.getAsJsonObject();
        return null;
    }
}
