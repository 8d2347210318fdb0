/*
 * Shared harness for app tests. Before each test it clears static singletons and starts a
 * MockWebServer whose dispatcher answers by request path, from a map that tests fill through
 * answer or disconnect. It then points a fresh session's configuration at that server. Tests drive
 * the app, pull recorded requests for a path with next, and use waitFor, idle or gpsFix to let
 * main-looper work and location updates run. A registered answer serves every later request to its
 * path, since the map is read but never drained.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.routing.SKRouteManager;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.zalsavik.SDK.SmartRoute.SSMClientFactory;
import com.zalsavik.driverapp.application.StreetsmartSession;
import com.zalsavik.driverapp.model.StreetsmartSessionConfiguration;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test with a fresh StreetsmartSession of the real application, its server URL pointed
 * at a MockWebServer that answers by path ({"success":true} unless a test says otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final double LAT = 40.7580, LON = -73.9855; // inside the service area

    protected MockWebServer server;
    protected StreetsmartSession session;
    protected Application app;
    /**
     * Keyed by the exact request path; written by the test thread and read on the server's
     * dispatch threads, hence a concurrent map.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<String, MockResponse>();

    @Before
    public void startSession() throws Exception {
        // Static singletons can outlive a test, so the session instance and the factory's _buffer
        // are cleared before getInstance builds a new session.
        setStatic(StreetsmartSession.class, "instance", null);
        setStatic(SSMClientFactory.class, "_buffer", null);
        // The map SDK's navigation and route managers are singletons too; stopping and clearing
        // them keeps one test's route out of the next.
        SKNavigationManager.getInstance().stopNavigation();
        SKRouteManager.getInstance().clearCurrentRoute();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(request.getPath());
                // Cloned so each request gets its own copy and the stored answer can serve any
                // number of requests; unmatched paths get {"success":true} with the default status
                // 200.
                return answer != null ? answer.clone() : new MockResponse().setBody("{\"success\":true}");
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The telephony device id the app reads during the test.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
        // GPS and network location on: the device's high-accuracy location mode.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Called after the statics are cleared, so this returns a new session for each test.
        session = StreetsmartSession.getInstance();
        pointAt(session.configuration);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Points a configuration, and the SDK clients built from it, at the mock server. */
    protected String pointAt(StreetsmartSessionConfiguration configuration) {
        // server.url("/") ends in a slash, which is cut so paths such as /v3/update append with
        // one slash; both the production and the current server URL point at the mock.
        String url = server.url("/").toString().replaceAll("/$", "");
        configuration.prodServerUrl = url;
        configuration.serverUrl = url;
        configuration.getJSON();
        return url;
    }

    protected void answer(String path, int code, String body) {
        answers.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    protected void answer(String path, String body) {
        answer(path, 200, body);
    }

    /** The server's connection drops at once: a transport failure for the client. */
    protected void disconnect(String path) {
        answers.put(path, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    }

    /** The next request to the path, skipping others; fails after 5 s. */
    protected RecordedRequest next(String path) throws Exception {
        RecordedRequest request;
        // Every request taken here is consumed, skipped ones included, so a later next for a
        // skipped path waits for a new request; the 5 s timeout applies to each take, not to the
        // whole search.
        while ((request = server.takeRequest(5, TimeUnit.SECONDS)) != null) {
            if (request.getPath().equals(path))
                return request;
        }
        fail("no request to " + path);
        return null;
    }

    protected JSONObject body(RecordedRequest request) throws Exception {
        // Reading the body drains its buffer, so call this once per request.
        return new JSONObject(request.getBody().readUtf8());
    }

    /** Runs the main looper until the condition holds, as the answers arrive from OkHttp threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline. Each round sleeps 20 ms so OkHttp threads can deliver, then idles
        // the main looper so their posted results run before the condition is checked again.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("condition not met in 5 s");
            Thread.sleep(20);
            idle();
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix from the device, delivered through the LocationManager. */
    protected void gpsFix(double lat, double lon, float bearing) {
        // Accuracy, wall time and elapsed-realtime stamp are all set, so the fix carries a current
        // time in both clocks.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setBearing(bearing);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idles so listeners on the main looper receive the fix before this returns.
        idle();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // Looks the field up on exactly cls, so inherited fields are not found.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static <T> T get(Object target, String name) throws Exception {
        // Only the runtime class's own fields are searched; a null value fails the test, naming
        // the field.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        @SuppressWarnings("unchecked") T value = (T) field.get(target);
        assertNotNull(name, value);
        return value;
    }
}
