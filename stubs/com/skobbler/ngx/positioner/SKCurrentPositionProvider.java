// Stand-in for the map SDK's position provider: registers with Android's LocationManager and hands
// every Location on to the listener as an SKPosition.
package com.skobbler.ngx.positioner;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class SKCurrentPositionProvider implements LocationListener {
    private static final String TAG = "SKCurrentPositionProvider";

    private final Context context;
    private SKCurrentPositionListener listener;

    public SKCurrentPositionProvider(Context context) {
        this.context = context == null || context.getApplicationContext() == null
                ? context : context.getApplicationContext();
    }

    public void setCurrentPositionListener(SKCurrentPositionListener listener) {
        this.listener = listener;
    }

    /** Asks for updates from GPS, network and (third) the passive provider, as requested. */
    public void requestLocationUpdates(boolean gps, boolean network, boolean third) {
        if (context == null) {
            Log.w(TAG, "no context, location updates not requested");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (gps) request(manager, LocationManager.GPS_PROVIDER);
        if (network) request(manager, LocationManager.NETWORK_PROVIDER);
        if (third) request(manager, LocationManager.PASSIVE_PROVIDER);
    }

    private void request(LocationManager manager, String provider) {
        try {
            manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w(TAG, "no permission for " + provider + ": " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "provider " + provider + " unavailable: " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener == null || location == null) {
            return;
        }
        SKPosition position = new SKPosition(location.getLatitude(), location.getLongitude());
        position.setHeading(location.getBearing());
        position.setHorizontalAccuracy(location.getAccuracy());
        position.setSpeed(location.getSpeed());
        listener.onCurrentPositionUpdate(position);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
