// Stand-in for the map SDK's map settings: stores every setting the app makes so it can be read
// back; nothing is rendered.
package com.skobbler.ngx.map;

public class SKMapSettings {

    public enum SKHeadingMode { ROTATING_MAP }

    public enum SKMapDisplayMode { MODE_2D, MODE_3D }

    /** Camera settings: only the vertical centre of the view is kept. */
    public static class SKCameraSettings {
        private float center;

        public void setCenter(float center) { this.center = center; }
        public float getCenter() { return center; }
    }

    private final SKCameraSettings cameraSettings = new SKCameraSettings();
    private SKMapViewStyle mapStyle = new SKMapViewStyle("", "defaultstyle.json");
    private SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
    private SKMapSurfaceView.SKOrientationIndicatorType orientationIndicatorType;
    private boolean followPositions;
    private boolean mapRotationEnabled = true;
    private boolean mapZoomingEnabled = true;
    private boolean mapPanningEnabled = true;
    private boolean zoomWithAnchorEnabled;
    private boolean inertiaRotatingEnabled = true;
    private boolean inertiaZoomingEnabled = true;
    private boolean inertiaPanningEnabled = true;
    private float zoomMin = 0;
    private float zoomMax = 19;

    public SKCameraSettings getCameraSettings() { return cameraSettings; }
    public SKMapViewStyle getMapStyle() { return mapStyle; }
    public void setMapStyle(SKMapViewStyle mapStyle) { this.mapStyle = mapStyle; }
    public SKMapDisplayMode getMapDisplayMode() { return mapDisplayMode; }
    public void setMapDisplayMode(SKMapDisplayMode mode) { this.mapDisplayMode = mode; }
    public SKMapSurfaceView.SKOrientationIndicatorType getOrientationIndicatorType() { return orientationIndicatorType; }
    public void setOrientationIndicatorType(SKMapSurfaceView.SKOrientationIndicatorType type) { this.orientationIndicatorType = type; }
    public boolean isFollowPositions() { return followPositions; }
    public void setFollowPositions(boolean followPositions) { this.followPositions = followPositions; }
    public boolean isMapRotationEnabled() { return mapRotationEnabled; }
    public void setMapRotationEnabled(boolean enabled) { this.mapRotationEnabled = enabled; }
    public boolean isMapZoomingEnabled() { return mapZoomingEnabled; }
    public void setMapZoomingEnabled(boolean enabled) { this.mapZoomingEnabled = enabled; }
    public boolean isMapPanningEnabled() { return mapPanningEnabled; }
    public void setMapPanningEnabled(boolean enabled) { this.mapPanningEnabled = enabled; }
    public boolean isZoomWithAnchorEnabled() { return zoomWithAnchorEnabled; }
    public void setZoomWithAnchorEnabled(boolean enabled) { this.zoomWithAnchorEnabled = enabled; }
    public boolean isInertiaRotatingEnabled() { return inertiaRotatingEnabled; }
    public void setInertiaRotatingEnabled(boolean enabled) { this.inertiaRotatingEnabled = enabled; }
    public boolean isInertiaZoomingEnabled() { return inertiaZoomingEnabled; }
    public void setInertiaZoomingEnabled(boolean enabled) { this.inertiaZoomingEnabled = enabled; }
    public boolean isInertiaPanningEnabled() { return inertiaPanningEnabled; }
    public void setInertiaPanningEnabled(boolean enabled) { this.inertiaPanningEnabled = enabled; }
    public float getZoomMin() { return zoomMin; }
    public float getZoomMax() { return zoomMax; }

    public void setZoomLimits(float zoomMin, float zoomMax) {
        this.zoomMin = zoomMin;
        this.zoomMax = zoomMax;
    }
}
