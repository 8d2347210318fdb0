// Stand-in for the map SDK's turn-by-turn engine. It follows the current route's points: each
// reported position yields a navigation state, passing within ARRIVAL_RADIUS_M of the next point
// moves on to the following one and signals an advice, reaching the last point ends navigation.
// A position farther than OFF_ROUTE_M from the segment being followed reports rerouting once and
// drops the route; the app then calculates a new one.
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteManager;

import java.util.List;
import java.util.Locale;

public class SKNavigationManager {
    static final double ARRIVAL_RADIUS_M = 20;
    static final double OFF_ROUTE_M = 50;
    static final double DEFAULT_SPEED_MPS = 30 / 3.6;
    static final String TURN_FILE = "turn.png";
    static final String DESTINATION_FILE = "destination.png";

    private static final SKNavigationManager INSTANCE = new SKNavigationManager();

    private SKNavigationListener listener;
    private SKNavigationSettings settings = new SKNavigationSettings();
    private boolean navigating;
    private List<SKCoordinate> route;
    private int nextIndex;

    public static SKNavigationManager getInstance() { return INSTANCE; }

    /** Nothing is drawn, so the map view is accepted and ignored. */
    public void setMapView(SKMapSurfaceView mapView) { }

    public void setNavigationListener(SKNavigationListener listener) { this.listener = listener; }

    /** Follows the current route of SKRouteManager; without one, positions are ignored. */
    public void startNavigation(SKNavigationSettings navigationSettings) {
        if (navigationSettings != null) {
            settings = navigationSettings;
        }
        route = SKRouteManager.getInstance().getCurrentRouteCoordinates();
        nextIndex = 1;
        navigating = true;
    }

    public void stopNavigation() {
        navigating = false;
        route = null;
    }

    public boolean isNavigating() { return navigating; }

    /** Called by SKPositionerManager.reportNewGPSPosition for every position. */
    public void onNewPosition(SKPosition position) {
        if (!navigating || route == null || route.size() < 2 || position == null) {
            return;
        }
        SKCoordinate here = position.getCoordinate();
        boolean advanced = false;
        while (nextIndex < route.size()
                && SKRouteManager.distanceBetween(here, route.get(nextIndex)) <= ARRIVAL_RADIUS_M) {
            nextIndex++;
            advanced = true;
        }
        boolean arrived = nextIndex >= route.size();
        if (arrived) {
            stopNavigation();
        }
        SKNavigationListener l = listener;
        if (!arrived && distanceToSegment(here, route.get(nextIndex - 1), route.get(nextIndex)) > OFF_ROUTE_M) {
            route = null;
            if (l != null) {
                l.onReRoutingStarted();
            }
            return;
        }
        SKNavigationState state = buildState(here, position.getSpeed(), arrived);
        if (l == null) {
            return;
        }
        l.onUpdateNavigationState(state);
        if (arrived) {
            l.onSignalNewAdviceWithAudioFiles(new String[] {"you_have_reached_your_destination"}, false);
            l.onDestinationReached();
        } else if (advanced) {
            String[] distance = formatDistance(state.currentAdviceDistanceToAdvice).split(" ");
            String action = state.lastAdvice ? "you_will_reach_your_destination" : "turn";
            l.onSignalNewAdviceWithAudioFiles(new String[] {action, "in", distance[0], unitWord(distance[1])}, false);
        }
    }

    /** Metres from here to the nearest point of segment a-b, on a flat projection around a. */
    static double distanceToSegment(SKCoordinate here, SKCoordinate a, SKCoordinate b) {
        double k = Math.cos(Math.toRadians(a.getLatitude()));
        double bx = (b.getLongitude() - a.getLongitude()) * k, by = b.getLatitude() - a.getLatitude();
        double px = (here.getLongitude() - a.getLongitude()) * k, py = here.getLatitude() - a.getLatitude();
        double length2 = bx * bx + by * by;
        double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / length2));
        return SKRouteManager.distanceBetween(here, new SKCoordinate(a.getLatitude() + t * by, a.getLongitude() + t * bx / k));
    }

    private SKNavigationState buildState(SKCoordinate here, double speed, boolean arrived) {
        List<SKCoordinate> points = arrived ? null : route;
        SKNavigationState state = new SKNavigationState();
        state.lastAdvice = true;
        state.currentAdviceVisualAdviceFile = DESTINATION_FILE;
        if (points != null) {
            int last = points.size() - 1;
            double toNext = SKRouteManager.distanceBetween(here, points.get(nextIndex));
            double remaining = toNext;
            for (int i = nextIndex; i < last; i++) {
                remaining += SKRouteManager.distanceBetween(points.get(i), points.get(i + 1));
            }
            state.distanceToDestination = remaining;
            state.currentAdviceDistanceToAdvice = (int) Math.round(toNext);
            state.currentAdviceTimeToDestination = (int) Math.round(remaining / (speed > 0 ? speed : DEFAULT_SPEED_MPS));
            state.lastAdvice = nextIndex == last;
            if (!state.lastAdvice) {
                state.currentAdviceVisualAdviceFile = TURN_FILE;
                state.nextAdviceDistanceToAdvice = (int) Math.round(
                        SKRouteManager.distanceBetween(points.get(nextIndex), points.get(nextIndex + 1)));
                state.nextAdviceVisualAdviceFile = nextIndex + 1 == last ? DESTINATION_FILE : TURN_FILE;
                state.nextAdviceNextStreetName = "";
            }
        }
        return state;
    }

    /** E.g. "350 m", "1.2 km", "500 ft", "120 yd", "0.5 mi", by the navigation settings' unit. */
    public String formatDistance(int metres) {
        SKMaps.SKDistanceUnitType unit = settings.getDistanceUnit();
        if (unit == SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET) {
            long feet = Math.round(metres * 3.28084);
            return feet < 1000 ? feet + " ft" : miles(metres);
        }
        if (unit == SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_YARDS) {
            long yards = Math.round(metres * 1.09361);
            return yards < 1000 ? yards + " yd" : miles(metres);
        }
        return metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
    }

    private static String miles(int metres) {
        return String.format(Locale.US, "%.1f mi", metres / 1609.344);
    }

    private static String unitWord(String abbreviation) {
        if (abbreviation.equals("km")) return "kilometers";
        if (abbreviation.equals("ft")) return "feet";
        if (abbreviation.equals("yd")) return "yards";
        if (abbreviation.equals("mi")) return "miles";
        return "meters";
    }
}
