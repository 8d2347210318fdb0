package com.zalsavik.SDK.Network;

import com.squareup.okhttp.Callback;

import org.json.JSONObject;

/**
 * Interface to define the basic functionality of a network manager.
 * 
 *
 */
public interface INetworkManager {
	
	/** Sends an HTTP POST request.
	 * @param relativeUrl {@link String} with the endpoint to use (relative to the base URL)
	 * @param rawRequest {@link JSONObject} that contains the request body if any
	 * @param callback {@link Callback} the callback to use once the request is handled
	 */
	void httpPost(String relativeUrl, JSONObject rawRequest, Callback callback);

	/** Sends an HTTP Get request.
	 * @param relativeUrl {@link String} with the endpoint to use (relative to the base URL)
	 * @param callback {@link Callback} the callback to use once the request is handled
	 */
	void httpGet(String relativeUrl, Callback callback);
}
