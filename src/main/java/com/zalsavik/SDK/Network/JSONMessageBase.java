package com.zalsavik.SDK.Network;

import org.json.JSONObject;

/**
 * JSON Message aka the base class the holds a {@link JSONObject}.
 * 
 *
 */
public class JSONMessageBase {

	/** {@link JSONObject} that holds the raw json property set */ 
	JSONObject _jsonObject = null;
	
	/**
	 * Stores the given object as is. It may be null, and toJSONObject then returns null.
	 */
	public JSONMessageBase(JSONObject rawRequest) {
		_jsonObject = rawRequest;
	}
	
	/** Returns the underlying {@link JSONObject}. */
	public JSONObject toJSONObject() { 
		return _jsonObject; 
	}
}
