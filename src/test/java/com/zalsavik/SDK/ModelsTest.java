/*
 * Checks how SDK and app model classes parse hand-written JSON, including the defaults each gives
 * for missing or mistyped fields, and checks the service-area test against a polygon that isn't a
 * rectangle. No server is involved.
 */
package com.zalsavik.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalsavik.SDK.Auth.AuthResult;
import com.zalsavik.SDK.Model.SSMAnnotation;
import com.zalsavik.SDK.Model.SSMServiceState;
import com.zalsavik.SDK.Notifications.NotifResult;
import com.zalsavik.SDK.Utils.IsInServiceAreaCalculator;
import com.zalsavik.driverapp.model.*;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ModelsTest extends SdkTestBase {

    @Test
    public void serviceAreaIsThePolygonNotItsBox() {
        // [lat, lon] vertices of an L: lat 0..4 for lon 0..6, lat 4..10 only for lon 0..3
        double[][] l = {{0, 0}, {0, 6}, {4, 6}, {4, 3}, {10, 3}, {10, 0}};
        // The results hold when the first argument is matched with each vertex's second entry and
        // the second argument with its first: (2, 8) sits in the arm where first entries run 4 to
        // 10 and second entries 0 to 3, and (5, 8) is inside the box 0..10 by 0..6 but outside the
        // L.
        assertTrue(IsInServiceAreaCalculator.CalculateIsInServiceArea(2, 8, l));
        assertTrue(IsInServiceAreaCalculator.CalculateIsInServiceArea(5, 2, l));
        assertFalse(IsInServiceAreaCalculator.CalculateIsInServiceArea(8, 2, l));
        assertFalse(IsInServiceAreaCalculator.CalculateIsInServiceArea(5, 8, l));
    }

    @Test
    public void sdkModelsParse() throws Exception {
        // Entries are read as longitude, latitude, distance to end and value, in that order.
        SSMAnnotation full = new SSMAnnotation(new JSONArray("[-73.9,40.7,120.5,3]"));
        assertEquals(-73.9, full.get_longitude(), 0);
        assertEquals(40.7, full.get_latitude(), 0);
        assertEquals(120.5, full.get_distance_to_end(), 0);
        assertEquals(3, full.get_value(), 0);
        SSMAnnotation bare = new SSMAnnotation(new JSONArray("[-73.9,40.7]"));
        // Missing trailing entries become NaN, so they are checked with isNaN rather than
        // equality.
        assertTrue(Double.isNaN(bare.get_distance_to_end()) && Double.isNaN(bare.get_value()));

        // An empty object gives false flags and null for every text and for client_configuration.
        AuthResult none = new AuthResult(new JSONObject());
        assertFalse(none.success || none.isTest);
        assertTrue(none.message == null && none.token == null && none.postLoginUrl == null
                && none.uiHint == null && none.client_configuration == null);
        AuthResult hint = new AuthResult(new JSONObject("{\"ui_hint\":\"phone\",\"client_configuration\":{\"a\":1}}"));
        assertEquals("phone", hint.uiHint);
        assertEquals(1, hint.client_configuration.getInt("a"));

        // Parsing stops at the number entry: the object before it is kept, the one after it is
        // not, and success stays false.
        NotifResult notifs = new NotifResult(new JSONArray("[{\"id\":1},2,{\"id\":3}]"));
        assertEquals(1, notifs.notifcations.size());
        assertFalse(notifs.success);
    }

    @Test
    public void appModelsParse() throws Exception {
        Event none = Event.fromJSONObejct(new JSONObject());
        assertEquals("", none.name);
        assertEquals(0, (int) none.eid);
        assertTrue(none.location.isEmpty());
        Event e = Event.fromJSONObejct(new JSONObject("{\"name\":\"Jazz\",\"eid\":5,\"venue_name\":\"Hall\",\"location\":[40.7,\"x\"]}"));
        assertEquals("Hall", e.venueName);
        assertEquals(5, (int) e.eid);
        // Non-numeric location entries become NaN; the list comparison passes because
        // Double.equals treats NaN as equal to itself.
        assertEquals(Arrays.asList(40.7, Double.NaN), e.location);

        StreetsmartNotifcation n = StreetsmartNotifcation.fromJSONObejct(
                new JSONObject("{\"id\":4,\"timestamp\":\"t\",\"is_read\":true,\"message\":{\"title\":\"T\",\"message\":\"M\"}}"));
        assertTrue(n.id == 4 && n.is_read && "t".equals(n.timestamp) && "T".equals(n.title) && "M".equals(n.message));
        // When message is a plain string instead of an object, title and message are both null and
        // id falls to 0.
        StreetsmartNotifcation plain = StreetsmartNotifcation.fromJSONObejct(new JSONObject("{\"message\":\"text\"}"));
        assertTrue(plain.id == 0 && plain.title == null && plain.message == null);

        assertEquals(7, GetServiceInfoResult.fromJSONString("{\"promote_app_version_code\":7}").promote_app_version_code);
        GetServiceInfoResult bad = GetServiceInfoResult.fromJSONString("<html>");
        assertFalse(bad.success);
        assertEquals(0, bad.promote_app_version_code);

        StreetsmartSessionState session = new StreetsmartSessionState();
        session.sessionStartTimestamp = 5;
        session.currentRouteTimestamp = 7L;
        RouteLogEntry log = new RouteLogEntry("u", 1, session, new SSMServiceState());
        assertEquals(5, log.getSession_start());
        assertEquals(Long.valueOf(7), log.getRoute_start());
        log.setRes_error("timeout");
        log.setSk_route_id(3);
        log.setReq_body("{}");
        JSONObject json = log.ToJSONObject();
        assertEquals("timeout", json.getString("res_error"));
        assertEquals(3, json.getInt("sk_route_id"));
        // Only res_error and sk_route_id appear; req_body and the values taken from the session
        // and service state stay out of the JSON.
        assertEquals(2, json.length());
    }
}
