/*
 * Checks how the map screen shows the /v3/layers answer. The panel shows counts, radius, the
 * pickup-time label and the airport list. Events become star annotations that open a detail
 * dialog, and hotspots become polygons whose alpha depends on val. answerLayers builds the answer,
 * and mapWithPosition opens the map with a GPS fix and a second of looper time. advance moves
 * virtual time so poll and countdown timers fire without real waiting.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKPolygon;
import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LayersTest extends AppTestBase {

    /**
     * The radius of 3200 m, 7 cabs, 12 passengers and one airport lot are fixed; pickupSec, events
     * and hotspots vary, the last two given as raw JSON list items.
     */
    private void answerLayers(int pickupSec, String events, String hotspots) {
        answer("/v3/layers", "{\"success\":true,\"result\":{\"radius_meters\":3200,\"cab_count\":7,"
                + "\"passenger_count\":12,\"time_to_passenger\":" + pickupSec + ",\"airport_lots\":[{\"name\":\"JFK\","
                + "\"status_string\":\"20 cabs\",\"status_string_2\":\"45 min\"}],\"events\":[" + events
                + "],\"hotspots\":[" + hotspots + "]}}");
    }

    private StreetsmartMapActivity mapWithPosition() {
        StreetsmartMapActivity map = Robolectric.buildActivity(StreetsmartMapActivity.class).setup().get();
        gpsFix(LAT, LON, 90);
        advance(1);
        return map;
    }

    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pollShowsCountsPickupTimeAndAirports() throws Exception {
        answerLayers(300, "", "");
        StreetsmartMapActivity map = mapWithPosition();
        next("/v3/layers");
        View root = map.getWindow().getDecorView();
        // 300 s of pickup time shows as 5 minutes.
        waitFor(() -> text(root, R.id.timeToPassenger).equals("FIND PASSENGERSS IN LESS THEN 5 MIN"));
        assertEquals("7", text(root, R.id.tvTaxis));
        assertEquals("12", text(root, R.id.tvPickups));
        // 3200 m is about 1.99 miles, shown with one decimal as 2.0.
        assertEquals("2.0 miles around you now", text(root, R.id.tvLayersRadios));
        ListView airports = (ListView) map.findViewById(R.id.airport_list);
        // The adapter builds the first row directly, so no layout pass is needed.
        View row = airports.getAdapter().getView(0, null, airports);
        assertEquals("JFK", text(row, R.id.name));
        assertEquals("20 cabs", text(row, R.id.status));
        assertEquals("45 min", text(row, R.id.status2));
        // After 30 s of looper time the screen polls /v3/layers again.
        advance(30);
        next("/v3/layers");
    }

    @Test
    public void eventsBecomeStarsThatOpenTheDialogAndHotspotsAreColouredByValue() throws Exception {
        String shape = "\"shape\":[[40.70,-74.00],[40.71,-74.00],[40.71,-73.99]]";
        answerLayers(0, "{\"eid\":5,\"name\":\"Concert\",\"starttime\":\"2030-05-01T19:30:00-04:00\","
                + "\"endtime\":\"2030-05-01T22:00:00-04:00\",\"venue_name\":\"Hall\",\"image\":\""
                + server.url("/img.png") + "\",\"address\":\"1 Main St\",\"location\":[40.75,-73.99]}",
                "{" + shape + ",\"val\":0.3},{" + shape + ",\"val\":0.5},{" + shape + ",\"val\":0.6},{" + shape + ",\"val\":0.8}");
        StreetsmartMapActivity map = mapWithPosition();
        SKMapSurfaceView view = session.getMapView();
        waitFor(() -> view.getPolygons().size() == 4);
        List<SKPolygon> polygons = view.getPolygons();
        // Expected alpha, the fourth colour component, for val 0.3, 0.5, 0.6 and 0.8 in answer
        // order.
        float[] alphas = {0.1f, 0.4f, 0.2f, 0.4f};
        for (int i = 0; i < 4; i++)
            assertEquals(alphas[i], polygons.get(i).getColor()[3], 1e-6);
        // Shape points are [lat, lon] pairs, kept in order as polygon nodes.
        assertEquals(40.71, polygons.get(0).getNodes().get(2).getLatitude(), 1e-9);
        assertEquals(-73.99, polygons.get(0).getNodes().get(2).getLongitude(), 1e-9);

        SKAnnotation star = view.getAnnotations().get(0);
        assertEquals(40.75, star.getLocation().getLatitude(), 1e-9);
        // Called directly, as a tap on the star would call it.
        map.onAnnotationSelected(star);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertEquals("Concert", text(root, R.id.tvEventName));
        assertEquals("Hall", text(root, R.id.tvEventVenue));
        assertEquals("1 Main St", text(root, R.id.tvEventAdress));
        // Start and end come from starttime and endtime, shown as weekday, date and 24-hour times.
        assertEquals("Wednesday, May 1, 2030 19:30 - 22:00", text(root, R.id.tvEventTime));
    }

    @Test
    public void pickupTimeCountsDownWhileFree() throws Exception {
        String hotspot = "{\"shape\":[[40.70,-74.00],[40.71,-74.00],[40.71,-73.99]],\"val\":0.3}";
        // The first answer has pickup time 0 and one hotspot.
        answerLayers(0, "", hotspot);
        StreetsmartMapActivity map = mapWithPosition();
        View root = map.getWindow().getDecorView(), find = map.findViewById(R.id.button_find);
        SKMapSurfaceView view = session.getMapView();
        waitFor(() -> view.getPolygons().size() == 1);
        answerLayers(150, "", hotspot + "," + hotspot);
        find.performClick();
        // Read right after the click, before the 150 s answer can be handled on the main looper.
        assertEquals("FIND PASSENGERS IN MORE THAN 30 MIN", text(root, R.id.timeToPassenger));
        // Two polygons show that the 150 s answer has been applied.
        waitFor(() -> view.getPolygons().size() == 2);
        find.performClick();
        // 150 s shows as 2 minutes.
        waitFor(() -> text(root, R.id.timeToPassenger).endsWith(" 2 MIN"));
        find.performClick();
        // Advancing looper time counts the label down from 150 s: 89 s left after 61 s reads 1
        // minute, 29 s left after 121 s still reads 1 minute, and past 150 s it reads now.
        advance(61);
        assertTrue(text(root, R.id.timeToPassenger).endsWith(" 1 MIN"));
        advance(60);
        assertTrue(text(root, R.id.timeToPassenger).endsWith(" 1 MIN"));
        advance(30);
        assertEquals("FIND PASSENGERS NOW", text(root, R.id.timeToPassenger));
    }
}
