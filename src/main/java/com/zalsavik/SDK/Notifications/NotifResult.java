/*
 * Outcome of one notifications call: a success flag, a message, and the notifications parsed from
 * a JSON array.
 */
package com.zalsavik.SDK.Notifications;

import com.zalsavik.driverapp.model.StreetsmartNotifcation;

import java.util.ArrayList;

import org.json.JSONArray;

public class NotifResult{

    public boolean success;
    public String     message;
    public ArrayList<StreetsmartNotifcation> notifcations;
    
    /**
     * A failing element stops the loop but keeps the ones before it, so a bad third of five leaves
     * two; success stays false until the caller sets it.
     */
    public NotifResult(JSONArray res) {
        notifcations=new ArrayList<StreetsmartNotifcation>();
        try{
            for (int i = 0; i < res.length(); i++) {
             notifcations.add(StreetsmartNotifcation.fromJSONObejct(res.getJSONObject(i)));
            }
        }catch(Exception ex){
            
        }
    }
    public NotifResult(boolean success,String msg){
        this.success=success;
        this.message=msg;
    }
}
