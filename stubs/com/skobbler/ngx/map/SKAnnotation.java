// Stand-in for the map SDK's annotation (a marker on the map): keeps what it is given.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {
    private int uniqueID;
    private SKCoordinate location;
    private int annotationType;
    private int minimumZoomLevel;
    private SKAnnotationView annotationView;

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() { return uniqueID; }
    public void setUniqueID(int uniqueID) { this.uniqueID = uniqueID; }
    public SKCoordinate getLocation() { return location; }
    public void setLocation(SKCoordinate location) { this.location = location; }
    public int getAnnotationType() { return annotationType; }
    public void setAnnotationType(int annotationType) { this.annotationType = annotationType; }
    public int getMininumZoomLevel() { return minimumZoomLevel; }
    public void setMininumZoomLevel(int minimumZoomLevel) { this.minimumZoomLevel = minimumZoomLevel; }
    public SKAnnotationView getAnnotationView() { return annotationView; }
    public void setAnnotationView(SKAnnotationView annotationView) { this.annotationView = annotationView; }
}
