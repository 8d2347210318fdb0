package com.zalsavik.SDK.SmartRoute;

import com.zalsavik.SDK.Configuration.JSONConfigBase;

import org.json.JSONObject;

public class SSMClientFactoryConfiguration extends JSONConfigBase {

    public SSMClientFactoryConfiguration(JSONObject jsConf) {
        super(jsConf);
    }

    // If true, SDK will buffer update's positions so it can post them all
    // at ones to the server after 'maxUpdateQueueSize' number has been passed.
    // When buffering is enabled, use update()'s overloaded version  to force to post all
    // buffered position to the server
    public boolean get_useBufferingOnUpdates() {
        // Missing key means false, which gives the factory a buffer of size 1.
        return _jsConf.optBoolean("useBufferingOnUpdates", false);
    }

    // The size of the updates queue
    public int get_maxUpdateQueueSize() {
        // Defaults to 1 when the key is missing. For example, with buffering on and a value of 10,
        // the shared buffer is sized to 10.
        return _jsConf.optInt("maxUpdateQueueSize", 1);
    }

}
