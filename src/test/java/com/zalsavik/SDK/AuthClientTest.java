/*
 * Drives an AuthClient through its server calls against answers set per path, checking both the
 * request body sent and what the client keeps afterwards. signedUp is the shared start: it leaves
 * a client holding the signup's token, test flag and post-login URL, which the tests then change
 * or expect unchanged.
 */
package com.zalsavik.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalsavik.SDK.Auth.*;
import com.zalsavik.SDK.SmartRoute.SSMClientFactory;
import com.zalsavik.driverapp.model.Logger;

import org.json.JSONObject;
import org.junit.Test;

public class AuthClientTest extends SdkTestBase {

    private AuthClient auth() throws Exception {
        // Built through the factory and cast, so a change in what CreateAuthManager returns fails
        // here.
        return (AuthClient) new SSMClientFactory(new Logger(), prefs(), conf("")).CreateAuthManager();
    }

    private AuthClient signedUp(String name) throws Exception {
        AuthClient auth = auth();
        SignupRequest signup = new SignupRequest();
        signup.username = name;
        signup.password = "pw";
        // The answer's username differs from the one sent; the later check that getUsername
        // returns the sent name shows that the client keeps its own.
        answer("/v2/signup", "{\"success\":true,\"username\":\"other\",\"token\":\"t1\",\"is_test\":true,\"post_login_url\":\"http://x/w\"}");
        auth.signup(signup, collect());
        assertEquals(name, body(next("/v2/signup")).getString("username"));
        // The explicit type argument is needed because result() used in a member access has no
        // target type from which to infer T.
        assertTrue(this.<AuthResult>result().success);
        return auth;
    }

    @Test
    public void signupLoginRegisterLogout() throws Exception {
        AuthClient auth = signedUp("ann");
        assertEquals("ann", auth.getUsername());
        assertEquals("t1", auth.getLoginToken());
        assertTrue(auth.getIsTestUser());
        assertEquals("http://x/w", auth.getPostLoginUrl());

        answer("/v2/login", "{\"success\":true,\"token\":\"t2\"}");
        auth.login(new LoginRequest("bob", "pw2"), collect());
        JSONObject login = body(next("/v2/login"));
        assertEquals("bob", login.getString("username"));
        assertEquals("pw2", login.getString("password"));
        assertTrue(this.<AuthResult>result().success);
        assertEquals("bob", auth.getUsername());
        assertEquals("t2", auth.getLoginToken());

        RegisterDeviceRequset reg = new RegisterDeviceRequset();
        reg.pushToken = "push-1";
        auth.registerPushToken(reg, collect());
        assertEquals("push-1", body(next("/v2/register_device")).getString("push_token"));
        assertTrue(this.<AuthResult>result().success);

        // Logout resets the username to an empty string, but the token and post-login URL to null.
        auth.logout();
        assertEquals("", auth.getUsername());
        assertNull(auth.getLoginToken());
        assertFalse(auth.getIsTestUser());
        assertNull(auth.getPostLoginUrl());
    }

    @Test
    public void failedLoginOrBrokenAnswerKeepsCredentials() throws Exception {
        AuthClient auth = signedUp("ann");
        // A refused login must leave all four values from the signup in place.
        answer("/v2/login", "{\"success\":false,\"message\":\"bad password\"}");
        auth.login(new LoginRequest("bob", "x"), collect());
        AuthResult failed = result();
        assertFalse(failed.success);
        assertEquals("bad password", failed.message);
        assertEquals("ann", auth.getUsername());
        assertEquals("t1", auth.getLoginToken());
        assertTrue(auth.getIsTestUser());
        assertEquals("http://x/w", auth.getPostLoginUrl());

        // A body that isn't JSON gives the generic message rather than an exception.
        answer("/v2/login", "<html>");
        auth.login(new LoginRequest("cy", "x"), collect());
        assertEquals("Oops! Something went wrong", this.<AuthResult>result().message);
        answer("/v2/signup", "{\"success\":false}");
        SignupRequest signup = new SignupRequest();
        signup.username = "dee";
        auth.signup(signup, collect());
        assertFalse(this.<AuthResult>result().success);
        assertEquals("ann", auth.getUsername());

        // With the connection dropped, the result carries the internet message instead.
        disconnect("/v2/register_device");
        auth.registerPushToken(new RegisterDeviceRequset(), collect());
        assertEquals("Please verify you are connected to the internet", this.<AuthResult>result().message);
    }
}
