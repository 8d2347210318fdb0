/*
 * A plain record of mutable public fields with no methods and no locking, so its users must keep
 * the fields consistent themselves. A new instance starts with meter BUSY, every flag false and
 * every timestamp 0.
 */
package com.zalsavik.driverapp.model;

import android.content.pm.PackageInfo;

import com.skobbler.ngx.positioner.SKPosition;
import com.zalsavik.SDK.Model.MeterState;

import org.json.JSONObject;

/**
 * The session's changing state: meter, position, navigation and route bookkeeping. Timestamps are
 * epoch milliseconds; the Long ones are null while there is no such route.
 */
public class StreetsmartSessionState {
    public MeterState meterState = MeterState.BUSY;
    public boolean isNavigating = false;
    public boolean isListeningToLocation = false;
    public boolean isInitialPositionSet = false;
    public boolean isTestUser = false;
    public String token;
    public PackageInfo packageInfo;
    public long sessionStartTimestamp = 0;

    public SKPosition currentPosition;
    public long currentPositionTimestamp = 0;
    public Double lastHeading;
    public long lastHeadingTimestamp = 0;
    public long lastReportNewGPSPositionTimestamp = 0;
    public long lastCabPositionEntryTimestamp = 0;

    /**
     * The requested route and the current route each pair a timestamp with the answer it belongs
     * to; currentRouteDistanceToEnd starts at -1 until a distance is stored.
     */
    public Long requestedRouteTimestamp;
    public JSONObject requestedRouteResponse;
    public Long currentRouteTimestamp;
    public JSONObject currentRouteResponse;
    public long currentRouteDistanceToEnd = -1;
}
