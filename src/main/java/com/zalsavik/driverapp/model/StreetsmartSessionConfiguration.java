/*
 * Holds the session's settings as public fields that start at working defaults. fromJSONObejct
 * builds a fresh instance, overwrites each field that the server's object names, leaves the rest
 * untouched, and copies the two buffering keys into the private JSON object. getJSON writes the
 * server address and token into that same object and returns it, so one object carries both the
 * buffering keys and the current server settings.
 */
package com.zalsavik.driverapp.model;

import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.util.SKLogging;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The session's settings, with working defaults; the server may replace any of them through the
 * client_configuration of a login, signup or device registration answer.
 */
public class StreetsmartSessionConfiguration {
    static final String TAG = "StreetsmartSessionConfiguration";

    // The backend replacement of stubs/server listens on these ports of this machine.
    public String prodServerUrl = "http://localhost:8080";
    public String stagingServerUrl = "http://localhost:8081";
    /**
     * Copied from prodServerUrl when the object is built; changing prodServerUrl later doesn't
     * move it.
     */
    public String serverUrl = prodServerUrl;
    public String streetsmartApiToken = "driverapp-dev-token";

    public SKMaps.SKDistanceUnitType distanceUnit = SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET;

    /**
     * Intervals and timeouts are in milliseconds, except bgLayersReqIntervalSec, which is in
     * seconds.
     */
    public long CALC_SMART_ROUTE_INTERVAL_MS = 30000;
    public long POSITION_UPDATE_TIMEOUT_MS = 10000;
    public long logPositionsIntervalMS = 5000;
    public int bgLayersReqIntervalSec = 30;

    public double accuracyThreshold = 50;
    public double lowSpeedThreshold = 1;
    public double lowSpeedAccuracyThreshold = 20;
    public double routeDistanceThreshold = 100;

    public boolean drawAnnotationsOnRoute = false;
    public boolean isDemoMode = false;
    public boolean mockLocation = false;

    /** Service area as [lat, lon] points. */
    public double[][] serviceAreaPolygon = new double[][] {
            {40.55, -74.10}, {40.92, -74.10}, {40.92, -73.70}, {40.55, -73.70}};

    /** The one object that the SDK clients keep; getJSON refreshes it in place. */
    private final JSONObject json = new JSONObject();

    /**
     * Puts the current server settings into the configuration's JSON object and returns that same
     * object, so SDK clients built from it see later changes.
     */
    public JSONObject getJSON() {
        try {
            // Only these two keys are rewritten; the buffering keys put there by fromJSONObejct
            // stay in the object from call to call.
            json.put("serverUrl", serverUrl);
            json.put("streetsmartApiToken", streetsmartApiToken);
        } catch (Exception ex) {
            SKLogging.writeLog(TAG, "getJSON error:" + ex.getMessage(), 5);
        }
        return json;
    }

    /** Takes each setting that the server sends and keeps the default for the others. */
    public static StreetsmartSessionConfiguration fromJSONObejct(JSONObject conf) {
        // Each setting starts from the new instance's default, which is the fallback when the key
        // is missing or, for the numeric and boolean reads, can't be converted.
        StreetsmartSessionConfiguration c = new StreetsmartSessionConfiguration();
        try {
            c.prodServerUrl = conf.optString("prodServerUrl", c.prodServerUrl);
            c.stagingServerUrl = conf.optString("stagingServerUrl", c.stagingServerUrl);
            // Falls back to prodServerUrl as just read, not to the field default: if only
            // prodServerUrl is given, serverUrl takes that same value.
            c.serverUrl = conf.optString("serverUrl", c.prodServerUrl);
            c.streetsmartApiToken = conf.optString("streetsmartApiToken", c.streetsmartApiToken);
            if (conf.has("distanceUnit"))
                c.distanceUnit = SKMaps.SKDistanceUnitType.valueOf(conf.getString("distanceUnit"));
            c.CALC_SMART_ROUTE_INTERVAL_MS = conf.optLong("CALC_SMART_ROUTE_INTERVAL_MS", c.CALC_SMART_ROUTE_INTERVAL_MS);
            c.POSITION_UPDATE_TIMEOUT_MS = conf.optLong("POSITION_UPDATE_TIMEOUT_MS", c.POSITION_UPDATE_TIMEOUT_MS);
            c.logPositionsIntervalMS = conf.optLong("logPositionsIntervalMS", c.logPositionsIntervalMS);
            c.bgLayersReqIntervalSec = conf.optInt("bgLayersReqIntervalSec", c.bgLayersReqIntervalSec);
            c.accuracyThreshold = conf.optDouble("accuracyThreshold", c.accuracyThreshold);
            c.lowSpeedThreshold = conf.optDouble("lowSpeedThreshold", c.lowSpeedThreshold);
            c.lowSpeedAccuracyThreshold = conf.optDouble("lowSpeedAccuracyThreshold", c.lowSpeedAccuracyThreshold);
            c.routeDistanceThreshold = conf.optDouble("routeDistanceThreshold", c.routeDistanceThreshold);
            c.drawAnnotationsOnRoute = conf.optBoolean("drawAnnotationsOnRoute", c.drawAnnotationsOnRoute);
            c.isDemoMode = conf.optBoolean("isDemoMode", c.isDemoMode);
            c.mockLocation = conf.optBoolean("mockLocation", c.mockLocation);
            JSONArray polygon = conf.optJSONArray("serviceAreaPolygon");
            if (polygon != null) {
                // A polygon sent by the server replaces the default whole; each point is read as
                // [lat, lon] from the first two entries of its array.
                c.serviceAreaPolygon = new double[polygon.length()][];
                for (int i = 0; i < polygon.length(); i++) {
                    JSONArray p = polygon.getJSONArray(i);
                    c.serviceAreaPolygon[i] = new double[] {p.getDouble(0), p.getDouble(1)};
                }
            }
            // Buffering settings go straight to the SDK's factory configuration.
            if (conf.has("useBufferingOnUpdates"))
                c.json.put("useBufferingOnUpdates", conf.getBoolean("useBufferingOnUpdates"));
            // Both buffering keys go into the object that getJSON returns, so anything built from
            // it sees them; when the server sends neither, they stay out of it altogether.
            if (conf.has("maxUpdateQueueSize"))
                c.json.put("maxUpdateQueueSize", conf.getInt("maxUpdateQueueSize"));
        } catch (Exception ex) {
            SKLogging.writeLog(TAG, "fromJSONObejct error:" + ex.getMessage(), 5);
        }
        return c;
    }

    @Override
    public String toString() {
        // Leaves out the token and the production and staging addresses; with no buffering keys,
        // the last part reads false/1 from the fallbacks.
        return "serverUrl=" + serverUrl + ", distanceUnit=" + distanceUnit
                + ", calcSmartRouteIntervalMS=" + CALC_SMART_ROUTE_INTERVAL_MS
                + ", positionUpdateTimeoutMS=" + POSITION_UPDATE_TIMEOUT_MS
                + ", logPositionsIntervalMS=" + logPositionsIntervalMS
                + ", bgLayersReqIntervalSec=" + bgLayersReqIntervalSec
                + ", routeDistanceThreshold=" + routeDistanceThreshold
                + ", drawAnnotationsOnRoute=" + drawAnnotationsOnRoute
                + ", isDemoMode=" + isDemoMode + ", mockLocation=" + mockLocation
                + ", buffering=" + json.optBoolean("useBufferingOnUpdates") + "/" + json.optInt("maxUpdateQueueSize", 1);
    }
}
