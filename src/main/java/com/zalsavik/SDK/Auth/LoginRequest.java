/*
 * Builds the JSON body that AuthClient.login posts. It holds the user's credentials plus the
 * device manufacturer, model and SDK level, which are captured from android.os.Build when the
 * object is constructed.
 */
package com.zalsavik.SDK.Auth;

import com.skobbler.ngx.util.SKLogging;
import com.zalsavik.SDK.Network.RequestBase;

import org.json.JSONObject;

public class LoginRequest extends RequestBase {
    static final String TAG = "LoginRequest";
    public String username;
    public String password;
    public String token;
    public String dev_man = android.os.Build.MANUFACTURER;
    public String dev_model = android.os.Build.MODEL;
    public int dev_sdk = android.os.Build.VERSION.SDK_INT;

    public LoginRequest(JSONObject rawRequest) {
        super(rawRequest);
    }
    /**
     * The no-argument form hands RequestBase an empty JSONObject.
     */
    public LoginRequest(){
        this(new JSONObject());
    }
    public LoginRequest(String username, String password){
        this();
        this.username=username;
        this.password=password;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject postBody = new JSONObject();

        try {
            // org.json drops a key that is put with a null value, so an unset username, password
            // or token is left out of the body.
            postBody.put("username", username);
            postBody.put("password",password);
            postBody.put("token",token);

            postBody.put("dev_man", dev_man);
            postBody.put("dev_model", dev_model);
            postBody.put("dev_sdk", dev_sdk);

        } catch (Exception e) {
            SKLogging.writeLog(TAG,
                    "signup JSONObject error:" + e.getMessage(),
                    5);
            // Any exception yields null after a log entry at level 5.
            postBody = null;
        }
        return postBody;
    }
}
