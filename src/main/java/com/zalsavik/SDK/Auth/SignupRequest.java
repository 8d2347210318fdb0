/*
 * Builds the JSON body that AuthClient.signup posts. It carries the account details, an invite
 * token and the phone and device identifiers. The device manufacturer, model and SDK level are
 * read from android.os.Build at construction.
 */
package com.zalsavik.SDK.Auth;

import com.skobbler.ngx.util.SKLogging;
import com.zalsavik.SDK.Network.RequestBase;

import org.json.JSONObject;

public class SignupRequest extends RequestBase {
    static final String TAG = "SignupRequest";
    public String username;
    public String phone;
    public String password;
    public String invite_token;
    public String device_id;
    public String sim_serial_number;
    public String phone_id;
    public String dev_man = android.os.Build.MANUFACTURER;
    public String dev_model = android.os.Build.MODEL;
    public int dev_sdk = android.os.Build.VERSION.SDK_INT;


    public SignupRequest(JSONObject rawRequest) {
        super(rawRequest);
    }
    public SignupRequest(){
        this(new JSONObject());
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject postBody = new JSONObject();

        try {
            // Unset fields are left out of the body, because org.json removes a key that is put
            // with null.
            postBody.put("username", username);
            postBody.put("password",password);
            postBody.put("phone", phone);
            postBody.put("invite_token", invite_token);
            postBody.put("device_id", device_id);
            postBody.put("sim_serial_number", sim_serial_number);
            postBody.put("phone_id", phone_id);

            postBody.put("dev_man", dev_man);
            postBody.put("dev_model", dev_model);
            postBody.put("dev_sdk", dev_sdk);
        } catch (Exception e) {
            SKLogging.writeLog(TAG,
                    "signup JSONObject error:" + e.getMessage(),
                    5);
            // A null result makes AuthClient.signup fail locally with a generic message and skip
            // the network call.
            postBody = null;
        }
        return postBody;
    }
}
