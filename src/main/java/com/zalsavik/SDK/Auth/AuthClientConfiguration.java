/*
 * Holds the fixed relative server paths for the signup, login and device-registration endpoints,
 * which AuthClient passes to httpPost.
 */
package com.zalsavik.SDK.Auth;

public class AuthClientConfiguration {

    //region Paths
    public final String SIGNUP_PATH = "/v2/signup";
    public final String LOGIN_PATH = "/v2/login";
    public final String REGISTER_PUSH_TOKEN_PATH = "/v2/register_device";
    //endregion

    public String get_loginPath() {
        return LOGIN_PATH;
    }

    public String get_signupPath() {
        return SIGNUP_PATH;
    }

    public String get_registerUserPath() {
        return REGISTER_PUSH_TOKEN_PATH;
    }
}
