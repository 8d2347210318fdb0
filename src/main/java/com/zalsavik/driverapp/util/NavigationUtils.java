/*
 * Stateless static helpers: device checks on the location and connectivity services and settings,
 * and geometry on SK coordinates. isInBoudingArea is the only one that reads session state, namely
 * the service-area polygon of the current configuration.
 */
package com.zalsavik.driverapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;
import com.zalsavik.driverapp.application.StreetsmartSession;

/**
 * Device and geometry helpers used by the session and the map screen.
 */
public class NavigationUtils {

    public static boolean hasGpsModule(Context context) {
        return hasProvider(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean hasNetworkModule(Context context) {
        return hasProvider(context, LocationManager.NETWORK_PROVIDER);
    }

    private static boolean hasProvider(Context context, String provider) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders lists providers whether they are enabled or not, so this tells whether
        // the device has the provider, not whether it is on; a missing service gives false.
        return lm != null && lm.getAllProviders().contains(provider);
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device location mode: 0 off, 1 sensors only, 2 battery saving, 3 high accuracy.
     */
    public static int getLocationMode(Context context) {
        // A missing setting reads as off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }

    /** True when there is no coordinate or it is 0/0. */
    public static boolean isPositionEmpty(SKPosition position) {
        SKCoordinate c = (position == null) ? null : position.getCoordinate();
        // The comparison is exact: only a coordinate of exactly 0, 0 counts as empty, not one near
        // it.
        return c == null || (c.getLatitude() == 0 && c.getLongitude() == 0);
    }

    /** True when the position lies inside the bounding box of the configured service area. */
    public static boolean isInBoudingArea(SKPosition position) {
        double[][] polygon = StreetsmartSession.getInstance().configuration.serviceAreaPolygon;
        // Starts from -Double.MAX_VALUE, not Double.MIN_VALUE; MIN_VALUE is the smallest positive
        // double and would leave the maximum wrong when every longitude is negative.
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        // Only the box is tested. For an L with latitudes 0 to 10 and longitudes 0 to 6, the point
        // at latitude 8, longitude 5 lies in the box and gives true, though it is outside the L.
        // An empty polygon leaves each minimum above its maximum, so every position gives false.
        for (double[] p : polygon) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLon = Math.min(minLon, p[1]);
            maxLon = Math.max(maxLon, p[1]);
        }
        // position and its coordinate must not be null.
        SKCoordinate c = position.getCoordinate();
        return c.getLatitude() >= minLat && c.getLatitude() <= maxLat
                && c.getLongitude() >= minLon && c.getLongitude() <= maxLon;
    }

    /** Distance in metres on the earth's surface. */
    public static double distanceBetweenPoints(SKCoordinate a, SKCoordinate b) {
        // distanceBetween writes the distance into the first entry; a one-entry array leaves out
        // the bearings.
        float[] results = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }

    /** Null when the path is null or the file can't be read as an image. */
    public static Bitmap decodeFileToBitmap(String path) {
        if (path == null)
            return null;
        return BitmapFactory.decodeFile(path);
    }
}
