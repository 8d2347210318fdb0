/*
 * Checks the application's start-up. onCreate sends an update request. The uncaught-exception
 * handler it installs records the crash in the session, reports it with another update and passes
 * the exception on to the handler installed before it.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.skobbler.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void startLogsAppStart() throws Exception {
        app.onCreate();
        next("/v3/update");
    }

    @Test
    public void uncaughtExceptionIsStoredLoggedAndChained() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> chained = new ArrayList<Throwable>();
        try {
            // Installed before onCreate so the app's handler finds it as the previous handler and
            // chains to it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
            app.onCreate();
            next("/v3/update");
            SKPosition position = new SKPosition(LAT, LON);
            // The crash position is read from this state, so its string form can be compared
            // afterwards.
            session.state.currentPosition = position;
            RuntimeException crash = new IllegalStateException("boom");
            // Lower bound for the stored crash timestamp, which must fall between this and the
            // time of the assertion.
            long before = System.currentTimeMillis();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, chained.get(0));
            assertTrue(session.getAppCrashed());
            assertTrue(session.getLastError().contains("Error message:boom"));
            assertTrue(session.getLastError().contains("IllegalStateException"));
            long ts = session.getLastErrorTimestamp();
            assertTrue(ts >= before && ts <= System.currentTimeMillis());
            assertTrue(session.getLastError().contains("UTC timestamp:" + ts));
            assertEquals(position.toString(), session.getAppCrashedPosition());
            next("/v3/update");
        } finally {
            // Restores the JVM-wide handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
