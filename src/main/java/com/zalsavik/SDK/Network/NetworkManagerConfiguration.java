/*
 * Reads the API key and base server URL from the configuration JSON; NetworkManager prefixes each
 * relative path with the URL and sends the key in a header.
 */
package com.zalsavik.SDK.Network;

import com.zalsavik.SDK.Configuration.JSONConfigBase;

import org.json.JSONObject;

/**
 * {@link NetworkManager} specific configuration.
 * 
 *
 */
public class NetworkManagerConfiguration extends JSONConfigBase {
	
	public NetworkManagerConfiguration(JSONObject jsConf) {
		super(jsConf);
	}

	public String get_apiKey() {
		return _jsConf.optString("streetsmartApiToken");
	}

	public String get_serverUrl() {
		return _jsConf.optString("serverUrl");
	}
	
}
