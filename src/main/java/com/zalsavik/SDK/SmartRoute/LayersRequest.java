/*
 * Wraps the raw JSON body that SSMClient.layers buffers and posts.
 */
package com.zalsavik.SDK.SmartRoute;

import com.zalsavik.SDK.Network.RequestBase;

import org.json.JSONObject;

public class LayersRequest extends RequestBase {

    public LayersRequest(JSONObject rawRequest) {
        super(rawRequest);
    }
}
