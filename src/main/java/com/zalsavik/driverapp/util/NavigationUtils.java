package com.zalsavik.driverapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

    private static final double EARTH_RADIUS_M = 6371000;

    public static boolean hasGpsModule(Context context) {
        return hasProvider(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean hasNetworkModule(Context context) {
        return hasProvider(context, LocationManager.NETWORK_PROVIDER);
    }

    private static boolean hasProvider(Context context, String provider) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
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
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }

    /** True when there is no coordinate or it is 0/0. */
    public static boolean isPositionEmpty(SKPosition position) {
        SKCoordinate c = (position == null) ? null : position.getCoordinate();
        return c == null || (c.getLatitude() == 0 && c.getLongitude() == 0);
    }

    /** True when the position lies inside the bounding box of the configured service area. */
    public static boolean isInBoudingArea(SKPosition position) {
        double[][] polygon = StreetsmartSession.getInstance().configuration.serviceAreaPolygon;
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (double[] p : polygon) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLon = Math.min(minLon, p[1]);
            maxLon = Math.max(maxLon, p[1]);
        }
        SKCoordinate c = position.getCoordinate();
        return c.getLatitude() >= minLat && c.getLatitude() <= maxLat
                && c.getLongitude() >= minLon && c.getLongitude() <= maxLon;
    }

    /** Great-circle distance in metres. */
    public static double distanceBetweenPoints(SKCoordinate a, SKCoordinate b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude()))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** Null when the path is null or the file can't be read as an image. */
    public static Bitmap decodeFileToBitmap(String path) {
        if (path == null)
            return null;
        return BitmapFactory.decodeFile(path);
    }
}
