package com.zalsavik.SDK.Configuration;

import org.json.JSONObject;

/**
 * JSONConfigBase is a base class to support JSON file configuration.
 * 
 *
 */
public class JSONConfigBase {
	
	/** JSON object that holds all configuration properties. */
	protected JSONObject _jsConf = null;
	
	/**
	 * Keeps the given object itself, so later changes to it are seen by subclass getters.
	 */
	public JSONConfigBase(JSONObject jsConf) {
		_jsConf = jsConf;
	}

}
