// Stand-in for the map SDK's calculated-route summary: a route id and its length in metres.
package com.skobbler.ngx.routing;

public class SKRouteInfo {
    private final int routeID;
    private final int distance;

    SKRouteInfo(int routeID, int distance) {
        this.routeID = routeID;
        this.distance = distance;
    }

    public int getRouteID() { return routeID; }

    /** Length in metres. */
    public int getDistance() { return distance; }

    @Override
    public String toString() {
        return "SKRouteInfo[routeID=" + routeID + ", distance=" + distance + "]";
    }
}
