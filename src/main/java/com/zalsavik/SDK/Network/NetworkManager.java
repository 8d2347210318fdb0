package com.zalsavik.SDK.Network;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.driverapp.application.StreetsmartSession;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Basic implementation of a network manager using the OK HTTP library to send requests to the Streetsmart backend.
 * 
 *
 */
public class NetworkManager implements INetworkManager {

	private static final String TAG = "streetsmart.NetworkManager";
	
	//The JSON MediaType used for request bodies.
	private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	
	/** Internal {@link ILog} instance to write logs. */
	protected ILog _log = null;

	/** Internal {@link OkHttpClient} instance. */
	protected OkHttpClient _httpClient;

	/** Internal {@link NetworkManagerConfiguration} instance. */
	protected NetworkManagerConfiguration _networkConfig = null;

	/** 
	 * Initializes a new instance of the {@link NetworkManager} class. 
	 * @param log {@link ILog} to use to write log messages.
	 * @param jsConf {@link JSONObject} with the properties to use
	 * */
	public NetworkManager(ILog log, JSONObject jsConf) {
		_log = log;
		_httpClient = new OkHttpClient();
		_networkConfig = new NetworkManagerConfiguration(jsConf);
	}
	
	/** Sends an HTTP POST request.
	 * @param relativeUrl {@link String} with the endpoint to use (relative to the base URL)
	 * @param content {@link JSONObject} that contains the request body if any
	 * @param callback {@link Callback} the callback to use once the request is handled
	 */
	@Override
	public void httpPost(String relativeUrl, JSONObject content, Callback callback) {
		try {
			StringBuilder url = new StringBuilder();
			// Plain concatenation: the paths used start with "/", so serverUrl should not end in
			// one.
			url.append(_networkConfig.get_serverUrl()).append(relativeUrl);

			// Logged at debug level before the request is built.
			_log.writeLog(TAG, "post request to url " + url.toString(), Log.DEBUG);

            // A null content throws here and is handled by the catch below.
            RequestBody body = RequestBody.create(JSON, content.toString());
			//Create the request and associated callback
			Request request = new Request.Builder().url(url.toString())
					.addHeader("X-Api-Key", _networkConfig.get_apiKey())
                    .addHeader("x-device-id", StreetsmartSession.getInstance().getDeviceId())
					.post(body).build();
			// Runs asynchronously: the callback fires later on an OkHttp worker thread, not the
			// caller's thread.
			_httpClient.newCall(request).enqueue(callback);
		} catch (Exception ex) {
			// Any failure while building the URL, body or headers is logged as a warning and handed
			// to the callback's onFailure, on the caller's thread.
			_log.writeLog(TAG," httpPost  error "+ex.getMessage(),Log.WARN);
			callback.onFailure(null, new IOException(ex));
		}
	}


    /**
     * Same as httpPost but without a body. The same rule holds: if building the request fails, it
     * is logged and the callback's onFailure is called.
     */
    @Override
    public void httpGet(String relativeUrl, Callback callback) {
		try {
			StringBuilder url = new StringBuilder();
			url.append(_networkConfig.get_serverUrl()).append(relativeUrl);

			_log.writeLog(TAG, "post request to url " + url.toString(), Log.DEBUG);

			//Create the request and associated callback
			Request request = new Request.Builder().url(url.toString())
					.addHeader("X-Api-Key", _networkConfig.get_apiKey())
                    .addHeader("x-device-id", StreetsmartSession.getInstance().getDeviceId())
					.build();
			_httpClient.newCall(request).enqueue(callback);
		} catch (Exception ex) {
			_log.writeLog(TAG," httpPost  error "+ex.getMessage(),Log.WARN);
			callback.onFailure(null, new IOException(ex));
		}
    }
}
