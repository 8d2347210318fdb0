/*
 * Supplies the fixed server paths for the Smart Route calls, and each getter returns its constant
 * unchanged. SSMClient reads the route, update and layers paths.
 */
package com.zalsavik.SDK.SmartRoute;

public class SmartRouteConfiguration {

    public final String ROUTE_PATH = "/v3/route";
    public final String UPDATE_PATH = "/v3/update";
    public final String AIRPORTS_PATH = "/v3/airports";
    public final String LAYERS_PATH = "/v3/layers";

    public SmartRouteConfiguration() {}

    public String get_routePath() {
        return ROUTE_PATH;
    }

    public String get_updatePath() {
        return UPDATE_PATH;
    }

    public String get_airportsPath() { return AIRPORTS_PATH; }

    public String get_LayersPath() { return LAYERS_PATH; }
}
