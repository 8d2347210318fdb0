package com.zalsavik.SDK.Network;

import org.json.JSONObject;

/**
 * {@link RequestBase} Base class for all the outgoing requests. <br />
 * Extends the {@link JSONMessageBase} class.
 * 
 *
 */
public class RequestBase extends JSONMessageBase {
	
	/**
	 * Wraps the request body; NetworkManager sends its JSONObject as the body.
	 */
	public RequestBase(JSONObject rawRequest) {
		super(rawRequest);
	}
	
}
