/*
 * Parses a service-info reply into a version code and a success flag.
 */
package com.zalsavik.driverapp.model;

import com.skobbler.ngx.util.SKLogging;

import org.json.JSONObject;

public class GetServiceInfoResult {
    static final String TAG="GetServiceInfoResult";
    public int promote_app_version_code;
    public boolean success;

    /**
     * success is true only when the text parses as a JSON object. Otherwise the error is logged at
     * level 5 and the returned object has success false and code 0. A missing key also gives 0.
     */
    public static GetServiceInfoResult fromJSONString(String jstring){
        GetServiceInfoResult obj = new GetServiceInfoResult();
        try {
            JSONObject json = new JSONObject(jstring);
            obj.promote_app_version_code = json.optInt("promote_app_version_code");
            obj.success = true;

        }catch (Exception ex ){
            SKLogging.writeLog(TAG,"fromJSONString error:" +ex.getMessage(),5);
        }
        return obj;
    }
}
