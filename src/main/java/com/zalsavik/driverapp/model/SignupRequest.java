/*
 * Collects signup form and device details and serializes them as a JSON object. The constructor
 * fills the device fields, and the caller sets the rest.
 */
package com.zalsavik.driverapp.model;

import android.os.Build;

import com.skobbler.ngx.util.SKLogging;

import org.json.JSONObject;

public class SignupRequest {
    public String username;
    public String password;
    public String phone;
    public String invite_token;
    public String device_id;
    public String phone_id;
    public String sim_serial_number;
    public String dev_man;
    public String dev_model;
    public int dev_sdk;

    static final String TAG="SignupRequest";

    public SignupRequest(){
        this.dev_man = Build.MANUFACTURER;
        this.dev_model = Build.MODEL;
        this.dev_sdk = Build.VERSION.SDK_INT;
    }

    /**
     * All ten fields are written, and org.json leaves out any that are null. Any exception is
     * logged at level 5 and null is returned, so callers must check for null.
     */
    public JSONObject toJSONObject(){
        JSONObject json =null;
        try {
            json = new JSONObject();
            json.put("username", this.username);
            json.put("password",this.password);
            json.put("phone",this.phone);
            json.put("invite_token",this.invite_token);
            json.put("device_id",this.device_id);
            json.put("sim_serial_number",this.sim_serial_number);
            json.put("phone_id",this.phone_id);
            json.put("dev_man", this.dev_man);
            json.put("dev_model", this.dev_model);
            json.put("dev_sdk", this.dev_sdk);
        }catch (Exception ex){
            SKLogging.writeLog(TAG,"signup JSONObject error:"+ex.getMessage(),5);
            json = null;
        }
        return json;
    }

}
