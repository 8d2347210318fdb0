/*
 * Drives the map screen's navigation drawer. Menu items carry SwitchCompat toggles that change
 * session settings, the map style and the layers shown. A switch for test users moves routing to a
 * staging server, and the header opens login or a logout dialog. Layer answers come from the
 * shared mock, and waitFor lets polled answers reach the map before the counts of annotations and
 * polygons are checked.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.skobbler.ngx.map.SKMapSurfaceView;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.zalsavik.driverapp.activity.LoginActivity;
import com.zalsavik.driverapp.activity.NotificationsActivity;
import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DrawerTest extends AppTestBase {

    private NavigationView nav(StreetsmartMapActivity map) {
        return (NavigationView) map.findViewById(R.id.navigation);
    }

    private SwitchCompat toggle(StreetsmartMapActivity map, int id) {
        // Each switch is the action view of its menu item, so clicks go to the SwitchCompat, not
        // to the item.
        return (SwitchCompat) MenuItemCompat.getActionView(nav(map).getMenu().findItem(id));
    }

    private String startedActivity() {
        // Throws if no activity was started, which fails the test.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void togglesVoiceAndNightStyleAndLinksToNotifications() throws Exception {
        StreetsmartMapActivity map = Robolectric.buildActivity(StreetsmartMapActivity.class).setup().get();
        Menu menu = nav(map).getMenu();
        // Hidden because isTestUser is not set in this test's preferences.
        assertFalse(menu.findItem(R.id.alternative_routing_server).isVisible());
        SwitchCompat voice = toggle(map, R.id.settings_voice);
        // Voice starts on and night style off; one click turns voice off in the session.
        assertTrue(voice.isChecked());
        voice.performClick();
        assertFalse(session.getAudioState());
        SwitchCompat night = toggle(map, R.id.settings_night);
        assertFalse(night.isChecked());
        // Night on loads nightstyle.json; turning it off again returns to grayscalestyle.json.
        night.performClick();
        assertEquals("nightstyle.json", session.getMapView().getMapSettings().getMapStyle().getStyleFileName());
        night.performClick();
        assertEquals("grayscalestyle.json", session.getMapView().getMapSettings().getMapStyle().getStyleFileName());
        menu.performIdentifierAction(R.id.notification_page, 0);
        assertEquals(NotificationsActivity.class.getName(), startedActivity());
    }

    private void answerLayers(String hotspots) {
        // One event at a fixed point plus the given hotspots, so the map should show one
        // annotation and one polygon per hotspot.
        answer("/v3/layers", "{\"success\":true,\"result\":{\"events\":[{\"eid\":5,\"location\":[40.75,-73.99]}],"
                + "\"hotspots\":[" + hotspots + "]}}");
    }

    @Test
    public void eventsAndHotspotsOffClearTheMapAndStayOff() throws Exception {
        String hotspot = "{\"shape\":[[40.70,-74.00],[40.71,-74.00],[40.71,-73.99]],\"val\":0.3}";
        answerLayers(hotspot);
        StreetsmartMapActivity map = Robolectric.buildActivity(StreetsmartMapActivity.class).setup().get();
        gpsFix(LAT, LON, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SKMapSurfaceView view = session.getMapView();
        waitFor(() -> view.getPolygons().size() == 1);
        assertEquals(1, view.getAnnotations().size());
        // The next answer has two hotspots, so a polygon count of 2 shows that a new poll has been
        // applied.
        answerLayers(hotspot + "," + hotspot);
        // Events off clears annotations at once, and the later poll, whose answer still has an
        // event, adds none.
        toggle(map, R.id.map_events).performClick();
        assertTrue(view.getAnnotations().isEmpty());
        waitFor(() -> view.getPolygons().size() == 2);
        assertTrue(view.getAnnotations().isEmpty());
        // Hotspots off clears polygons at once; turning events back on brings the star back with
        // the next poll while polygons stay empty.
        toggle(map, R.id.map_hotspots).performClick();
        assertTrue(view.getPolygons().isEmpty());
        toggle(map, R.id.map_events).performClick();
        waitFor(() -> view.getAnnotations().size() == 1);
        assertTrue(view.getPolygons().isEmpty());
    }

    @Test
    public void routingServerSwitchIsForTestUsersAndSendsRequestsToStaging() throws Exception {
        // The isTestUser preference makes the routing-server switch visible.
        app.getSharedPreferences("demoAppPrefs", 0).edit().putBoolean("isTestUser", true).commit();
        MockWebServer staging = new MockWebServer();
        // The staging server answers from its queue, one {} per request, not through the path
        // dispatcher.
        for (int i = 0; i < 5; i++)
            staging.enqueue(new MockResponse().setBody("{}"));
        staging.start();
        String stagingUrl = staging.url("/").toString().replaceAll("/$", "");
        session.configuration.stagingServerUrl = stagingUrl;
        StreetsmartMapActivity map = Robolectric.buildActivity(StreetsmartMapActivity.class).setup().get();
        assertTrue(nav(map).getMenu().findItem(R.id.alternative_routing_server).isVisible());
        toggle(map, R.id.alternative_routing_server).performClick();
        // Switching copies stagingServerUrl into serverUrl, so later requests go to staging.
        assertEquals(stagingUrl, session.configuration.serverUrl);
        gpsFix(LAT, LON, 90);
        map.findViewById(R.id.button_find).performClick();
        RecordedRequest request;
        // Earlier requests to staging are skipped; the test ends once /v3/route arrives there.
        do {
            request = staging.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().equals("/v3/route"));
        staging.shutdown();
    }

    @Test
    public void headerShowsUserAndOpensLoginOrLogout() throws Exception {
        ActivityController<StreetsmartMapActivity> controller = Robolectric.buildActivity(StreetsmartMapActivity.class).setup();
        View header = nav(controller.get()).getHeaderView(0);
        TextView label = (TextView) header.findViewById(R.id.username_label);
        // With no username saved, the header reads anonymous and a click opens login.
        assertEquals("anonymous", label.getText().toString());
        header.performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity());

        app.getSharedPreferences("demoAppPrefs", 0).edit().putString("username", "driver7").commit();
        // Pause and resume make the header re-read the saved username.
        controller.pause().resume();
        assertEquals("driver7", label.getText().toString());
        header.performClick();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button logs out, which after a looper pass leaves no login username in the
        // session.
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(session.getLoginUsername());
    }
}
