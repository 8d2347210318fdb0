package com.zalsavik.SDK.Model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Annotation point read from a JSON array of longitude, latitude, distance to end and value.
 * 
 * 
 */
public class SSMAnnotation {

    /** Annotation latitude */
    private double _latitude = 0.0d;

    /** Annotation longitude */
    private double _longitude = 0.0d;

    /** Annotation value */
    private double _value = 1.0d;
    
    /** Annotation distance to end */
    private double _distance_to_end = 0.0d;

    public SSMAnnotation() {

    }

    /**
     * Array order is longitude, latitude, distance to end, then value. Indexes 2 and 3 are
     * optional and become NaN when absent, which replaces the 1.0 default of value.
     */
    public SSMAnnotation(JSONArray p) {
        // A missing or non-numeric first or second entry is swallowed. Fields set before it keep
        // their values, and the rest stay at their defaults.
        try {
            _longitude = p.getDouble(0);
            _latitude = p.getDouble(1);
            _distance_to_end = p.optDouble(2);
            _value = p.optDouble(3);
        } catch (JSONException ex) {
        }
    }
    
    /** Annotation distance to end */
    public double get_distance_to_end() {
        return _distance_to_end;
    }

    /** Annotation latitude */
    public double get_latitude() {
        return _latitude;
    }

    /** Annotation longitude */
    public double get_longitude() {
        return _longitude;
    }

    /** Annotation value */
    public double get_value() {
        return _value;
    }

}
