/*
 * Runs first in the app process: it sets up Crashlytics, installs a process-wide handler that
 * writes a crash report into StreetsmartSession before passing the crash on, and then keeps the
 * instance, application context and package info in static fields for the getters. Those getters
 * return null until onCreate has run. Startup ends by logging an app.start event with the version
 * name and the current configuration.
 */
package com.zalsavik.driverapp.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StreetsmartApplication extends Application {

	private static StreetsmartApplication instance = null;
	private static Context context;
	static PackageInfo    pInfo = null;

	public static Context getAppContext() {
		return StreetsmartApplication.context;
	}

    @Override
    public void onCreate() {
        super.onCreate();
		// Fabric is set up before the handler is read below, so oldHandler is whatever default
		// handler exists after that setup.
		Fabric.with(this, new Crashlytics());

        // save Default Uncaught Exception Handler
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Assign new custom handler for the uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // A failure while building the report is only printed, so the crash still reaches
                // the old handler or the exit below.
                try {
                    Date ts = new Date();
                    // Local month-day and time to milliseconds in the default time zone, beside
                    // the raw epoch milliseconds.
                    String strNow = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(ts);
                    long utcNow = System.currentTimeMillis();

                    e.printStackTrace();

                    // Build the crash report for the session
                    StringWriter errorText = new StringWriter();
                    PrintWriter pw = new PrintWriter(errorText);
                    errorText.write("Error info \n");
                    errorText.write("  UTC timestamp:" + utcNow + "\n");
                    errorText.write("  Local time:" + strNow + "\n");
                    errorText.write("  Error message:" + e.getMessage() + "\n");
                    errorText.write("  Stack trace:" + "\n");
                    // pw writes into the same StringWriter, so the trace lands after the header
                    // lines.
                    e.printStackTrace(pw);
                    errorText.write("\n");
					// Stores the crash flag, time and report text in the session.
					StreetsmartSession.getInstance().setAppCrashed(true, utcNow, errorText.toString());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // Forwarding keeps the usual crash handling; without a previous handler the
                // process ends with status 2.
                if (oldHandler != null) {
                    // if there was another handler, call it
                    // for standard crash handle (to report the crash)
                    oldHandler.uncaughtException(thread, e);
                } else {
                    // normal crash procedure
                    System.exit(2);
                }

            }
        });

        // Set after the handler is installed, so the static getters return null before this point.
        instance = this;
        context = getApplicationContext();
        try {
	    	// If the lookup fails, pInfo stays null and the start event logs "?" as the version.
	    	pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
        StreetsmartSession.getInstance().logAppEvent("app.start", "version", (pInfo != null) ? pInfo.versionName : "?", "preferences", StreetsmartSession.getInstance().configuration.toString());
    }

	public static PackageInfo getPackageInfo() {
		return pInfo;
	}
	
    public static StreetsmartApplication getInstance() {
        return instance;
    }
}
