// Stand-in for the map SDK's map event callbacks: exactly the methods the map activity implements.
// The stand-in view only ever calls onSurfaceCreated.
package com.skobbler.ngx.map;

import android.graphics.Bitmap;

public interface SKMapSurfaceListener {
    void onActionPan();
    void onActionZoom();
    void onSurfaceCreated(SKMapViewHolder mapHolder);
    void onMapRegionChanged(SKCoordinateRegion region);
    void onMapRegionChangeStarted(SKCoordinateRegion region);
    void onMapRegionChangeEnded(SKCoordinateRegion region);
    void onDoubleTap(SKScreenPoint point);
    void onSingleTap(SKScreenPoint point);
    void onRotateMap();
    void onLongPress(SKScreenPoint point);
    void onInternetConnectionNeeded();
    void onMapActionDown(SKScreenPoint point);
    void onMapActionUp(SKScreenPoint point);
    void onPOIClusterSelected(SKPOICluster cluster);
    void onMapPOISelected(SKMapPOI poi);
    void onAnnotationSelected(SKAnnotation annotation);
    void onCustomPOISelected(SKMapCustomPOI customPoi);
    void onCompassSelected();
    void onCurrentPositionSelected();
    void onObjectSelected(int objectId);
    void onInternationalisationCalled(int result);
    void onBoundingBoxImageRendered(int id);
    void onGLInitializationError(String message);
    void onScreenshotReady(Bitmap bitmap);
}
