package com.zalsavik.SDK.Notifications;

import com.zalsavik.SDK.Network.RequestBase;

import org.json.JSONObject;

/**
 * Encapsulates a request to the notifications service.
 * 
 *
 */
class NotifRequest extends RequestBase {

	/**
	 * Only passes the body to RequestBase; it adds no fields of its own.
	 */
	public NotifRequest(JSONObject rawRequest) {
		super(rawRequest);
	}
	
}
