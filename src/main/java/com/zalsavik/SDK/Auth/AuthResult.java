/*
 * Holds the outcome of an auth call, either read from the server's JSON reply or built locally by
 * AuthClient to report a failure.
 */
package com.zalsavik.SDK.Auth;

import org.json.JSONObject;

public class AuthResult {
    public boolean success;
    public String message;
    public String token;
    public boolean isTest;
    public String postLoginUrl;
    public JSONObject client_configuration;
    public String uiHint;


    public AuthResult(JSONObject res){
        success = res.optBoolean("success", false);
        message = res.optString("message", null);
        token = res.optString("token", null);
        isTest = res.optBoolean("is_test",false);
        postLoginUrl =res.optString("post_login_url", null);
        uiHint =res.optString("ui_hint", null);
        client_configuration = res.optJSONObject("client_configuration");
    }

    /**
     * A local failure result leaves token, postLoginUrl, uiHint and client_configuration null and
     * isTest false.
     */
    public AuthResult(boolean success, String message){
        this.success = success;
        this.message=message;
    }
}
