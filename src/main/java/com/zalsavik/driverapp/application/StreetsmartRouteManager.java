/*
 * Polls a smart-route service for a route while the meter is FREE and the car is inside the
 * service area, then has the Skobbler route manager snap the returned path and publishes it to the
 * session. tryCalcSmartRoute starts or stops a self-rescheduling timer, and each tick calls
 * calcSmartRoute unless a request or a Skobbler calculation is still in flight. The server answer
 * flows through onRouteResponse and onCalcSmartRouteCompleted into calculateRouteWithPoints, whose
 * listener callbacks end in onAllRoutesCompleted or onRouteCalculationFailed. Failure branches in
 * those stages call handleRouteCalcFailed, and a RouteLogEntry records each attempt's progress.
 */
package com.zalsavik.driverapp.application;

import android.os.Handler;
import android.util.Log;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.SDK.Model.MeterState;
import com.zalsavik.SDK.Model.SSMAnnotation;
import com.zalsavik.SDK.SSMClientException;
import com.zalsavik.SDK.SmartRoute.RouteResponse;
import com.zalsavik.driverapp.model.EventTypes;
import com.zalsavik.driverapp.model.Logger;
import com.zalsavik.driverapp.model.RouteLogEntry;
import com.zalsavik.driverapp.util.Action;
import com.zalsavik.driverapp.util.NavigationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetsmartRouteManager implements SKRouteListener {

    private static final String TAG = "StreetsmartRouteManager";
    /**
     * Log record for the attempt in progress. It is created in calcSmartRoute and set to null once
     * logged as succeeded or failed, or by onStopNavigation, so the null checks below skip logging
     * for a finished or abandoned attempt.
     */
    private RouteLogEntry currentRouteEntry;
    private ILog _log = null;


    /**
     * Bound to the Looper of the thread that constructs this object, so timer ticks run on that
     * thread.
     */
    private Handler calcSmartRouteHandler = new Handler();
    private Runnable calcSmartRouteRunnable;

    /**
     * isTryingCalcSmartRoute mirrors whether the timer runs; isCalculatingRoute spans from the
     * request until a Skobbler result or failure; isWaitingForSkRoute covers only the Skobbler
     * step; isSkRouteFail lets onAllRoutesCompleted tell a failed snap from a good one.
     */
    private boolean isTryingCalcSmartRoute = false;
    private boolean isCalculatingRoute = false;
    private boolean isWaitingForSkRoute = false;
    private boolean isSkRouteFail = false;

    StreetsmartSession session;

    public StreetsmartRouteManager(StreetsmartSession session) {
        _log = new Logger();
        this.session = session;

        // runs once immediately, then reschedules itself at the configured interval
        calcSmartRouteRunnable = new Runnable() {
            @Override
            public void run() {
                onCalcSmartRouteTimer();

                // The interval is read on every tick, so a configuration change applies from the
                // next post.
                calcSmartRouteHandler.postDelayed(calcSmartRouteRunnable,
                        session.configuration.CALC_SMART_ROUTE_INTERVAL_MS);
            }
        };
    }


    public void tryCalcSmartRoute(boolean trueForStartOrFalseForStop) {
        _log.writeLog(TAG, "tryCalcSmartRoute " + trueForStartOrFalseForStop, Log.DEBUG);
        // Only a change of state acts: starting runs the first tick at once, and a repeated start
        // while already running leaves the schedule alone, which is what handleRouteCalcFailed's
        // retry relies on.
        if (trueForStartOrFalseForStop != isTryingCalcSmartRoute) {
            isTryingCalcSmartRoute = trueForStartOrFalseForStop;

            if (trueForStartOrFalseForStop) {
                calcSmartRouteRunnable.run();
            } else {
                calcSmartRouteHandler.removeCallbacks(calcSmartRouteRunnable);
            }
        }
    }


    private void onCalcSmartRouteTimer() {
        _log.writeLog(TAG, "onCalcSmartRouteTimer isCalculatingRoute:" + isCalculatingRoute
                + ", isWaitingForSkRoute:" + isWaitingForSkRoute, Log.DEBUG);
        // A tick that finds a request or snap still in flight does nothing and waits for the next
        // interval.
        if (!isCalculatingRoute && !isWaitingForSkRoute) {
            calcSmartRoute();
        } else {
            // TODO: if isWaitingForSkRoute takes a long time we could timeout
            _log.writeLog(TAG, "onCalcSmartRouteTimer abort - isCalculatingRoute:" + isCalculatingRoute
                    + ", isWaitingForSkRoute: " + isWaitingForSkRoute, Log.DEBUG);
        }
    }

    /**
     * Clears the in-flight flags without touching the timer, so the next tick may start a fresh
     * request; a late answer for the dropped attempt then finds no log entry.
     */
    public void onStopNavigation() {
        currentRouteEntry = null;
        isCalculatingRoute = false;
        isWaitingForSkRoute = false;
    }


    public boolean getIsCalculatingRoute() {
        return isCalculatingRoute;
    }

    /**
     * Returns before setting any flag when the meter is not FREE or the car is outside the service
     * area, so the timer keeps ticking without effect until both hold.
     */
    private void calcSmartRoute() {
        _log.writeLog(TAG, "calcSmartRoute  - iisa: " + session.getServiceState().isInServiceArea, Log.DEBUG);
        _log.writeLog(TAG, "calcSmartRoute  - state is : " + session.state.meterState.name(), Log.DEBUG);
        if (!session.state.meterState.equals(MeterState.FREE) || !session.getServiceState().isInServiceArea) {
            _log.writeLog(TAG, "calcSmartRoute  - cancel calc route", Log.DEBUG);
            return;
        }

        // A fresh timestamp and a cleared response mark the new attempt; onAllRoutesCompleted
        // copies both into the current-route fields only on success.
        session.state.requestedRouteResponse = null;
        session.state.requestedRouteTimestamp = System.currentTimeMillis();
        _log.writeLog(TAG, "calcSmartRoute route: " + session.state.requestedRouteTimestamp, Log.DEBUG);
        isCalculatingRoute = true;
        isSkRouteFail = false; // reset this with a new route requested

        // Without a start position no request is sent: the attempt is logged as an app event, the
        // flag and timestamp are reset, and the next tick tries again without stopping navigation.
        if (session.state.currentPosition == null) {
            _log.writeLog(TAG, " calcSmartRoute error no route start point", Log.WARN);
            session.logAppEvent("route.fail", "route", String.valueOf(session.state.requestedRouteTimestamp), "reason", "currentPosNotAvailable");
            isCalculatingRoute = false;
            session.state.requestedRouteTimestamp = null;
            return;
        }

        currentRouteEntry = new RouteLogEntry(session.getUsername(), session.state.requestedRouteTimestamp, session.state, session.getServiceState());
        currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.ALGO_START.name());

        // The answer arrives through onRouteResponse; if the client throws SSMClientException only
        // the flag is reset, and the next tick overwrites the log entry and timestamp.
        try {
            session._ssmClientFactory.CreateSmartRouteClient()
                    .route(session.CreateRouteRequest(), new Action<RouteResponse>() {
                @Override
                public void onCompleted(RouteResponse result) {
                    onRouteResponse(result);
                }
            });
        } catch (SSMClientException e) {
            _log.writeLog(TAG, "calcSmartRoute error " + e.getMessage(), Log.WARN);
            isCalculatingRoute = false;
        }

    }

    private void onRouteResponse(RouteResponse response) {
        if (response != null) {
            if (response.getSuccess())
                onSuccessRouteResponse(response);
            else
                onFailureRouteResponse(response);
        }
    }

    /**
     * With no log entry, for example after onStopNavigation, the failure is dropped; otherwise it
     * is recorded and passed to handleRouteCalcFailed.
     */
    public void onFailureRouteResponse(RouteResponse response) {
        if (currentRouteEntry == null)
            return;
        currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.FAILED_ALGO_HTTP_REQ.name());
        currentRouteEntry.setRes_timestamp(System.currentTimeMillis());
        currentRouteEntry.setRes_error(response.getMessage());
        handleRouteCalcFailed("httpPost.onFailure", new SSMClientException(response.getMessage()));
    }

    /**
     * Converts the answer to JSON, records it and continues to onCalcSmartRouteCompleted with the
     * position current at that moment; any exception that escapes is stored on the entry and
     * treated as a failed calculation.
     */
    public void onSuccessRouteResponse(RouteResponse response) {
        try {
            JSONObject body = response.toJSONObject();
            if (body != null)
                _log.writeLog(TAG, "calcSmartRoute httpPost response body:" + body, Log.DEBUG);

            // If the meter left FREE while the request was out, the answer is discarded.
            if (!session.state.meterState.equals(MeterState.FREE)) {
                _log.writeLog(TAG, "calcSmartRoute.onResponse abort - state not FREE: "
                        + session.state.meterState.name(), Log.DEBUG);
                return;
            }

            if (currentRouteEntry != null) {
                currentRouteEntry.setRes_timestamp(System.currentTimeMillis());
                currentRouteEntry.setRes_code(response.getHttpStatusCode());
                currentRouteEntry.setRes_body(body.toString());
                currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.ALGO_HTTP_RES_RECEIVED.name());
            }

            onCalcSmartRouteCompleted(body, session.state.currentPosition);

        } catch (Exception e) {
            _log.writeLog(TAG, "calcSmartRoute httpPost onResponse error:" + e.getMessage(), Log.WARN);
            if (currentRouteEntry != null) {
                currentRouteEntry.setRes_timestamp(System.currentTimeMillis());
                currentRouteEntry.setRes_error(e.getMessage());
            }
            handleRouteCalcFailed("httpPost.onResponse.catch", e);
        }
    }

    public void onCalcSmartRouteCompleted(JSONObject calcSmartRouteRes, SKPosition routeCalcStartPos) {
        _log.writeLog(TAG, "onCalcSmartRouteCompleted", Log.DEBUG);

        if (!session.state.meterState.equals(MeterState.FREE)) {
            _log.writeLog(TAG, "onCalcSmartRouteCompleted abort - state not FREE: "
                    + session.state.meterState.name(), Log.DEBUG);
            return;
        }

        // A missing routes key and an empty array both fail, but only the empty array also
        // increments emptyRouteReqestsCount.
        JSONArray routes = calcSmartRouteRes.optJSONArray("routes");
        if (routes == null) {
            handleRouteCalcFailed("onCalcSmartRouteCompleted.routesPropEmpty", new Exception());
            return;
        }

        // The turn-by-turn UI is reset before validation, so even a route rejected below has reset
        // it.
        session.turnByTurnUIManager.reset();
        SKRouteSettings route = new SKRouteSettings();
        route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_SHORTEST);
        route.setRouteExposed(true);
        List<SKPosition> pointsList = new ArrayList<>();

        try {
            if (routes.length() == 0) {
                _log.writeLog(TAG, " onCalcSmartRouteCompleted  route.empty", Log.DEBUG);

                if (currentRouteEntry != null) {
                    currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.FAILED_ALGO_NO_ROUTE.name());
                    currentRouteEntry.setRes_code(-1);
                }
                handleRouteCalcFailed("onCalcSmartRouteCompleted.empty", new Exception());
                session.emptyRouteReqestsCount++;
                return;
            }

            // Only the first route is used; each path element is read as index 0 then index 1, in
            // the same order for the start check and the via points.
            JSONObject sroute = routes.getJSONObject(0);
            JSONArray path = sroute.getJSONArray("path");

            if (this.session.configuration.drawAnnotationsOnRoute) {
                JSONArray annotations = sroute.optJSONArray("annotations");
                if (annotations == null) {
                    JSONArray annArr = new JSONArray();
                    // When drawing is on and the server sent no annotations, one is built per path
                    // point as [lon, lat, index], the order SSMAnnotation reads. For example,
                    // [[52.1,13.2],[52.3,13.4]] becomes [[13.2,52.1,0],[13.4,52.3,1]]. This changes
                    // the response that is later stored.
                    for (int i = 0; i < path.length(); i++) {
                        JSONArray annotation = new JSONArray();
                        annotation.put(path.getJSONArray(i).getDouble(1));
                        annotation.put(path.getJSONArray(i).getDouble(0));
                        annotation.put(i);
                        annArr.put(annotation);
                    }
                    sroute.put("annotations", annArr);
                }

                // Display annotations logic
                annotations = sroute.optJSONArray("annotations");
                // Each annotation's index becomes its SKAnnotation id; an element that fails to
                // parse is skipped while the rest are still drawn, and animate runs once after all
                // are added.
                if (annotations != null && annotations.length() > 0) {
                    for (int i = 0; i < annotations.length(); i++) {
                        try {
                            SSMAnnotation ssmAnnotation = new SSMAnnotation(annotations.getJSONArray(i));
                            SKAnnotation skAnnotation = new SKAnnotation(i);
                            skAnnotation.setLocation(new SKCoordinate(ssmAnnotation.get_latitude(), ssmAnnotation.get_longitude()));
                            skAnnotation.setAnnotationType(32);
                            this.session.getMapView().addAnnotation(skAnnotation, SKAnimationSettings.ANIMATION_PULSE_CCP);
                        } catch (JSONException e) {

                        }
                    }
                    this.session.getMapView().animate();
                }
            } else {
                _log.writeLog(TAG, "annotation is null or empty for route", Log.DEBUG);
            }
            // A route needs a start and an end, so a path of zero or one element fails here, after
            // any annotations above were already drawn.
            if (path.length() < 2) {
                if (currentRouteEntry != null) {
                    currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.FAILED_ALGO_ROUTE_TOO_SHORT.name());
                }
                handleRouteCalcFailed("onCalcSmartRouteCompleted.pathToShort", new Exception());
                return;
            }

            JSONArray startLatLong = path.getJSONArray(0);
            SKCoordinate startCoord = new SKCoordinate(startLatLong.getDouble(0), startLatLong.getDouble(1));
            double distanceBetweenRequestedStartPointAndRouteStart = NavigationUtils.distanceBetweenPoints(routeCalcStartPos.getCoordinate(), startCoord);

            if (currentRouteEntry != null) {
                currentRouteEntry.setStart_dist_delta(distanceBetweenRequestedStartPointAndRouteStart);
                currentRouteEntry.setStart_dist_accuracy(routeCalcStartPos.getHorizontalAccuracy());
            }

            // A threshold of zero or less turns the check off; otherwise GPS accuracy widens it:
            // threshold 50 with accuracy 10 lets a start 60 away pass and fails one 65 away, which
            // also counts as an empty request.
            if (this.session.configuration.routeDistanceThreshold > 0 && distanceBetweenRequestedStartPointAndRouteStart > this.session.configuration.routeDistanceThreshold + routeCalcStartPos.getHorizontalAccuracy()) {
                if (currentRouteEntry != null) {
                    currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.FAILED_ALGO_ROUTE_START_TOO_FAR.name());
                }
                session.emptyRouteReqestsCount++;
                handleRouteCalcFailed("onCalcSmartRouteCompleted.routeDistanceThreshold", new Exception("distance to route: " +
                        distanceBetweenRequestedStartPointAndRouteStart));
                return;
            }

            for (int i = 0; i < path.length(); i++) {
                JSONArray viaLatLong = path.getJSONArray(i);

                pointsList.add(new SKPosition(viaLatLong.getDouble(0), viaLatLong.getDouble(1)));
            }

            if (currentRouteEntry != null) {
                currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.SK_REQ_START.name());

                currentRouteEntry.setDist_estimate(sroute.optDouble("dist_estimate"));
                currentRouteEntry.setProbability_for_estimate(sroute.optDouble("probability_for_estimate"));
                currentRouteEntry.setTime_estimate(sroute.optDouble("time_estimate"));
            }

            // The response stays in the requested slot until Skobbler reports success, and
            // isWaitingForSkRoute makes ticks skip until onAllRoutesCompleted or onStopNavigation
            // clears it.
            session.state.requestedRouteResponse = calcSmartRouteRes;
            isWaitingForSkRoute = true;
            isSkRouteFail = false;

            SKRouteManager.getInstance().calculateRouteWithPoints(pointsList, route);

        } catch (Exception e) {
            _log.writeLog(TAG, " onCalcSmartRouteCompleted  error:" + e.getMessage(), Log.WARN);
            if (currentRouteEntry != null) {
                currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.FAILED_EXCEPTION.name());
            }

            handleRouteCalcFailed("onCalcSmartRouteCompleted.exception", e);
        }
    }


    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {

    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        _log.writeLog(TAG, "onRouteCalculationCompleted", Log.DEBUG);
        isSkRouteFail = false;

        ensureRouteCoordsLogged(currentRouteEntry, skRouteInfo);

        if (currentRouteEntry != null) {
            currentRouteEntry.setSnapped_route_distance(skRouteInfo.getDistance());
        }
    }

    @Override
    public void onAllRoutesCompleted() {
        _log.writeLog(TAG, "onAllRoutesCompleted", Log.DEBUG);

        if (!session.state.meterState.equals(MeterState.FREE)) {
            _log.writeLog(TAG, "onAllRoutesCompleted abort - state not FREE: "
                    + session.state.meterState.name(), Log.DEBUG);
            return;
        }

        if (!isSkRouteFail && SKRouteManager.getInstance().getNumberOfCalculatedRoutes() > 0) {
            // Polling stays off until tryCalcSmartRoute(true) runs again, for example from
            // handleRouteCalcFailed.
            tryCalcSmartRoute(false);
            // ok so now really set the latest algo route response into the public state
            session.state.currentRouteResponse = session.state.requestedRouteResponse;
            session.state.currentRouteTimestamp = session.state.requestedRouteTimestamp;
            session.onRouteReady();

            if (currentRouteEntry != null) {
                ensureRouteCoordsLogged(currentRouteEntry, null);
                currentRouteEntry.setReq_state(StreetsmartSession.RouteRequestState.SUCCESS.name());
                currentRouteEntry.setSuccess(true);
                session.logAppEvent(EventTypes.RouteSnapped);
                currentRouteEntry = null;
            }

        }

        session.state.requestedRouteTimestamp = null;
        session.state.requestedRouteResponse = null;
        isCalculatingRoute = false;
        isWaitingForSkRoute = false;
        isSkRouteFail = false;
    }

    /**
     * Stores info and id when given, then fetches and stringifies the route's coordinates only if
     * an id is known and none were stored yet, so passing null later fills them in once.
     */
    private void ensureRouteCoordsLogged(RouteLogEntry entry, SKRouteInfo skRouteInfo) {
        if (entry == null)
            return;
        if (skRouteInfo != null) {
            entry.setSk_route_info(skRouteInfo.toString());
            entry.setSk_route_id(skRouteInfo.getRouteID());
        }
        if (entry.getSk_route_coords() == null && entry.getSk_route_id() != null) {
            List<SKCoordinate> coords = SKRouteManager.getInstance().getCoordinatesForRouteByUniqueId(entry.getSk_route_id());
            if (coords != null) {
                String strCoords = Arrays.toString(coords.toArray());
                entry.setSk_route_coords(strCoords);
            }
        }
    }

    @Override
    public void onOnlineRouteComputationHanging(int hangTime) {
        _log.writeLog(TAG, "onOnlineRouteComputationHanging " + hangTime, Log.DEBUG);
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skRoutingErrorCode) {
        _log.writeLog(TAG, " onRouteCalculationFailed  skRoutingErrorCode:" + skRoutingErrorCode.name(), Log.WARN);
        isSkRouteFail = true;
        if (currentRouteEntry != null) {
            currentRouteEntry.setSk_route_error(skRoutingErrorCode.name());
        }
        handleRouteCalcFailed("onRouteCalculationFailed", new Exception("skRoutingErrorCode: " + skRoutingErrorCode.name()));
    }

    /**
     * Clears requested and current timestamps, logs and drops the entry, and stops navigation; if
     * the meter is FREE polling restarts, and when it is already running that call does nothing
     * and the next tick retries.
     */
    private void handleRouteCalcFailed(String hint, Exception e) {
        _log.writeLog(TAG, "handleRouteCalcFailed stage: " + hint + ", message:"
                + e.getMessage(), Log.WARN);

        session.state.requestedRouteResponse = null;
        session.state.requestedRouteTimestamp = null;
        session.state.currentRouteTimestamp = null;
        if (currentRouteEntry != null) {
            currentRouteEntry.setSuccess(false);
            ensureRouteCoordsLogged(currentRouteEntry, null);
            session.logAppEvent(EventTypes.RouteCalcFailed);
            currentRouteEntry = null;
        }
        isCalculatingRoute = false;
        session.stopNavigation("handleRouteCalcFailed");

        // retry until we have a route
        if (session.state.meterState.equals(MeterState.FREE)) {
            tryCalcSmartRoute(true);
        }
    }
}
