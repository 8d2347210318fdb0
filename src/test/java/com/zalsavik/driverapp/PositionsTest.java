/*
 * Checks how GPS positions reach the map positioner and the /v3/update log. A position is handed
 * on and logged with its metadata, a 0,0 position is dropped, a zero heading keeps the previous
 * heading, and logging is throttled by logPositionsIntervalMS. A position outside the service area
 * shows an error and holds back route requests until the car is back inside.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

public class PositionsTest extends MapTestBase {

    @Test
    public void fixIsReportedToTheMapAndLogged() throws Exception {
        openMap();
        gpsFix(LAT, LON, 90);
        SKPosition reported = SKPositionerManager.getInstance().getCurrentGPSPosition();
        assertEquals(LAT, reported.getCoordinate().getLatitude(), 0);
        // The position is logged as the first point of an update with an empty event.
        JSONObject logged = update("");
        assertEquals(LAT, logged.getDouble("lat"), 1e-9);
        assertEquals(LON, logged.getDouble("lng"), 1e-9);
        assertEquals(90, logged.getDouble("heading"), 0);
        // The metadata carries iisa, which is true for this position.
        assertTrue(logged.getJSONObject("metadata").getBoolean("iisa"));
    }

    @Test
    public void emptyFixDroppedZeroHeadingFixedLoggingThrottled() throws Exception {
        openMap();
        gpsFix(0, 0, 90);
        // A 0,0 position is ignored, and no current position is set.
        assertNull(session.state.currentPosition);
        gpsFix(LAT, LON, 90);
        gpsFix(LAT + 0.001, LON, 0); // within logPositionsIntervalMS: not logged
        // A heading of 0 is replaced by the previous heading of 90.
        assertEquals(90, session.state.currentPosition.getHeading(), 0);
        // A negative interval lets every position be logged.
        session.configuration.logPositionsIntervalMS = -1;
        gpsFix(LAT + 0.002, LON, 90);
        // requests go out concurrently, so in either order
        Set<Double> logged = new HashSet<Double>(Arrays.asList(update("").getDouble("lat"), update("").getDouble("lat")));
        assertEquals(new HashSet<Double>(Arrays.asList(LAT, LAT + 0.002)), logged);
    }

    @Test
    public void outsideServiceAreaShownAndNoRouteRequested() throws Exception {
        openMap();
        // Latitude 40.40 lies outside the service area.
        gpsFix(40.40, LON, 90);
        assertFalse(session.getServiceState().isInServiceArea);
        assertEquals(View.VISIBLE, map.findViewById(R.id.error_panel).getVisibility());
        assertEquals(map.getString(R.string.error_not_in_service_area), text(R.id.error_text));
        // A tap while outside the area sends no route request.
        clickMeter();
        gpsFix(LAT, LON, 90);
        assertEquals(View.GONE, map.findViewById(R.id.error_panel).getVisibility());
        later(session.configuration.CALC_SMART_ROUTE_INTERVAL_MS);
        // the first route request is the one made back inside the area
        JSONObject point = body(next("/v3/route")).getJSONArray("path").getJSONObject(0);
        assertTrue(point.getJSONObject("metadata").getBoolean("iisa"));
    }
}
