/*
 * Posts route, update and layers requests to the server as JSON and passes each result to the
 * caller's callback. Each call first adds its JSON to the positions buffer given at construction,
 * then posts whatever the buffer's flush returns. Route and layers always force that flush, while
 * update forces it only on request. When flush returns null, route and layers report a failure,
 * but update only logs and does not call the callback.
 */
package com.zalsavik.SDK.SmartRoute;

import android.content.SharedPreferences;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.SDK.SSMClientBase;
import com.zalsavik.SDK.SSMClientException;
import com.zalsavik.driverapp.util.Action;

import java.io.IOException;

import org.json.JSONObject;

// Smart Route service client
public class SSMClient extends SSMClientBase implements ISSMClient {

    private static final String TAG = "streetsmart.SSMClient";
    /**
     * Gives the route, update and layers paths that each post goes to.
     */
    private SmartRouteConfiguration _ssmConfig = null;
    /**
     * Given by the caller. Every request's JSON is added here and flushed before the client
     * decides what, if anything, to post.
     */
    private PositionsBuffer _buffer = null;

    /**
     * The base class gets the log, preferences and JSON configuration, and the inherited _log and
     * _networkManager used below come from it.
     */
    public SSMClient(ILog log, SharedPreferences appPref, JSONObject jsConf, PositionsBuffer buffer)
            throws SSMClientException {
        super(log, appPref, jsConf);
        _ssmConfig = new SmartRouteConfiguration();
        _buffer = buffer;
    }

    @Override
    public void route(RouteRequest request, final Action<RouteResponse> callback) {

        // With the flush forced, a route call expects an object to post at once. What gets posted
        // is whatever flush returns, which need not be the request just added.
        JSONObject jsObj = request.toJSONObject();
        // Add to buffer
        _buffer.add(jsObj);
        // Get the 'correct' object to send
        jsObj = _buffer.flush(jsObj, true);

        // Unlike in update, a null here counts as an error, so the caller still receives a failed
        // response.
        if (jsObj == null) {
            _log.writeLog(TAG, "route JSONObject is null", Log.ERROR);
            callback.onCompleted(new RouteResponse(false, "Oops! Something went wrong"));
        } else {

            _networkManager.httpPost(_ssmConfig.get_routePath(), jsObj, new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    // OkHttp calls onFailure for errors at the connection level, such as no
                    // network or a timeout, so the message points the user at connectivity.
                    _log.writeLog(TAG, "route onFailure error:" + e.getMessage(), Log.WARN);
                    callback.onCompleted(
                            new RouteResponse(false, "Please verify you are connected to the internet"));
                }

                @Override
                public void onResponse(Response raw_res) {
                    try {
                        // The body can be read only once. An IOException while reading it falls
                        // through to the catch below.
                        String sRes = raw_res.body().string();
                        if (sRes != null )
                            _log.writeLog(TAG, "route httpPost response body:" + sRes, Log.DEBUG);

                        // A body that is not a JSON object, such as an HTML error page, makes this
                        // throw and ends in the generic failure.
                        JSONObject res = new JSONObject(sRes);
                        // Success is true whenever the body parses, even for a status such as 500,
                        // so callers tell server errors apart through getHttpStatusCode.
                        RouteResponse routeResponse = new RouteResponse(true, raw_res.code(), res);
                        callback.onCompleted(routeResponse);
                    } catch (Exception e) {
                        _log.writeLog(TAG,"route httpPost onResponse error:" + e.getMessage(),
                                Log.WARN);
                        callback.onCompleted(
                                new RouteResponse(false, "Oops! Something went wrong"));
                    }
                }
            });
        }
    }

    @Override
    public void update(UpdateRequest request, Action<UpdateResponse> callback, boolean forcePostToServer) {

        // This follows the same add-then-flush steps as route, but forcePostToServer decides
        // whether the buffer must release what it holds now.
        JSONObject jsObj = request.toJSONObject();
        // Add to buffer
        _buffer.add(jsObj);
        // Get the 'correct' object to send
        jsObj = _buffer.flush(jsObj, forcePostToServer);

        // If null, position is buffered and server won't get a call this at this time
        if (jsObj == null) {
            // The callback is not called for a buffered update, so callers cannot count on a
            // response for every update.
            _log.writeLog(TAG, "update buffered - nothing to send to the server", Log.DEBUG);
        } else {

            // The response is handled as in route: connection failures, unreadable bodies and
            // bodies that are not JSON become failed UpdateResponses, and any parsed body counts
            // as success.
            _networkManager.httpPost(_ssmConfig.get_updatePath(), jsObj, new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    _log.writeLog(TAG, "update onFailure error:" + e.getMessage(), Log.WARN);
                    callback.onCompleted(
                            new UpdateResponse(false, "Please verify you are connected to the internet"));
                }

                @Override
                public void onResponse(Response raw_res) {
                    try {
                        String sRes = raw_res.body().string();
                        if (sRes != null)
                            _log.writeLog(TAG, "update httpPost response body:" + sRes, Log.DEBUG);

                        JSONObject res = new JSONObject(sRes);
                        UpdateResponse updateResponse = new UpdateResponse(true, raw_res.code(), res);

                        callback.onCompleted(updateResponse);
                    } catch (Exception e) {
                        _log.writeLog(TAG,"update httpPost onResponse error:" + e.getMessage(),
                                Log.WARN);
                        callback.onCompleted(
                                new UpdateResponse(false, "Oops! Something went wrong"));
                    }
                }
            });
        }
    }

    // By default update() will use buffering in case is available
    // See SSMClientFactoryConfiguration
    @Override
    public void update(UpdateRequest request, final Action<UpdateResponse> callback) {

        // Passing false lets the buffer keep the position until it chooses to post.
        this.update(request, callback, false);
    }

    @Override
    public void layers (LayersRequest request, final Action<LayersResponse> callback){
        // Layers requests go through the same positions buffer as route and update, with a forced
        // flush.
        JSONObject jsObj = request.toJSONObject();

        // Add to buffer
        _buffer.add(jsObj);
        // Get the 'correct' object to send
        jsObj = _buffer.flush(jsObj, true);

        // As in route, a null from flush reaches the caller as a failed response.
        if (jsObj == null) {
            _log.writeLog(TAG, "airports JSONObject is null", Log.ERROR);
            callback.onCompleted(new LayersResponse(false, "Oops! Something went wrong"));
        } else {

            _networkManager.httpPost(_ssmConfig.get_LayersPath(), jsObj, new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    _log.writeLog(TAG, "layers onFailure error:" + e.getMessage(), Log.WARN);
                    callback.onCompleted(
                            new LayersResponse(false, "Please verify you are connected to the internet"));
                }

                @Override
                public void onResponse(Response raw_res) {
                    try {
                        String sRes = raw_res.body().string();
                        if (sRes != null )
                            _log.writeLog(TAG, "layers httpPost response body:" + sRes, Log.DEBUG);

                        JSONObject res = new JSONObject(sRes);
                        LayersResponse lRes = new LayersResponse(true, raw_res.code(), res);
                        callback.onCompleted(lRes);
                    } catch (Exception e) {
                        _log.writeLog(TAG,"layers httpPost onResponse error:" + e.getMessage(),
                                Log.WARN);
                        callback.onCompleted(
                                new LayersResponse(false, "Oops! Something went wrong"));
                    }
                }
            });
        }

    }


}
