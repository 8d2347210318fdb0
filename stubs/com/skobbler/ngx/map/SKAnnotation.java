// Stand-in for the map SDK's annotation (a marker on the map): keeps its identifier and location;
// type, zoom level and view are accepted and ignored.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {
    private int uniqueID;
    private SKCoordinate location;

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() { return uniqueID; }
    public void setUniqueID(int uniqueID) { this.uniqueID = uniqueID; }
    public SKCoordinate getLocation() { return location; }
    public void setLocation(SKCoordinate location) { this.location = location; }
    public void setAnnotationType(int annotationType) { }
    public void setMininumZoomLevel(int minimumZoomLevel) { }
    public void setAnnotationView(SKAnnotationView annotationView) { }
}
