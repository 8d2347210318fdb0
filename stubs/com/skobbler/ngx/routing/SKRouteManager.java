// Stand-in for the map SDK's router: no road network, a "route" is the straight path through the
// given points, its length the sum of great-circle distances. Callbacks run synchronously.
package com.skobbler.ngx.routing;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKRouteManager {
    private static final SKRouteManager INSTANCE = new SKRouteManager();

    private final Map<Integer, List<SKCoordinate>> routes = new LinkedHashMap<Integer, List<SKCoordinate>>();
    private SKRouteListener routeListener;
    private int nextRouteId = 1;
    private int currentRouteId = -1;

    public static SKRouteManager getInstance() { return INSTANCE; }

    public void setRouteListener(SKRouteListener listener) { this.routeListener = listener; }

    /** A new calculation replaces the routes of the previous one. */
    public void calculateRouteWithPoints(List<SKPosition> points, SKRouteSettings settings) {
        routes.clear();
        currentRouteId = -1;
        if (points == null || points.size() < 2) {
            if (routeListener != null) {
                routeListener.onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode.INVALID_POINTS);
                routeListener.onAllRoutesCompleted();
            }
            return;
        }
        List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
        double length = 0;
        for (SKPosition point : points) {
            SKCoordinate c = point.getCoordinate();
            if (!coordinates.isEmpty()) {
                length += distanceBetween(coordinates.get(coordinates.size() - 1), c);
            }
            coordinates.add(c);
        }
        // Each calculation here stores at most one route, whereas the SDK can also compute
        // alternative routes for one request.
        int id = nextRouteId++;
        routes.put(id, coordinates);
        currentRouteId = id;
        if (routeListener != null) {
            routeListener.onRouteCalculationCompleted(new SKRouteInfo(id, (int) Math.round(length)));
            routeListener.onAllRoutesCompleted();
        }
    }

    public int getNumberOfCalculatedRoutes() { return routes.size(); }

    /** The route's points, or null for an unknown (or cleared) id. */
    public List<SKCoordinate> getCoordinatesForRouteByUniqueId(int routeId) {
        List<SKCoordinate> coordinates = routes.get(routeId);
        return coordinates == null ? null : new ArrayList<SKCoordinate>(coordinates);
    }

    /** Points of the current route (the last one calculated and not cleared), or null. */
    public List<SKCoordinate> getCurrentRouteCoordinates() {
        return getCoordinatesForRouteByUniqueId(currentRouteId);
    }

    public void clearCurrentRoute() {
        routes.remove(currentRouteId);
        currentRouteId = -1;
    }

    /** Drops every route but the current one. */
    public void clearRouteAlternatives() {
        List<SKCoordinate> current = routes.get(currentRouteId);
        routes.clear();
        if (current != null) {
            routes.put(currentRouteId, current);
        }
    }

    /** Distance in metres on the earth's surface. */
    public static double distanceBetween(SKCoordinate a, SKCoordinate b) {
        float[] results = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }
}
