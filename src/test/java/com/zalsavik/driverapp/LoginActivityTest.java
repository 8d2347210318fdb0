/*
 * Drives the login and signup screen against a stubbed server and checks both the request bodies
 * and what ends up in the session. start keeps the created activity in a field that field, click
 * and shown all read, so it must run before them, and again whenever a fresh screen is needed. The
 * tests cover password login, local field checks that send nothing, a silent login with a stored
 * token, signup errors routed to a field the server names, and the first-run choice between the
 * signup and login forms.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.zalsavik.SDK.Auth.LoginRequest;
import com.zalsavik.driverapp.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity login;

    /**
     * Builds the activity through setup, so onCreate, onStart and onResume have run and any
     * request made at launch has been sent.
     */
    private LoginActivity start() {
        return login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) login.findViewById(id);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    /**
     * Returns View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    private int shown(int id) {
        return login.findViewById(id).getVisibility();
    }

    @Test
    public void loginWithUsernameAndPassword() throws Exception {
        start();
        field(R.id.login_username).setText("driver");
        field(R.id.login_password).setText("secret");
        // The answer is queued before the click so that the request the click makes finds it.
        answer("/v2/login", "{\"success\":true,\"token\":\"t1\"}");
        click(R.id.login_button);
        // The progress bar shows as soon as the button is clicked, before the answer is handled.
        assertEquals(View.VISIBLE, shown(R.id.progress_bar));
        JSONObject body = body(next("/v2/login"));
        assertEquals("driver", body.getString("username"));
        assertEquals("secret", body.getString("password"));
        // The activity finishing marks a handled success; only after that are the session values
        // checked.
        waitFor(login::isFinishing);
        assertEquals("driver", session.getLoginUsername());
        assertEquals("t1", session.getLoginToken());
        assertTrue(session.getLastLoginTimestamp() > 0);
    }

    @Test
    public void emptyUsernameOrPasswordShowsFieldError() throws Exception {
        start();
        // With both fields empty, only the username gets an error, so checking stops at the first
        // empty field.
        click(R.id.login_button);
        assertEquals(app.getString(R.string.error_field_required), field(R.id.login_username).getError().toString());
        assertNull(field(R.id.login_password).getError());
        field(R.id.login_username).setText("driver");
        // Once a username is filled in, its error is cleared and the empty password is flagged
        // instead.
        click(R.id.login_button);
        assertNull(field(R.id.login_username).getError());
        assertEquals(app.getString(R.string.error_invalid_password), field(R.id.login_password).getError().toString());
        // Neither attempt reached the server, and the progress bar never showed.
        assertEquals(0, server.getRequestCount());
        assertEquals(View.GONE, shown(R.id.progress_bar));
    }

    @Test
    public void silentLoginSendsStoredTokenAndShowsRefusal() throws Exception {
        answer("/v2/login", "{\"success\":true,\"token\":\"t1\"}");
        boolean[] done = {false};
        // A real login through the session stores username driver and token t1, as an earlier run
        // of the app would.
        session.login(new LoginRequest("driver", "secret"), r -> done[0] = true);
        waitFor(() -> done[0]);
        // Consumes that request so the next read sees the one made at launch.
        next("/v2/login");
        answer("/v2/login", "{\"success\":false,\"message\":\"Session expired\"}");
        // Launching with a stored token logs in silently: the username is prefilled, and the
        // request carries the token instead of a password.
        start();
        assertEquals("driver", field(R.id.login_username).getText().toString());
        JSONObject body = body(next("/v2/login"));
        assertEquals("driver", body.getString("username"));
        assertEquals("t1", body.getString("token"));
        assertFalse(body.has("password"));
        // The refusal message appears on the username field, the login form is brought back, and
        // the activity stays open.
        waitFor(() -> field(R.id.login_username).getError() != null);
        assertEquals("Session expired", field(R.id.login_username).getError().toString());
        assertEquals(View.VISIBLE, shown(R.id.login_form));
        assertEquals(View.GONE, shown(R.id.progress_bar));
        assertFalse(login.isFinishing());
    }

    @Test
    public void signupErrorGoesToHintedFieldThenSuccessLogsIn() throws Exception {
        start();
        field(R.id.signup_username).setText("newdriver");
        field(R.id.signup_password).setText("pw");
        field(R.id.signup_phone).setText("555");
        field(R.id.signup_invite_token).setText("inv");
        // ui_hint names the field that receives the server's message, here the phone field.
        answer("/v2/signup", "{\"success\":false,\"message\":\"Bad phone\",\"ui_hint\":\"signup_phone\"}");
        click(R.id.signup_button);
        JSONObject body = body(next("/v2/signup"));
        assertEquals("newdriver", body.getString("username"));
        assertEquals("555", body.getString("phone"));
        assertEquals("inv", body.getString("invite_token"));
        assertEquals("device-1", body.getString("device_id"));
        waitFor(() -> field(R.id.signup_phone).getError() != null);
        assertEquals("Bad phone", field(R.id.signup_phone).getError().toString());
        assertNull(field(R.id.signup_username).getError());

        // With no message and no hint, a fixed fallback text goes to the username field, and the
        // phone error from the last attempt is cleared.
        answer("/v2/signup", "{\"success\":false}");
        click(R.id.signup_button);
        waitFor(() -> field(R.id.signup_username).getError() != null);
        assertEquals("Sorry, registration could not be completed", field(R.id.signup_username).getError().toString());
        assertNull(field(R.id.signup_phone).getError());

        // A successful signup logs in the same way login does, storing the returned token t2.
        answer("/v2/signup", "{\"success\":true,\"token\":\"t2\"}");
        click(R.id.signup_button);
        waitFor(login::isFinishing);
        assertEquals("newdriver", session.getLoginUsername());
        assertEquals("t2", session.getLoginToken());
    }

    @Test
    public void formsToggleAndEulaOpensBrowser() throws Exception {
        // The phone number the telephony service reports is prefilled into the signup phone field.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234");
        start();
        // With no earlier login, the signup form is shown first.
        assertEquals(View.VISIBLE, shown(R.id.signup_form));
        assertEquals(View.GONE, shown(R.id.login_form));
        assertEquals("5551234", field(R.id.signup_phone).getText().toString());
        click(R.id.signup_toggle);
        assertEquals(View.GONE, shown(R.id.signup_form));
        assertEquals(View.VISIBLE, shown(R.id.login_form));
        // Text typed while the signup form is hidden is kept when the form is toggled back.
        field(R.id.signup_phone).setText("777");
        click(R.id.login_toggle);
        assertEquals(View.VISIBLE, shown(R.id.signup_form));
        assertEquals(View.GONE, shown(R.id.login_form));
        assertEquals("777", field(R.id.signup_phone).getText().toString());

        click(R.id.signup_eula_link);
        // The licence link opens a browser view on an https address.
        Intent eula = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals("https", eula.getData().getScheme());

        // Any nonzero last login time makes a new screen open on the login form instead.
        session.setLastLoginTimestamp(1);
        start();
        assertEquals(View.VISIBLE, shown(R.id.login_form));
        assertEquals(View.GONE, shown(R.id.signup_form));
    }
}
