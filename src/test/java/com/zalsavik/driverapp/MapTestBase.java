/*
 * Gives map-screen tests a running map activity, plus helpers to tap the meter, read labels, move
 * the main looper's clock forward, build route answers and find logged events. openMap must run
 * before clickMeter or text, because both read the activity it stores.
 */
package com.zalsavik.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Helpers for tests on the map screen. */
public abstract class MapTestBase extends AppTestBase {
    protected StreetsmartMapActivity map;

    protected void openMap() {
        map = Robolectric.buildActivity(StreetsmartMapActivity.class).setup().get();
    }

    protected void clickMeter() {
        map.findViewById(R.id.button_find).performClick();
    }

    protected String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** Runs the main looper as if the time passed (timers, delayed posts). */
    protected void later(long ms) {
        // idleFor moves the looper's clock forward by ms and runs everything due in that span, so
        // timers fire without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A /v3/route answer with one route through the given lat, lon pairs. */
    protected static String route(double... p) {
        // p must hold lat, lon pairs, and an odd count reads past its end. For example, route(1,
        // 2, 3, 4) gives {"routes":[{"path":[[1.0,2.0],[3.0,4.0]]}]}.
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < p.length; i += 2)
            path.append(i > 0 ? "," : "").append('[').append(p[i]).append(',').append(p[i + 1]).append(']');
        return "{\"routes\":[{\"path\":[" + path + "]}]}";
    }

    /** The point of the next /v3/update logging the given event. */
    protected JSONObject update(String event) throws Exception {
        while (true) {
            // Unlike LeavingTest's nextPost, this checks the first point; requests with an empty
            // path or another event are skipped, and the loop has no bound.
            JSONObject point = body(next("/v3/update")).getJSONArray("path").optJSONObject(0);
            if (point != null && point.optString("event").equals(event))
                return point;
        }
    }
}
