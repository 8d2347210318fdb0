// Stand-in for the map SDK's coordinate class: a plain latitude/longitude pair, nothing more.
package com.skobbler.ngx;

public class SKCoordinate {
    private double latitude;
    private double longitude;

    public SKCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    @Override
    public String toString() {
        return "[" + latitude + ", " + longitude + "]";
    }
}
