/*
 * Holds one event parsed from a JSON object with org.json's lenient opt getters, so missing keys
 * give defaults instead of exceptions.
 */
package com.zalsavik.driverapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {

    public String name;
    public String starttime;
    public String endtime;
    public String venueName;
    public Integer eid;
    public String image;
    public String address;
    public List<Double> location =null;



    /**
     * A missing string key gives an empty string, and a missing eid gives 0. After parsing,
     * location is always a new list: empty when the array is absent, with NaN for any element that
     * is not a number.
     */
    public static Event fromJSONObejct(JSONObject JsonEvent){
        Event event = new Event();
        event.name = JsonEvent.optString("name");
        event.starttime = JsonEvent.optString("starttime");
        event.endtime = JsonEvent.optString("endtime");
        event.venueName = JsonEvent.optString("venue_name");
        event.eid = JsonEvent.optInt("eid");
        event.image = JsonEvent.optString("image");
        event.address = JsonEvent.optString("address");
        JSONArray arr = JsonEvent.optJSONArray("location");
        event.location = new ArrayList<Double>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                event.location.add(arr.optDouble(i));
            }
        }
        return event;
    }
}
