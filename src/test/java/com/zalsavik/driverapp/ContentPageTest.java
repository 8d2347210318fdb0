/*
 * Follows a post-login content page. The login answer carries post_login_url. The next map screen
 * opens ContentMarketingActivity with that URL after a short delay. That activity's web view then
 * loads it.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalsavik.driverapp.activity.ContentMarketingActivity;
import com.zalsavik.driverapp.activity.LoginActivity;
import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContentPageTest extends AppTestBase {

    @Test
    public void postLoginUrlOpensContentPage() throws Exception {
        // Any URL works here; it only has to come back unchanged in the intent extra and in the
        // web view.
        String url = server.url("/promo").toString();
        answer("/v2/login", "{\"success\":true,\"token\":\"t1\",\"post_login_url\":\"" + url + "\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("driver");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // The login answer arrives on an OkHttp thread, so the test waits, idling the looper,
        // until the login activity finishes.
        waitFor(login::isFinishing);

        Robolectric.buildActivity(StreetsmartMapActivity.class).setup();
        // Nothing is started at once; the content page is launched only after the main looper has
        // run for 300 ms.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentMarketingActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("postLoginUrl"));
        ContentMarketingActivity content = Robolectric.buildActivity(ContentMarketingActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) content.findViewById(R.id.content_web)).getLastLoadedUrl());
    }
}
