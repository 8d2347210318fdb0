/*
 * Holds the outcome of an airports request, either as a failure with a message or as a success
 * with an HTTP status and a parsed JSON body. Each constructor sets only its own fields.
 */
package com.zalsavik.SDK.SmartRoute;

import org.json.JSONObject;

public class AirportsResponse {

    private JSONObject _rawResponse;
    private boolean _success;
    /**
     * Left at 0 when the error constructor is used, and _rawResponse is then null.
     */
    private int _httpStatusCode;
    private String _message;

    // For request errors
    public AirportsResponse(boolean success, String message) {
        _success = success;
        _message = message;
    }

    // For successful requests
    public AirportsResponse(boolean success, int statusCode, JSONObject rawResponse) {
        _success = success;
        _httpStatusCode = statusCode;
        _rawResponse = rawResponse;
    }

    public JSONObject toJSONObject() {
        return _rawResponse;
    }

    public int getHttpStatusCode() {
        return _httpStatusCode;
    }

    public boolean getSuccess() {
        return _success;
    }

    public String getMessage() {
        return _message;
    }
}
