/*
 * Shared string constants naming message types such as route requests, snapped routes and airport
 * or layer requests.
 */
package com.zalsavik.driverapp.model;

public class EventTypes {
    public static String RouteCalcFailed = "route.failed";
    public static String PositionChanged = "";
    public static String RequestRoute="route.request";
    public static String RouteSnapped = "route.snapped";
    public static String AirportsRequest="airports.request";
    public static String LayersRequest="layers.request";
}
