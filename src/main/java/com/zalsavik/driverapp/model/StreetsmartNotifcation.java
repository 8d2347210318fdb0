/*
 * Holds one notification parsed from JSON, with the title and message read from a nested object.
 */
package com.zalsavik.driverapp.model;

import org.json.JSONObject;

public class StreetsmartNotifcation {
    public Integer id;
    public String timestamp;
    public boolean is_read;
    public String title;
    public String message;
    public boolean isDayFirst;

    /**
     * A missing id gives 0 and a missing is_read gives false. Without a nested message object,
     * title and message stay null. isDayFirst is not set here and stays false.
     */
    public static StreetsmartNotifcation fromJSONObejct(JSONObject json) {
        StreetsmartNotifcation notif = new StreetsmartNotifcation();

        notif.id = json.optInt("id");
        notif.timestamp = json.optString("timestamp");
        notif.is_read = json.optBoolean("is_read");
        JSONObject messageJson = json.optJSONObject("message");
        if (messageJson != null) {
            notif.title = messageJson.optString("title");
            notif.message = messageJson.optString("message");
        }
        return notif;
    }



}
