/*
 * Exercises the route client against the mock server. Each test builds a client through the
 * factory from the app's preferences and a config aimed at the mock. It sends route, update and
 * layers requests whose callbacks feed the shared result queue, then reads the recorded request
 * with next and the callback value with result. Request bodies carry a path of numbered points,
 * and assertPath compares them as one joined string, which is how buffered updates become visible.
 * Callback values are taken in arrival order, one per result() call.
 */
package com.zalsavik.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.zalsavik.SDK.SmartRoute.*;
import com.zalsavik.driverapp.model.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SSMClientTest extends SdkTestBase {

    /**
     * extra is spliced raw into the config JSON, so it must be empty or start with a comma, as in
     * the buffering test.
     */
    private ISSMClient client(String extra) throws Exception {
        return new SSMClientFactory(new Logger(), prefs(), conf(extra)).CreateSmartRouteClient();
    }

    /**
     * Builds a request body with state FREE and one {"id":n} path point per argument; at(1, 2)
     * gives the path [{"id":1},{"id":2}].
     */
    private static JSONObject at(int... ids) throws Exception {
        JSONArray path = new JSONArray();
        for (int id : ids)
            path.put(new JSONObject().put("id", id));
        return new JSONObject().put("state", "FREE").put("path", path);
    }

    /**
     * Joins the path ids of the recorded body without separators, so points 1, 2 and 3 compare
     * equal to "123"; the tests use single-digit ids so the string stays unambiguous.
     */
    private void assertPath(RecordedRequest request, String ids) throws Exception {
        JSONArray path = body(request).getJSONArray("path");
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < path.length(); i++)
            got.append(path.getJSONObject(i).getInt("id"));
        assertEquals(ids, got.toString());
    }

    @Test
    public void routeUpdateAndLayersReachTheirPaths() throws Exception {
        session.setDeviceId("device-1");
        ISSMClient c = client("");
        answer("/v3/route", "{\"routes\":[]}");
        c.route(new RouteRequest(at(1)), collect());
        RecordedRequest r = next("/v3/route");
        // The key is the "k" token from conf, and the device id comes from the session value set
        // at the top of the test.
        assertEquals("k", r.getHeader("X-Api-Key"));
        assertEquals("device-1", r.getHeader("x-device-id"));
        assertPath(r, "1");
        RouteResponse route = result();
        assertTrue(route.getSuccess());
        assertTrue(route.toJSONObject().has("routes"));

        c.update(new UpdateRequest(at(2)), collect());
        assertPath(next("/v3/update"), "2");
        assertTrue(this.<UpdateResponse>result().getSuccess());

        // A 500 status with a JSON body: the test expects success, status code 500, and the
        // answer's radius 9 rather than the request's 3.
        answer("/v3/layers", 500, "{\"radius\":9}");
        c.layers(new LayersRequest(new JSONObject().put("radius", 3)), collect());
        assertEquals(3, body(next("/v3/layers")).getInt("radius"));
        LayersResponse layers = result();
        assertTrue(layers.getSuccess());
        assertEquals(500, layers.getHttpStatusCode());
        assertEquals(9, layers.toJSONObject().getInt("radius"));
    }

    @Test
    public void updatesQueueUntilFullForcedOrRouted() throws Exception {
        // Buffering on with a queue of three: the first two updates wait, the third fills the
        // queue, and all three paths go out as one request "123".
        ISSMClient c = client(",\"useBufferingOnUpdates\":true,\"maxUpdateQueueSize\":3");
        c.update(new UpdateRequest(at(1)), collect());
        c.update(new UpdateRequest(at(2)), collect());
        c.update(new UpdateRequest(at(3)), collect());
        assertPath(next("/v3/update"), "123");
        assertTrue(this.<UpdateResponse>result().getSuccess());
        // The third argument true forces an immediate send, so point 4 goes out alone.
        c.update(new UpdateRequest(at(4)), collect(), true);
        assertPath(next("/v3/update"), "4");
        // Point 5 waits in the queue and goes out with the route, which sends path "56".
        c.update(new UpdateRequest(at(5)), collect());
        c.route(new RouteRequest(at(6)), collect());
        assertPath(next("/v3/route"), "56");
    }

    @Test
    public void failuresBecomeMessages() throws Exception {
        ISSMClient c = client("");
        // A dropped connection, a non-JSON body and an unusable server URL each end in a fixed
        // user message in the response, not an exception.
        disconnect("/v3/route");
        c.route(new RouteRequest(at(1)), collect());
        RouteResponse route = result();
        assertFalse(route.getSuccess());
        assertEquals("Please verify you are connected to the internet", route.getMessage());
        answer("/v3/update", "<html>");
        c.update(new UpdateRequest(at(2)), collect());
        assertEquals("Oops! Something went wrong", this.<UpdateResponse>result().getMessage());
        disconnect("/v3/layers");
        c.layers(new LayersRequest(at(3)), collect());
        assertEquals("Please verify you are connected to the internet", this.<LayersResponse>result().getMessage());
        // A fresh factory whose serverUrl is "nowhere" gives the same connectivity message as a
        // dropped connection.
        new SSMClientFactory(new Logger(), prefs(), conf("").put("serverUrl", "nowhere")).CreateSmartRouteClient()
                .route(new RouteRequest(at(4)), collect());
        assertEquals("Please verify you are connected to the internet", this.<RouteResponse>result().getMessage());
    }
}
