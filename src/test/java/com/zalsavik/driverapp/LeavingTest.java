/*
 * Checks what the map screen reports to the server when the driver leaves it, by reading the JSON
 * bodies of the /v3/update and /v3/layers requests the app sends. nextPost skips update requests
 * until it finds one whose final path point carries the wanted event, so earlier position updates
 * never fail a test. One test takes the back button through the quit dialog. The other turns
 * update buffering on, then walks the activity through pause, resume, pause and destroy, and
 * counts the points each forced post holds.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LeavingTest extends AppTestBase {

    /** The path of the next /v3/update whose last point carries the event. */
    private JSONArray nextPost(String event) throws Exception {
        while (true) {
            JSONArray path = body(next("/v3/update")).getJSONArray("path");
            if (path.length() > 0 && path.getJSONObject(path.length() - 1).getString("event").equals(event))
                return path;
        }
    }

    @Test
    public void backAsksToQuitAndYesLogsCloseAndFinishes() throws Exception {
        StreetsmartMapActivity map = Robolectric.buildActivity(StreetsmartMapActivity.class).setup().get();
        gpsFix(LAT, LON, 90);
        map.onBackPressed();
        // Pressing back only opens the dialog; the positive button confirms quitting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the click's work before finishing is checked.
        idle();
        assertTrue(map.isFinishing());
        nextPost("app.close");
    }

    @Test
    public void pauseAndDestroyForceBufferedUpdatesOut() throws Exception {
        // With buffering on and room for 10, the position below is queued instead of sent, so the
        // pause post must carry it.
        session.configuration.getJSON().put("useBufferingOnUpdates", true).put("maxUpdateQueueSize", 10);
        ActivityController<StreetsmartMapActivity> controller = Robolectric.buildActivity(StreetsmartMapActivity.class).setup();
        gpsFix(LAT, LON, 90);
        controller.pause();
        JSONArray path = nextPost("map.pause");
        // Two points: first the buffered position with an empty event, then the pause point
        // itself, marked as not in the foreground.
        assertEquals(2, path.length());
        assertEquals("", path.getJSONObject(0).getString("event"));
        assertFalse(path.getJSONObject(1).getBoolean("foreground"));
        controller.resume();
        // The resume point goes out with the /v3/layers request, not with an update.
        JSONObject resume = body(next("/v3/layers")).getJSONArray("path").getJSONObject(0);
        assertEquals("map.resume", resume.getString("event"));
        assertTrue(resume.getBoolean("foreground"));
        controller.pause();
        // Nothing was buffered since the last flush, so each later forced post holds only its own
        // event point.
        assertEquals(1, nextPost("map.pause").length());
        controller.stop().destroy();
        assertEquals(1, nextPost("map.onDestroy").length());
    }
}
