/*
 * Exercises the meter button on the map. Switching to FREE asks the server for a route from the
 * current position and navigates it, and switching to BUSY stops navigation. The second test feeds
 * route answers that are malformed or start too far away, each one retried on the smart-route
 * timer, and checks that none of them is navigated. It then shows that a close enough start is
 * accepted and that an answer arriving after the meter leaves FREE is ignored.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.routing.SKRouteManager;
import com.zalsavik.SDK.Model.MeterState;
import com.zalsavik.SDK.SmartRoute.RouteResponse;
import com.zalsavik.driverapp.application.StreetsmartRouteManager;

import org.json.JSONObject;
import org.junit.Test;

public class MeterTest extends MapTestBase {

    @Test
    public void freeRequestsSmartRouteAndNavigatesBusyStops() throws Exception {
        openMap();
        gpsFix(LAT, LON, 90);
        // With annotations on, each route point gets one, so the three-point route gives three.
        session.configuration.drawAnnotationsOnRoute = true;
        answer("/v3/route", route(LAT, LON, 40.7600, -73.9800, 40.7650, -73.9750));
        clickMeter();
        assertEquals(MeterState.FREE, session.getState());
        // The first path point of the request is the current position.
        assertEquals(LAT, body(next("/v3/route")).getJSONArray("path").getJSONObject(0).getDouble("lat"), 1e-9);
        waitFor(() -> SKNavigationManager.getInstance().isNavigating());
        SKMapSettings settings = session.getMapView().getMapSettings();
        assertEquals(SKMapSettings.SKMapDisplayMode.MODE_3D, settings.getMapDisplayMode());
        assertEquals(3, session.getMapView().getAnnotations().size());
        SKCoordinate second = session.getMapView().getAnnotations().get(1).getLocation();
        assertEquals(40.7600, second.getLatitude(), 1e-9);
        assertEquals(-73.9800, second.getLongitude(), 1e-9);

        // A second tap moves the meter from FREE to BUSY, which undoes the navigation setup: the
        // map returns to 2D and the annotations are cleared.
        clickMeter();
        assertEquals(MeterState.BUSY, session.getState());
        assertFalse(SKNavigationManager.getInstance().isNavigating());
        assertEquals(SKMapSettings.SKMapDisplayMode.MODE_2D, settings.getMapDisplayMode());
        assertTrue(session.getMapView().getAnnotations().isEmpty());
    }

    @Test
    public void badRouteAnswersAreRejectedAndRetriedWhileFree() throws Exception {
        openMap();
        gpsFix(LAT, LON, 90); // accuracy 5 m
        SKMapSettings settings = session.getMapView().getMapSettings();
        // no "routes", empty routes, a one-point path, a start 111 m off (> 100 + 5)
        String[] answers = {"{}", "{\"routes\":[]}", route(LAT, LON), route(LAT + 0.001, LON, LAT + 0.002, LON)};
        // These are the expected values of emptyRouteReqestsCount after each answer. A missing
        // routes key and a one-point path leave it unchanged, while an empty route list and a
        // start that is too far away each add one.
        int[] empty = {0, 1, 1, 2};
        for (int i = 0; i < answers.length; i++) {
            answer("/v3/route", answers[i]);
            // Clearing the flag lets the wait below tell when this answer's failure handling has
            // finished.
            settings.setFollowPositions(false); // the failure path ends in stopNavigation, which sets it again
            // Only the first request comes from the tap; later ones come from the retry timer
            // while the meter stays FREE.
            if (i == 0)
                clickMeter();
            else
                later(session.configuration.CALC_SMART_ROUTE_INTERVAL_MS);
            next("/v3/route");
            final int n = empty[i];
            waitFor(() -> settings.isFollowPositions() && session.emptyRouteReqestsCount == n);
            assertEquals(0, SKRouteManager.getInstance().getNumberOfCalculatedRoutes());
            assertFalse(session.state.isNavigating);
        }
        // 103 m off is within routeDistanceThreshold + accuracy
        answer("/v3/route", route(LAT + 0.00093, LON, LAT + 0.002, LON));
        later(session.configuration.CALC_SMART_ROUTE_INTERVAL_MS);
        waitFor(() -> SKNavigationManager.getInstance().isNavigating());

        // an answer arriving once the meter is no longer FREE is dropped
        clickMeter();
        StreetsmartRouteManager routes = get(session, "routeManager");
        // Calls the handler directly with a valid route, as if a response had arrived late;
        // nothing is calculated or navigated.
        routes.onSuccessRouteResponse(new RouteResponse(true, 200, new JSONObject(route(LAT, LON, LAT + 0.002, LON))));
        assertEquals(0, SKRouteManager.getInstance().getNumberOfCalculatedRoutes());
        assertFalse(session.state.isNavigating);
    }
}
