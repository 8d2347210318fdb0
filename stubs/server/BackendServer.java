/*
 * Stand-in replacement for the app's backend, for local development and tests only.
 * It answers the calls the driver app and its SDK make (auth, position updates, smart route,
 * map layers, notifications, service info), computing every answer from the request and the
 * in-memory state seeded from data.json; any other GET gets the file of that path under
 * stubs/server/files/. One process serves "production" (127.0.0.1:8080) and
 * "staging" (127.0.0.1:8081) over the same state, and logs every request to stdout.
 *
 * Run from the project root: mvn -q compile exec:java
 * (main arguments: [data.json] [prodPort] [stagingPort]; ports also as -DprodPort=... -DstagingPort=...)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalsavik.SDK.Utils.RayCasting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.util.*;

public class BackendServer {
    static final int RADIUS_M = 3200;             // layers radius
    static final int EVENT_RADIUS_M = 8000;       // events shown around the driver
    static final double ROUTE_MAX_M = 15000;      // hotspots farther than this are not routed to
    static final long RECENT_MS = 10 * 60 * 1000; // a cab counts if seen within 10 minutes
    static final double URBAN_SPEED_MS = 6.0;     // ~22 km/h
    static final double ROAD_FACTOR = 1.3;        // road distance vs straight line

    // ---- state (guarded by the class lock: both servers share it) ----
    static JSONObject data;
    static double[][] serviceArea;
    static JSONObject clientConfig;
    static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();    // username -> {password, token, is_test, phone}
    static final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();  // device_id -> registration
    static final Map<String, JSONObject> latest = new HashMap<String, JSONObject>();   // driver key -> latest point (+ "seen" ms)
    static final Map<String, Set<Integer>> readIds = new HashMap<String, Set<Integer>>(); // reader key -> read notification ids
    static final SecureRandom random = new SecureRandom();
    static final Path FILES = Paths.get("stubs/server/files").toAbsolutePath().normalize(); // from the project root

    static class Reply {
        final int code; final String body; final String summary;
        Reply(int code, Object body, String summary) { this.code = code; this.body = body.toString(); this.summary = summary; }
    }

    public static void main(String[] args) throws Exception {
        String dataFile = args.length > 0 ? args[0] : "stubs/server/data.json";
        int prodPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("prodPort", 8080);
        int stagingPort = args.length > 2 ? Integer.parseInt(args[2]) : Integer.getInteger("stagingPort", 8081);
        load(dataFile);
        start("prod", prodPort);
        start("staging", stagingPort);
        System.out.println("backend stand-in: prod on 127.0.0.1:" + prodPort + ", staging on 127.0.0.1:" + stagingPort + ", data " + dataFile);
    }

    static void load(String file) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        serviceArea = toPoints(data.getJSONArray("service_area"));
        clientConfig = data.optJSONObject("client_configuration");
        if (clientConfig == null) clientConfig = new JSONObject();
        clientConfig.remove("serverUrl"); // the app keeps its own server URLs
        if (!clientConfig.has("serviceAreaPolygon")) clientConfig.put("serviceAreaPolygon", data.getJSONArray("service_area"));
        JSONArray us = data.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            users.put(u.getString("username"), new JSONObject().put("password", u.optString("password"))
                    .put("is_test", u.optBoolean("is_test", false)));
        }
    }

    static void start(final String name, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) { serve(name, ex); }
        });
        server.start();
    }

    static void serve(String name, HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Reply r;
        try {
            String body = readBody(ex.getRequestBody());
            String deviceId = ex.getRequestHeaders().getFirst("x-device-id");
            r = dispatch(method, path, body, deviceId == null ? "" : deviceId);
        } catch (JSONException e) {
            r = new Reply(400, fail("bad request"), "malformed JSON");
        } catch (Exception e) {
            r = new Reply(500, fail("server error"), e.toString());
        }
        Path file = r.code == 404 && method.equals("GET") ? file(path) : null;
        if (file != null) r = new Reply(200, "", "file " + FILES.relativize(file));
        System.out.println("[" + name + "] " + method + " " + path + " -> " + r.code + (r.summary.isEmpty() ? "" : " (" + r.summary + ")"));
        try {
            byte[] out = file != null ? Files.readAllBytes(file) : r.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", file != null ? contentType(file) : "application/json; charset=utf-8");
            ex.sendResponseHeaders(r.code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            System.out.println("[" + name + "] write failed: " + e);
        } finally {
            ex.close();
        }
    }

    /** The file under FILES for a GET path (a page may leave out ".html"), or null. */
    static Path file(String path) {
        Path f = FILES.resolve(path.substring(1)).normalize();
        if (!Files.isRegularFile(f)) f = Paths.get(f + ".html");
        return f.startsWith(FILES) && Files.isRegularFile(f) ? f : null;
    }

    static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    static final List<String> POSTS = Arrays.asList("/v2/signup", "/v2/login", "/v2/register_device",
            "/v3/update", "/v3/route", "/v3/layers", "/v1/notifications/read");

    static synchronized Reply dispatch(String method, String path, String body, String deviceId) throws JSONException {
        if (method.equals("POST") && POSTS.contains(path)) {
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            if (path.equals("/v2/signup")) return signup(req, deviceId);
            if (path.equals("/v2/login")) return login(req, deviceId);
            if (path.equals("/v2/register_device")) return registerDevice(req, deviceId);
            if (path.equals("/v3/update")) return update(req, deviceId);
            if (path.equals("/v3/route")) return route(req, deviceId);
            if (path.equals("/v3/layers")) return layers(req, deviceId);
            return markRead(req, deviceId);
        }
        if (method.equals("GET")) {
            if (path.equals("/v1/notifications/unread")) return new Reply(200, notifications(deviceId, true), "reader " + readerKey(deviceId));
            if (path.equals("/v1/notifications")) return new Reply(200, notifications(deviceId, false), "reader " + readerKey(deviceId));
            if (path.equals("/service_info"))
                return new Reply(200, new JSONObject().put("promote_app_version_code", data.optInt("promote_app_version_code")), "");
        }
        return new Reply(404, fail("not found"), "");
    }

    // ---------------- auth ----------------

    static Reply signup(JSONObject req, String deviceId) throws JSONException {
        String username = str(req, "username"), password = str(req, "password");
        username = username == null ? "" : username.trim();
        if (username.isEmpty()) return new Reply(200, fail("Please choose a username").put("ui_hint", "signup_username"), "empty username");
        if (users.containsKey(username)) return new Reply(200, fail("This username is already taken").put("ui_hint", "signup_username"), "taken: " + username);
        if (password == null || password.isEmpty()) return new Reply(200, fail("Please choose a password").put("ui_hint", "signup_password"), "empty password");
        JSONObject u = new JSONObject().put("password", password).put("is_test", false).put("token", newToken())
                .put("phone", str(req, "phone")).put("invite_token", str(req, "invite_token"));
        users.put(username, u);
        linkDevice(deviceId, username);
        return new Reply(200, authOk(u), "created user " + username);
    }

    static Reply login(JSONObject req, String deviceId) throws JSONException {
        String username = str(req, "username"), password = str(req, "password"), token = str(req, "token");
        JSONObject u = username == null ? null : users.get(username);
        boolean byPassword = u != null && password != null && password.equals(u.optString("password"));
        boolean byToken = u != null && token != null && !token.isEmpty() && token.equals(str(u, "token"));
        if (!byPassword && !byToken) return new Reply(200, fail("Wrong username or password"), "rejected " + username);
        if (str(u, "token") == null) u.put("token", newToken());
        linkDevice(deviceId, username);
        return new Reply(200, authOk(u), username + (byPassword ? " by password" : " by token"));
    }

    static Reply registerDevice(JSONObject req, String headerDeviceId) throws JSONException {
        String deviceId = str(req, "device_id");
        if (deviceId == null || deviceId.isEmpty()) deviceId = headerDeviceId;
        if (deviceId.isEmpty()) return new Reply(200, fail("device_id is required"), "no device id");
        // A username is tied to the device only when the token proves it; otherwise the device is anonymous.
        String username = str(req, "username"), token = str(req, "token");
        JSONObject u = username == null ? null : users.get(username);
        String owner = (u != null && token != null && token.equals(str(u, "token"))) ? username : "";
        JSONObject dev = new JSONObject().put("device_id", deviceId).put("username", owner)
                .put("push_token", str(req, "push_token")).put("os", str(req, "os"))
                .put("client_version", str(req, "client_version")).put("registered", System.currentTimeMillis());
        devices.put(deviceId, dev);
        return new Reply(200, new JSONObject().put("success", true).put("client_configuration", clientConfig),
                "device " + deviceId + " user '" + owner + "'");
    }

    static JSONObject authOk(JSONObject u) throws JSONException {
        JSONObject r = new JSONObject().put("success", true).put("token", u.getString("token"))
                .put("is_test", u.optBoolean("is_test")).put("client_configuration", clientConfig);
        if (str(data, "post_login_url") != null) r.put("post_login_url", data.getString("post_login_url"));
        return r;
    }

    static void linkDevice(String deviceId, String username) throws JSONException {
        if (deviceId.isEmpty()) return;
        JSONObject dev = devices.get(deviceId);
        if (dev == null) devices.put(deviceId, dev = new JSONObject().put("device_id", deviceId));
        dev.put("username", username);
    }

    static String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------- positions, route, layers ----------------

    static String driverKey(JSONObject req, String deviceId) {
        String d = str(req, "driver_id");
        return d != null && !d.isEmpty() ? d : "device:" + deviceId;
    }

    /** Records each usable point of the body's "path" as the driver's latest point; returns how many. */
    static int record(JSONObject req, String deviceId) throws JSONException {
        JSONArray path = req.optJSONArray("path");
        int n = 0;
        for (int i = 0; path != null && i < path.length(); i++) {
            JSONObject p = path.optJSONObject(i);
            if (p == null || Double.isNaN(p.optDouble("lat")) || Double.isNaN(p.optDouble("lng"))) continue;
            latest.put(driverKey(req, deviceId), new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))
                    .put("timestamp", p.optLong("timestamp")).put("event", p.optString("event"))
                    .put("state", p.optString("state", "free")).put("seen", System.currentTimeMillis()));
            n++;
        }
        return n;
    }

    static Reply update(JSONObject req, String deviceId) throws JSONException {
        String key = driverKey(req, deviceId);
        int n = record(req, deviceId);
        JSONObject last = latest.get(key);
        return new Reply(200, new JSONObject().put("success", true).put("recorded", n),
                key + " recorded " + n + (last == null ? "" : " last " + last.optDouble("lat") + "," + last.optDouble("lng") + " " + last.optString("state")));
    }

    /**
     * The driver's position: the request path's last usable point, else the last recorded one; null if none.
     * Route and layers bodies may carry buffered update points too, so they are recorded as well.
     */
    static double[] position(JSONObject req, String deviceId) throws JSONException {
        record(req, deviceId);
        JSONObject last = latest.get(driverKey(req, deviceId));
        return last == null ? null : new double[]{last.optDouble("lat"), last.optDouble("lng")};
    }

    static Reply route(JSONObject req, String deviceId) throws JSONException {
        double[] me = position(req, deviceId);
        JSONObject res = new JSONObject().put("success", true).put("routes", new JSONArray());
        if (me == null) return new Reply(200, res, "no position");
        if (!RayCasting.contains(serviceArea, me)) return new Reply(200, res, "outside service area " + fmt(me));
        // best hotspot: highest val / (1 + km), always skipping the one the driver is already in
        JSONObject best = null; double bestScore = -1, bestDist = 0; double[] target = null;
        JSONArray hs = data.optJSONArray("hotspots");
        for (int i = 0; hs != null && i < hs.length(); i++) {
            JSONObject h = hs.getJSONObject(i);
            double[][] shape = toPoints(h.getJSONArray("shape"));
            double[] c = centroid(shape);
            double d = dist(me, c);
            if (d > ROUTE_MAX_M || RayCasting.contains(shape, me)) continue;
            double score = h.optDouble("val", 0) / (1 + d / 1000);
            if (score > bestScore) { best = h; bestScore = score; bestDist = d; target = c; }
        }
        if (best == null) return new Reply(200, res, "no hotspot near " + fmt(me));
        JSONArray path = new JSONArray();
        for (int k = 0; k <= 3; k++) { // start, two intermediate points, hotspot centroid
            double t = k / 3.0;
            path.put(latLng(me[0] + (target[0] - me[0]) * t, me[1] + (target[1] - me[1]) * t));
        }
        double metres = bestDist * ROAD_FACTOR;
        double prob = Math.min(1, Math.max(0, best.optDouble("val", 0) / (1 + bestDist / 3000)));
        res.getJSONArray("routes").put(new JSONObject().put("path", path).put("dist_estimate", Math.round(metres))
                .put("time_estimate", Math.round(metres / URBAN_SPEED_MS))
                .put("probability_for_estimate", Math.round(prob * 100) / 100.0));
        return new Reply(200, res, "from " + fmt(me) + " to " + best.optString("name", "hotspot") + " " + Math.round(metres) + " m");
    }

    static Reply layers(JSONObject req, String deviceId) throws JSONException {
        double[] me = position(req, deviceId);
        String self = driverKey(req, deviceId);
        long now = System.currentTimeMillis();
        int cabs = 0, passengers = 0, ttp = 0;
        JSONArray hotOut = new JSONArray(), eventsOut = new JSONArray(), lots = new JSONArray();
        if (me != null) {
            for (Map.Entry<String, JSONObject> e : latest.entrySet()) {
                JSONObject p = e.getValue();
                if (!e.getKey().equals(self) && now - p.optLong("seen") <= RECENT_MS
                        && dist(me, new double[]{p.optDouble("lat"), p.optDouble("lng")}) <= RADIUS_M) cabs++;
            }
            double nearest = Double.MAX_VALUE;
            JSONArray hs = data.optJSONArray("hotspots");
            for (int i = 0; hs != null && i < hs.length(); i++) {
                JSONObject h = hs.getJSONObject(i);
                double[][] shape = toPoints(h.getJSONArray("shape"));
                double d = RayCasting.contains(shape, me) ? 0 : dist(me, centroid(shape));
                nearest = Math.min(nearest, d);
                if (d <= RADIUS_M) {
                    passengers += (int) Math.round(h.optDouble("val", 0) * 10);
                    hotOut.put(new JSONObject().put("shape", h.getJSONArray("shape")).put("val", h.optDouble("val", 0)));
                }
            }
            if (nearest < Double.MAX_VALUE) ttp = (int) Math.round(60 + nearest * ROAD_FACTOR / URBAN_SPEED_MS);
            JSONArray evs = data.optJSONArray("events");
            for (int i = 0; evs != null && i < evs.length(); i++) {
                JSONObject ev = evs.getJSONObject(i);
                if (dist(me, toPoint(ev.getJSONArray("location"))) <= EVENT_RADIUS_M) eventsOut.put(ev);
            }
            JSONArray al = data.optJSONArray("airport_lots");
            for (int i = 0; al != null && i < al.length(); i++) {
                JSONObject lot = al.getJSONObject(i);
                double[] at = toPoint(lot.getJSONArray("location"));
                int waiting = lot.optInt("waiting_cabs");
                for (JSONObject p : latest.values()) // free cabs seen within 1 km of the lot join the queue
                    if (now - p.optLong("seen") <= RECENT_MS && "free".equals(p.optString("state"))
                            && dist(at, new double[]{p.optDouble("lat"), p.optDouble("lng")}) <= 1000) waiting++;
                int perHour = Math.max(1, lot.optInt("dispatch_per_hour", 60));
                lots.put(new JSONObject().put("name", lot.optString("name"))
                        .put("status_string", waiting + (waiting == 1 ? " cab waiting" : " cabs waiting"))
                        .put("status_string_2", "est. wait " + Math.round(waiting * 60.0 / perHour) + " min"));
            }
        }
        JSONObject result = new JSONObject().put("radius_meters", RADIUS_M).put("cab_count", cabs)
                .put("passenger_count", passengers).put("time_to_passenger", ttp).put("airport_lots", lots)
                .put("events", eventsOut).put("hotspots", hotOut);
        return new Reply(200, new JSONObject().put("success", true).put("result", result),
                me == null ? "no position" : "at " + fmt(me) + " cabs " + cabs + " passengers " + passengers
                        + " hotspots " + hotOut.length() + " events " + eventsOut.length());
    }

    // ---------------- notifications ----------------

    /** Read state is kept per user, or per device when the device has no user. */
    static String readerKey(String deviceId) {
        String user = user(deviceId);
        return user.isEmpty() ? "device:" + deviceId : "user:" + user;
    }

    static String user(String deviceId) {
        JSONObject dev = devices.get(deviceId);
        String u = dev == null ? null : str(dev, "username");
        return u == null ? "" : u;
    }

    static List<JSONObject> visible(String deviceId) throws JSONException {
        String user = user(deviceId);
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = data.optJSONArray("notifications");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            String to = str(n, "username");
            if (to == null || (!user.isEmpty() && to.equals(user))) out.add(n);
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return OffsetDateTime.parse(a.optString("timestamp")).toInstant()
                        .compareTo(OffsetDateTime.parse(b.optString("timestamp")).toInstant());
            }
        });
        return out;
    }

    static JSONArray notifications(String deviceId, boolean unreadOnly) throws JSONException {
        Set<Integer> read = readIds.get(readerKey(deviceId));
        JSONArray out = new JSONArray();
        for (JSONObject n : visible(deviceId)) {
            boolean isRead = read != null && read.contains(n.getInt("id"));
            if (unreadOnly && isRead) continue;
            out.put(new JSONObject().put("id", n.getInt("id")).put("timestamp", n.getString("timestamp")).put("is_read", isRead)
                    .put("message", new JSONObject().put("title", n.optString("title")).put("message", n.optString("message"))));
        }
        return out;
    }

    static Reply markRead(JSONObject req, String deviceId) throws JSONException {
        String key = readerKey(deviceId);
        Set<Integer> read = readIds.get(key);
        if (read == null) readIds.put(key, read = new HashSet<Integer>());
        String what;
        if (req.has("id") && !req.isNull("id")) {
            int id = req.getInt("id");
            boolean mine = false;
            for (JSONObject n : visible(deviceId)) if (n.getInt("id") == id) mine = true;
            if (mine) read.add(id);
            what = "id " + id + (mine ? "" : " (not visible, ignored)");
        } else {
            for (JSONObject n : visible(deviceId)) read.add(n.getInt("id"));
            what = "all";
        }
        JSONArray unread = notifications(deviceId, true);
        return new Reply(200, unread, key + " read " + what + ", unread left " + unread.length());
    }

    // ---------------- helpers ----------------

    static JSONObject fail(String message) {
        try { return new JSONObject().put("success", false).put("message", message); }
        catch (JSONException e) { throw new RuntimeException(e); }
    }

    /** String value, or null when absent or JSON null (org.json would give "null"). */
    static String str(JSONObject o, String key) { return o.isNull(key) ? null : o.optString(key); }

    static String readBody(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    static double[] toPoint(JSONArray a) throws JSONException { return new double[]{a.getDouble(0), a.getDouble(1)}; }

    static double[][] toPoints(JSONArray a) throws JSONException {
        double[][] pts = new double[a.length()][];
        for (int i = 0; i < a.length(); i++) pts[i] = toPoint(a.getJSONArray(i));
        return pts;
    }

    static JSONArray latLng(double lat, double lng) throws JSONException {
        return new JSONArray().put(Math.round(lat * 1e6) / 1e6).put(Math.round(lng * 1e6) / 1e6);
    }

    static String fmt(double[] p) { return String.format(Locale.ROOT, "%.5f,%.5f", p[0], p[1]); }

    static double[] centroid(double[][] shape) {
        double lat = 0, lng = 0;
        for (double[] p : shape) { lat += p[0]; lng += p[1]; }
        return new double[]{lat / shape.length, lng / shape.length};
    }

    /** Great-circle distance in metres (haversine). */
    static double dist(double[] a, double[] b) {
        double r = 6371000, dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
