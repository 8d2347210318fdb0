// Stand-in for the map SDK's navigation settings: keeps type, mode, distance unit and alignment.
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.SKMaps;

public class SKNavigationSettings {

    public enum SKNavigationType { SIMULATION, REAL }

    public enum SKNavigationMode { CAR }

    private SKNavigationType navigationType = SKNavigationType.REAL;
    private SKNavigationMode navigationMode = SKNavigationMode.CAR;
    private SKMaps.SKDistanceUnitType distanceUnit = SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS;
    private float positionerVerticalAlignment;

    public SKNavigationType getNavigationType() { return navigationType; }
    public void setNavigationType(SKNavigationType type) { this.navigationType = type; }
    public SKNavigationMode getNavigationMode() { return navigationMode; }
    public void setNavigationMode(SKNavigationMode mode) { this.navigationMode = mode; }
    public SKMaps.SKDistanceUnitType getDistanceUnit() { return distanceUnit; }
    public void setDistanceUnit(SKMaps.SKDistanceUnitType unit) { this.distanceUnit = unit; }
    public float getPositionerVerticalAlignment() { return positionerVerticalAlignment; }
    public void setPositionerVerticalAlignment(float alignment) { this.positionerVerticalAlignment = alignment; }
}
