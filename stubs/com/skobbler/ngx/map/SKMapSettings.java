// Stand-in for the map SDK's map settings: keeps the settings that are read back (style, display
// mode, following positions) and accepts the others; nothing is rendered.
package com.skobbler.ngx.map;

public class SKMapSettings {

    public enum SKHeadingMode { ROTATING_MAP }

    public enum SKMapDisplayMode { MODE_2D, MODE_3D }

    /** Camera settings: nothing is rendered, so the centre is accepted and ignored. */
    public static class SKCameraSettings {
        public void setCenter(float center) { }
    }

    private final SKCameraSettings cameraSettings = new SKCameraSettings();
    private SKMapViewStyle mapStyle = new SKMapViewStyle("", "defaultstyle.json");
    private SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
    private boolean followPositions;

    public SKCameraSettings getCameraSettings() { return cameraSettings; }
    public SKMapViewStyle getMapStyle() { return mapStyle; }
    public void setMapStyle(SKMapViewStyle mapStyle) { this.mapStyle = mapStyle; }
    public SKMapDisplayMode getMapDisplayMode() { return mapDisplayMode; }
    public void setMapDisplayMode(SKMapDisplayMode mode) { this.mapDisplayMode = mode; }
    public void setOrientationIndicatorType(SKMapSurfaceView.SKOrientationIndicatorType type) { }
    public boolean isFollowPositions() { return followPositions; }
    public void setFollowPositions(boolean followPositions) { this.followPositions = followPositions; }
    public void setMapRotationEnabled(boolean enabled) { }
    public void setMapZoomingEnabled(boolean enabled) { }
    public void setMapPanningEnabled(boolean enabled) { }
    public void setZoomWithAnchorEnabled(boolean enabled) { }
    public void setInertiaRotatingEnabled(boolean enabled) { }
    public void setInertiaZoomingEnabled(boolean enabled) { }
    public void setInertiaPanningEnabled(boolean enabled) { }
    public void setZoomLimits(float zoomMin, float zoomMax) { }
}
