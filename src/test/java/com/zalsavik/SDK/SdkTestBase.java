/*
 * Base for SDK tests: supplies the preferences and mock-aimed config the factory needs, and a
 * blocking queue that turns asynchronous client callbacks into values a test can wait for in
 * order.
 */
package com.zalsavik.SDK;

import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import com.zalsavik.driverapp.AppTestBase;
import com.zalsavik.driverapp.util.Action;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** SDK clients built as a caller builds them: the app's preferences and a config aimed at the mock. */
public abstract class SdkTestBase extends AppTestBase {
    /**
     * Callbacks add to this from OkHttp threads while the test thread polls it, so it must be a
     * thread-safe queue.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("demoAppPrefs", 0);
    }

    protected JSONObject conf(String extra) throws Exception {
        // The trailing slash is cut so the client's own paths join the base URL with a single
        // slash.
        String url = server.url("/").toString().replaceAll("/$", "");
        return new JSONObject("{\"serverUrl\":\"" + url + "\",\"streetsmartApiToken\":\"k\"" + extra + "}");
    }

    protected <T> Action<T> collect() {
        return results::add;
    }

    /** The next callback result (callbacks arrive on OkHttp threads). */
    @SuppressWarnings("unchecked")
    protected <T> T result() throws Exception {
        // Waits up to 5 s; a null here means no callback arrived, and the test fails.
        Object r = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no callback", r);
        return (T) r;
    }
}
