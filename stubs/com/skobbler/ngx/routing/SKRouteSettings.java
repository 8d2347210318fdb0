// Stand-in for the map SDK's route request settings: keeps the mode and the exposed flag.
package com.skobbler.ngx.routing;

public class SKRouteSettings {

    public enum SKRouteMode { CAR_SHORTEST }

    private SKRouteMode routeMode = SKRouteMode.CAR_SHORTEST;
    private boolean routeExposed;

    public void setRouteMode(SKRouteMode routeMode) { this.routeMode = routeMode; }
    public SKRouteMode getRouteMode() { return routeMode; }
    public void setRouteExposed(boolean routeExposed) { this.routeExposed = routeExposed; }
    public boolean isRouteExposed() { return routeExposed; }
}
