// Stand-in for the map SDK's routing callbacks: exactly the methods the route manager implements.
package com.skobbler.ngx.routing;

public interface SKRouteListener {

    enum SKRoutingErrorCode { INVALID_POINTS }

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer);
    void onRouteCalculationCompleted(SKRouteInfo routeInfo);
    void onAllRoutesCompleted();
    void onOnlineRouteComputationHanging(int hangTime);
    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);
}
