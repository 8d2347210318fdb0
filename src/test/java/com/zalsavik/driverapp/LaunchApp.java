/*
 * Runs the whole app from the splash screen for a fixed time and records what it shows, asserting
 * nothing. A loop advances the main looper in 100 ms steps and feeds the same GPS fix each step.
 * When the app starts an explicit activity, the loop builds it, lets it settle for two seconds and
 * takes it as the current screen. Screens and newly shown dialogs go to numbered PNG files through
 * shot, which shares the shots counter so the files sort in the order they appeared.
 */
package com.zalsavik.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zalsavik.driverapp.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way a device would, with Robolectric as the host: the real application and
 * launcher activity, the main looper run for a bounded time while the backend answers, each
 * started activity followed, and a screenshot of every screen and dialog saved under
 * target/screens. Run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private final File dir = new File("target/screens");
    /**
     * Numbers the screenshots; advanced only when a file is written.
     */
    private int shots = 0;

    @Test
    public void launch() throws Exception {
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // The device's GPS: one fix in the middle of the service area.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7580);
        fix.setLongitude(-73.9855);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location from GPS and network (high accuracy), and the phone's own identity, which the platform hands to the app.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shot(current.getWindow().getDecorView(), current.getClass().getSimpleName());
        Dialog lastDialog = null;
        // Run length in seconds from the launch.seconds system property, 20 if unset; measured on
        // the wall clock, not in looper time.
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            // The real sleep gives background threads time to answer; the looper then advances by
            // the same 100 ms of virtual time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The fix is sent again every step, so activities that register for location later
            // still receive one.
            shadowOf(lm).simulateLocation(fix);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents naming a component can be built here; implicit ones, such as a store
            // link, are only logged.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("LaunchApp: starting " + cls.getSimpleName());
                current = Robolectric.buildActivity(cls, next).setup().get();
                // Two seconds of looper time let the new screen load before its screenshot.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                shot(current.getWindow().getDecorView(), current.getClass().getSimpleName());
            } else if (next != null) {
                System.out.println("LaunchApp: the app asks to open " + next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog is shot once, only when it differs from the last one shot and is showing,
            // and is named after the current activity.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                shot(dialog.getWindow().getDecorView(), current.getClass().getSimpleName() + "-dialog");
            }
        }
        System.out.println("LaunchApp: ended on " + current.getClass().getSimpleName()
                + (current.isFinishing() ? " (finished)" : ""));
    }

    private void shot(View view, String name) throws Exception {
        // A view that was never laid out has width 0 and cannot back a bitmap, so it is skipped.
        if (view.getWidth() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The counter is raised before formatting, so the first splash shot becomes
        // 01-SplashActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LaunchApp: screenshot " + file);
    }
}
