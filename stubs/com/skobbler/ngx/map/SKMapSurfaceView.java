// Stand-in for the map SDK's map view: an empty View that keeps its settings, annotations and
// polygons so the app's calls take effect and can be read back. Draws nothing, so camera moves
// are accepted and ignored.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SKMapSurfaceView extends View {

    public enum SKOrientationIndicatorType { NONE }

    private final SKMapSettings mapSettings = new SKMapSettings();
    private final List<SKAnnotation> annotations = new ArrayList<SKAnnotation>();
    private final List<SKPolygon> polygons = new ArrayList<SKPolygon>();

    public SKMapSurfaceView(Context context) {
        super(context);
    }

    public SKMapSettings getMapSettings() { return mapSettings; }

    /** Adds the annotation; one with the same unique ID is replaced. */
    public void addAnnotation(SKAnnotation annotation, int animationType) {
        for (int i = 0; i < annotations.size(); i++) {
            if (annotations.get(i).getUniqueID() == annotation.getUniqueID()) {
                annotations.set(i, annotation);
                return;
            }
        }
        annotations.add(annotation);
    }

    public void deleteAllAnnotationsAndCustomPOIs() { annotations.clear(); }

    /** Adds the polygon; one with the same identifier is replaced. */
    public void addPolygon(SKPolygon polygon) {
        for (int i = 0; i < polygons.size(); i++) {
            if (polygons.get(i).getIdentifier() == polygon.getIdentifier()) {
                polygons.set(i, polygon);
                return;
            }
        }
        polygons.add(polygon);
    }

    public void clearAllOverlays() { polygons.clear(); }

    public void centerOnCurrentPosition(float zoom, boolean animate, int durationMs) { }

    public void animateToZoomLevel(float zoom) { }

    public List<SKAnnotation> getAnnotations() { return new ArrayList<SKAnnotation>(annotations); }
    public List<SKPolygon> getPolygons() { return new ArrayList<SKPolygon>(polygons); }
}
