/*
 * Runs the launch screen against a stubbed register_device endpoint. On a first run it registers
 * the device, applies the server's client configuration, prepares the map resources and opens the
 * tour; if the call fails, a connection error dialog appears and closes the screen when confirmed.
 * started reads the class name of the next activity the application started.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.firebase.iid.FirebaseInstanceId;
import com.skobbler.ngx.SKMaps;
import com.zalsavik.driverapp.activity.OnBoardTourActivity;
import com.zalsavik.driverapp.activity.SplashActivity;
import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestBase {

    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunRegistersAndOpensTour() throws Exception {
        // Marks the map library as not initialised through its private field, so launch goes
        // through initialisation and sets the resources path checked at the end.
        Field initialized = SKMaps.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(SKMaps.getInstance(), false);
        session.setDeviceId(new String("")); // an empty id as read back from storage
        answer("/v2/register_device", "{\"success\":true,\"client_configuration\":{\"logPositionsIntervalMS\":1234}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The request carries the push token and the device id.
        JSONObject body = body(next("/v2/register_device"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), body.getString("push_token"));
        assertEquals("device-1", body.getString("device_id"));
        waitFor(splash::isFinishing);
        assertEquals(OnBoardTourActivity.class.getName(), started());
        // The values in the returned client_configuration are copied into the session's
        // configuration.
        assertEquals(1234, session.configuration.logPositionsIntervalMS);
        assertTrue(session.getMapResourcesPath().endsWith("/SKMaps/"));
    }

    @Test
    public void failureShowsErrorAndNextLaunchOpensMap() throws Exception {
        // The registration call is made to fail.
        disconnect("/v2/register_device");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.connectin_error), shadowOf(dialog).getMessage());
        // The screen stays open until the dialog is confirmed.
        assertFalse(splash.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());

        // A later launch whose registration succeeds goes straight to the map instead of the tour.
        answer("/v2/register_device", "{\"success\":true}");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(again::isFinishing);
        assertEquals(StreetsmartMapActivity.class.getName(), started());
    }
}
