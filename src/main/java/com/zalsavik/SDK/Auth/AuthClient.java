/*
 * Runs the SDK's account flows. Signup, login and push-token registration each turn their request
 * into JSON and post it through the network manager built by SSMClientBase. The reply is parsed
 * into an AuthResult and handed to the caller's Action callback. Shared preferences hold the
 * session. A successful signup or login writes the username, token, test flag and post-login URL
 * together, logout overwrites them, and the getters read them back. Failures never throw to the
 * caller; they come through the callback as an AuthResult with success false and a user-facing
 * message.
 */
package com.zalsavik.SDK.Auth;

import android.content.SharedPreferences;
import android.util.Log;

import com.skobbler.ngx.util.SKLogging;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.SDK.SSMClientBase;
import com.zalsavik.SDK.SSMClientException;
import com.zalsavik.driverapp.util.Action;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Auth Client
 */
public class AuthClient extends SSMClientBase implements IAuthClient{
    private static final String TAG = "streetsmart.AuthClient";

    /**
     * Preference keys for the stored session; setCredentials writes under them and the getters
     * read the same keys, so renaming one strands values already saved on a device.
     */
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_TOKEN = "token";
    private static final String POST_LOGIN_URL = "post_login_url";
    private static final String PREF_IS_TEST = "isTestUser";

    //region Services
    protected AuthClientConfiguration _authConfig = null;
    //endregion

    public AuthClient(ILog log, SharedPreferences appPrefs, JSONObject jsConf) throws SSMClientException {
        super(log, appPrefs, jsConf);

        _authConfig = new AuthClientConfiguration();

    }


    @Override
    public void signup(final SignupRequest request, final Action<AuthResult> callback) {
        // toJSONObject returns null when building the body throws, so the check below ends the
        // call before any network traffic.
        JSONObject postBody = request.toJSONObject();

        if (postBody == null) {
            _log.writeLog(TAG,
                    "signup JSONObject is null",
                    Log.ERROR);
            // Reported synchronously, before signup returns.
            callback.onCompleted(new AuthResult(false, "Oops! Something went wrong"));
            return;
        }

        // Returns at once; one of the two Callback methods reports the outcome later.
        _networkManager.httpPost(_authConfig.get_signupPath(), postBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                _log.writeLog(TAG,
                        "signup httpGet onFailure error:" + e.getMessage(),
                        Log.WARN);

                // Every transport IOException is shown to the user as a connectivity problem.
                callback.onCompleted(new AuthResult(false, "Please verify you are connected to the internet") );
            }

            @Override
            public void onResponse(Response response) {

                try {
                    // Reading the body can throw IOException; it lands in the catch below, like a
                    // parse error.
                    String body = response.body().string();
                    if (body!=null){
                        // the body carries the auth token, so only its length is logged
                        _log.writeLog(TAG,
                                "signup httpPost response body length:" + body.length(),
                                Log.DEBUG);
                    }
                    // A body that is not a JSON object, such as an HTML error page, throws here
                    // and yields the generic failure. The HTTP status code is not read: only the
                    // body's success key decides the outcome.
                    JSONObject res = new JSONObject(body);
                    AuthResult signupResult = new AuthResult(res);
                    if (signupResult.success){
                        // The stored username is the one the user submitted; the token, test flag
                        // and URL come from the server's reply.
                        setCredentials(request.username, signupResult.token,signupResult.isTest,signupResult.postLoginUrl);
                    }

                    // The parsed result reaches the callback whether or not success is true, so
                    // server messages get through to the caller.
                    callback.onCompleted(signupResult);

                }
                catch (Exception e) {
                    _log.writeLog(TAG,
                            "signup httpPost onResponse error:" + e.getMessage(),
                            Log.WARN);
                    callback.onCompleted(new AuthResult(false, "Oops! Something went wrong") );

                }
            }
        });



    }

    @Override
    public void login(final LoginRequest request, final Action<AuthResult> callback) {
        JSONObject postBody = request.toJSONObject();

        // Same flow as signup: post, parse, store credentials on success, then call back.
        _networkManager.httpPost(_authConfig.get_loginPath(), postBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                _log.writeLog(TAG,
                        "login httpGet onFailure error:" + e.getMessage(),
                        Log.WARN);

                callback.onCompleted(new AuthResult(false, "Please verify you are connected to the internet") );
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String body = response.body().string();
                    if (body!=null){
                        // the body carries the auth token, so only its length is logged
                        _log.writeLog(TAG,
                                "login httpGet response body length:" + body.length(),
                                Log.DEBUG);

                    }
                    JSONObject res = new JSONObject(body);
                    AuthResult loginres = new AuthResult(res);
                    // On success, overwrites all stored credentials with the response values. Keys
                    // missing from the response are stored as null or false.
                    if (loginres.success){
                        setCredentials(request.username, loginres.token,loginres.isTest,loginres.postLoginUrl);
                    }
                    callback.onCompleted(loginres);

                }
                catch (Exception e) {
                    _log.writeLog(TAG,
                            "login httpGet onResponse error:" + e.getMessage(),
                            Log.WARN);
                    callback.onCompleted(new AuthResult(false, "Oops! Something went wrong") );

                }
            }
        });

    }

    @Override
    public void registerPushToken(RegisterDeviceRequset request, final Action<AuthResult> callback) {
        JSONObject postBody = request.toJSONObject();

        // Push registration only passes on the parsed reply; stored credentials are left as they
        // were.
        _networkManager.httpPost(_authConfig.get_registerUserPath(), postBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                _log.writeLog(TAG,
                        "register push httpGet onFailure error:" + e.getMessage(),
                        Log.WARN);

                callback.onCompleted(new AuthResult(false, "Please verify you are connected to the internet") );
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String body = response.body().string();
                    if (body!=null){
                        _log.writeLog(TAG,
                                "registerPushToken httpGet response body:" + body,
                                Log.DEBUG);

                    }
                    JSONObject res = new JSONObject(body);
                    AuthResult loginres = new AuthResult(res);
                    callback.onCompleted(loginres);

                }
                catch (Exception e) {
                    _log.writeLog(TAG,
                            "registerPushToken httpGet onResponse error:" + e.getMessage(),
                            Log.WARN);
                    callback.onCompleted(new AuthResult(false, "Oops! Something went wrong") );

                }
            }
        });

    }

    @Override
    public void logout() {
        _log.writeLog(TAG,
                "logout",
                Log.DEBUG);
        // Clears the session by writing null and false over all four values. Afterwards
        // getUsername returns "", getPostLoginUrl returns null and getIsTestUser returns false.
        setCredentials(null,null,false,null);
    }

    @Override
    public String getUsername() {
        String res = getLoginUsername();
        // Both a missing username and an empty one become "", so callers never get null.
        if (res == null || res.isEmpty()){
            res ="";
        }

        return res;
    }

    @Override
    public boolean getIsTestUser(){
        boolean res = false;
        // The base constructor rejects null preferences, so this check matters only if a subclass
        // resets the field.
        if (_appPrefs != null){
            res = _appPrefs.getBoolean(PREF_IS_TEST,false);
        }

        return res;
    }
    @Override
    public String getPostLoginUrl(){
        String res = null;
        if (_appPrefs != null){
            // Null before any successful login or signup, after logout, or when the reply had no
            // post_login_url.
            res = _appPrefs.getString(POST_LOGIN_URL,null);
        }

        return res;
    }

    //region Private Methods
    private void setCredentials(String username, String token, boolean isTest, String postLoginUrl){
        // Logs through SKLogging at level 3 rather than the injected _log.
        SKLogging.writeLog(TAG, "setCredentials username: "+ username , 3);
        // One editor commits all four keys together, so a partial session is never stored by this
        // method.
        _appPrefs.edit().putString(PREF_USERNAME, username)
                .putString(PREF_TOKEN, token)
                .putBoolean(PREF_IS_TEST,isTest)
                .putString(POST_LOGIN_URL,postLoginUrl)
                .commit();
    }

    public String getLoginUsername(){
        // Raw stored value: null when nobody is logged in, unlike getUsername, which turns that
        // into "".
        return _appPrefs.getString(PREF_USERNAME, null);
    }
    public String getLoginToken(){
        // Null before login or after logout; set only from the token in a successful signup or
        // login reply.
        return _appPrefs.getString(PREF_TOKEN, null);
    }

    //endregion
}
