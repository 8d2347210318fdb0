// Stand-in for the map SDK's navigation settings: keeps the distance unit; type, mode and
// alignment are accepted and ignored.
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.SKMaps;

public class SKNavigationSettings {

    public enum SKNavigationType { SIMULATION, REAL }

    public enum SKNavigationMode { CAR }

    private SKMaps.SKDistanceUnitType distanceUnit = SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS;

    /**
     * Ignored, so SIMULATION drives nothing here, unlike the real SDK's simulated run along the
     * route.
     */
    public void setNavigationType(SKNavigationType type) { }
    public void setNavigationMode(SKNavigationMode mode) { }
    public SKMaps.SKDistanceUnitType getDistanceUnit() { return distanceUnit; }
    public void setDistanceUnit(SKMaps.SKDistanceUnitType unit) { this.distanceUnit = unit; }
    public void setPositionerVerticalAlignment(float alignment) { }
}
