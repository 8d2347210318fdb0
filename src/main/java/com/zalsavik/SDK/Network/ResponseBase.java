package com.zalsavik.SDK.Network;

import org.json.JSONObject;

/**
 * ResponseBase is class that is used to describe the incoming HTTP response and extends the {@link JSONMessageBase} class.
 * 
 *
 */
public class ResponseBase extends JSONMessageBase {
	
	/** Whether the request was successful */
	private boolean _success;
	
	/** Holds the HTTP status code */
	private int _httpStatusCode;
	
	/** Message returned if the request was not successful. */
	private String _message;
	
	/** Initializes a new instance of the {@link ResponseBase} class.
	 * @param rawRequest {@link JSONObject} the request payload if any
	 */
	public ResponseBase(JSONObject rawRequest) {
		super(rawRequest);
	}
	
	/** Initializes a new instance of the {@link ResponseBase} class.
	 * @param success indicating whether the request was successful
	 * @param message {@link String} with the message or error message
	 */
	public ResponseBase(boolean success, String message) {
		// Uses an empty object so toJSONObject is never null here. The status code stays 0.
		this(new JSONObject());
		_success = success;
		_message = message;
	}
	
	/** Initializes a new instance of the {@link ResponseBase} class.
	 * @param success indicating whether the request was successful
	 * @param statusCode HTTP response status code
	 * @param rawResponse response body
	 */
	public ResponseBase(boolean success, int statusCode, JSONObject rawResponse) {
		// The message stays null on this path. The body may be null if the caller passes null.
		this(rawResponse);
		_success = success;
		_httpStatusCode = statusCode;
	}
	
	/** Returns the HTTP response code */
	public int getHttpStatusCode()
    {
        // 0 unless the status-code constructor was used.
        return _httpStatusCode;
    }

    /** Returns whether the request was successful */
	public boolean getSuccess() {
		return _success;
	}
	
	/** Returns message or error message if there's any */
	public String getMessage() {
		return _message;
	}
}
