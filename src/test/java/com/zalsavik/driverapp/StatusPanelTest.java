/*
 * Checks the map activity's error panel under Robolectric: which message it shows for each failing
 * session check, and which system settings screen the positive button of the accompanying dialog
 * opens. locationMode writes the LOCATION_MODE setting that the map reads. check drives
 * updateUiAccordingToSessionState directly and, where no settings screen is expected, compares the
 * shown-dialog count before and after to prove that no dialog appeared. The activity, session and
 * timing helpers come from MapTestBase.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;

import com.zalsavik.SDK.Model.SSMServiceState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StatusPanelTest extends MapTestBase {

    /**
     * Writes the secure LOCATION_MODE through the app's content resolver, so the map's next status
     * check sees the new mode.
     */
    private void locationMode(int mode) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    /** Shows the state (dialogs asked for) and checks the message and the settings the dialog opens. */
    private void check(SSMServiceState state, int message, String settings) {
        // Counted before the update, so that the null-settings case can prove no new dialog was
        // shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        map.updateUiAccordingToSessionState(state, true);
        assertEquals(View.VISIBLE, map.findViewById(R.id.error_panel).getVisibility());
        assertEquals(map.getString(message), text(R.id.error_text));
        if (settings == null) {
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            return;
        }
        // Takes the newest dialog, so this relies on the update above having just shown one; its
        // positive button must start an activity whose action is the expected settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings, shadowOf(map).getNextStartedActivity().getAction());
    }

    @Test
    public void deviceProblemsShownUntilFixedWithSettingsDialog() throws Exception {
        // Set before the map opens, so the first status check already reports battery-saving mode
        // and shows the dialog.
        locationMode(Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        openMap();
        assertEquals(map.getString(R.string.error_gps_in_battery_saving_mode), text(R.id.error_text));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());

        // The panel is re-checked here only by calling verifyNetworkAndGpsStatus directly; with
        // high accuracy and no other problem, the panel hides.
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        session.verifyNetworkAndGpsStatus(map, true);
        assertEquals(View.GONE, map.findViewById(R.id.error_panel).getVisibility());
        // Letting the configured position timeout pass turns the panel back on with the no-signal
        // message, and a fix then hides it again.
        later(session.configuration.POSITION_UPDATE_TIMEOUT_MS); // no fix came
        assertEquals(map.getString(R.string.error_gps_no_signal), text(R.id.error_text));
        gpsFix(LAT, LON, 90);
        assertEquals(View.GONE, map.findViewById(R.id.error_panel).getVisibility());
    }

    @Test
    public void firstFailingCheckIsShownSettingsOnlyForTheFirstFour() throws Exception {
        openMap();
        // All checks fail at once, and each step below fixes only the one shown, which proves the
        // order: internet, location off, battery saving, low accuracy, no signal, service area.
        // The mode values follow Android's LOCATION_MODE (0 off, 1 sensors only, 2 battery saving,
        // 3 high accuracy).
        SSMServiceState state = new SSMServiceState();
        state.isConnectedToInternet = false;
        state.locationServiceMode = 0;
        state.isGettingPositionUpdates = false;
        state.isInServiceArea = false;
        check(state, R.string.error_no_internet, Settings.ACTION_DATA_ROAMING_SETTINGS);
        state.isConnectedToInternet = true;
        check(state, R.string.error_no_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        state.locationServiceMode = 2;
        check(state, R.string.error_gps_in_battery_saving_mode, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        state.locationServiceMode = 1;
        check(state, R.string.error_gps_in_low_accuracy_mode, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        state.locationServiceMode = 3;
        // From here on no dialog is expected; null settings makes check compare dialog counts
        // instead of clicking a button.
        check(state, R.string.error_gps_no_signal, null);
        state.locationServiceMode = 0; // location off but fixes still arrive
        // With updates arriving, mode 0 no longer gives the no-GPS message, and the service-area
        // check is the first to fail.
        state.isGettingPositionUpdates = true;
        check(state, R.string.error_not_in_service_area, null);
        state.isInServiceArea = true;
        // With every check passing, the panel hides.
        map.updateUiAccordingToSessionState(state, true);
        assertEquals(View.GONE, map.findViewById(R.id.error_panel).getVisibility());

        // Passing false still shows the message but must open no dialog, which the unchanged count
        // proves.
        int dialogs = ShadowDialog.getShownDialogs().size();
        state.isConnectedToInternet = false;
        map.updateUiAccordingToSessionState(state, false);
        assertEquals(map.getString(R.string.error_no_internet), text(R.id.error_text));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
