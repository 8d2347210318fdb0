// Stand-in for the map SDK's route request settings: routes are straight lines, so the mode and
// the exposed flag are accepted and ignored.
package com.skobbler.ngx.routing;

public class SKRouteSettings {

    public enum SKRouteMode { CAR_SHORTEST }

    public void setRouteMode(SKRouteMode routeMode) { }
    public void setRouteExposed(boolean routeExposed) { }
}
