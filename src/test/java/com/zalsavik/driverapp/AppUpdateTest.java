/*
 * Checks the update prompt shown when the map screen opens: promote_app_version_code in the
 * /service_info answer decides whether a dialog offers the store listing.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppUpdateTest extends AppTestBase {

    @Test
    public void promotedVersionAboveInstalledOffersTheStore() throws Exception {
        // Code 2 counts as newer than the installed build, so a dialog appears and its positive
        // button opens the market details URL.
        answer("/service_info", "{\"promote_app_version_code\":2}");
        Robolectric.buildActivity(StreetsmartMapActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalsavik.driverapp", store.getDataString());
    }

    @Test
    public void promotedVersionNotAboveInstalledShowsNoDialog() throws Exception {
        // Code 1 is not newer, so no dialog may appear.
        answer("/service_info", "{\"promote_app_version_code\":1}");
        Robolectric.buildActivity(StreetsmartMapActivity.class).setup();
        // Waits for the request, then gives the answer 500 ms and a looper pass to be handled, so
        // a missing dialog is not just a late one.
        next("/service_info");
        Thread.sleep(500);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
