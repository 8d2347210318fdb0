// Stand-in for the map SDK's position: a coordinate plus heading, horizontal accuracy and speed.
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.SKCoordinate;

public class SKPosition {
    private final SKCoordinate coordinate;
    private double heading;
    private double horizontalAccuracy;
    private double speed;

    public SKPosition(double latitude, double longitude) {
        this.coordinate = new SKCoordinate(latitude, longitude);
    }

    public SKCoordinate getCoordinate() { return coordinate; }
    public double getHeading() { return heading; }
    public void setHeading(double heading) { this.heading = heading; }
    public double getHorizontalAccuracy() { return horizontalAccuracy; }
    public void setHorizontalAccuracy(double horizontalAccuracy) { this.horizontalAccuracy = horizontalAccuracy; }
    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }

    @Override
    public String toString() {
        return "SKPosition[coordinate=" + coordinate + ", heading=" + heading
                + ", horizontalAccuracy=" + horizontalAccuracy + ", speed=" + speed + "]";
    }
}
