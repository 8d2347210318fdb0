/*
 * Builds the JSON body that AuthClient.registerPushToken posts. It pairs the push token with user,
 * phone and device identifiers and the app's client version. The device manufacturer, model and
 * SDK level are read from android.os.Build at construction.
 */
package com.zalsavik.SDK.Auth;

import com.zalsavik.SDK.Network.RequestBase;

import org.json.JSONObject;

public class RegisterDeviceRequset extends RequestBase {
    static final String TAG = "RegisterDeviceRequset";
    public String username;
    public String os;
    public String device_id;
    /**
     * Serialized under the key push_token, not pushToken.
     */
    public String pushToken;
    public String phone;
    public String sim_serial_number;
    public String phone_id;
    public String token;
    public String client_version;
    public String dev_man = android.os.Build.MANUFACTURER;
    public String dev_model = android.os.Build.MODEL;
    public int dev_sdk = android.os.Build.VERSION.SDK_INT;

    public RegisterDeviceRequset(JSONObject rawRequest) {
        super(rawRequest);
    }
    public RegisterDeviceRequset(){
        this(new JSONObject());
    }


    @Override
    public JSONObject toJSONObject() {
        JSONObject postBody = new JSONObject();
        try {
            // Null fields are omitted from the body, since org.json removes a key that is put with
            // a null value.
            postBody.put("username", username);
            postBody.put("os", os);
            postBody.put("push_token", pushToken);
            postBody.put("sim_serial_number", sim_serial_number);
            postBody.put("phone_id", phone_id);
            postBody.put("device_id", device_id);
            postBody.put("phone",phone);
            postBody.put("token",token);
            postBody.put("dev_man", dev_man);
            postBody.put("dev_model", dev_model);
            postBody.put("dev_sdk", dev_sdk);
            postBody.put("client_version", client_version);

        }
        catch (Exception e){
            // Returns null on any exception, without logging it.
            postBody = null;
        }
        return postBody;
    }
}
