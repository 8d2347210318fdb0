/*
 * Takes a snapshot of a session for logging. The constructor copies the user, time, session and
 * meter state, service-area flag, last position, app version and device details into fields read
 * through getters; only username and has_service can be set afterwards. Boxed types let a value
 * stay null when its source is missing, such as the position fields when no position is known.
 * Subclasses add their own fields on top of this snapshot.
 */
package com.zalsavik.driverapp.model;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;
import com.zalsavik.SDK.Model.SSMServiceState;
import com.zalsavik.driverapp.application.StreetsmartApplication;

public class LogEntry {

    private String username ;
    private long timestamp;
    private long session_start;
    private String state;
    private Boolean is_navigating;
    private Long route_start ;
    private Double longitude;
    private Double latitude;
    private Double heading ;
    private Double accuracy;
    private Double speed ;
    private String clientVersion;
    private Boolean has_service;
    private String dev_man;
    private String dev_model;
    private int dev_sdk;

    public String getClientVersion() { return clientVersion; }
    public int getDev_sdk() {return dev_sdk;}
    public String getDev_model() {return dev_model;}
    public String getDev_man() {return dev_man;}
    public String getUsername() { return username; }
    public void setUsername(String val) { this.username = val; }
    public long getTimestamp() { return timestamp; }
    public long getSession_start() { return session_start; }
    public String getState() { return state; }
    public Boolean getIs_navigating() { return is_navigating; }
    public Long getRoute_start() { return route_start; }
    public Double getLatitude() { return latitude; }
    public Double getLongitude() { return longitude; }
    public Double getHeading() { return heading; }
    public Double getAccuracy() { return accuracy; }
    public Double getSpeed() { return speed; }
    public Boolean getHas_service() { return has_service; }
    public void setHas_service(boolean val) { this.has_service = val; }

    /**
     * session and serviceState are both dereferenced, so neither may be null. The meter state is
     * stored as its enum constant's name, not as the enum value.
     */
    public LogEntry ( String username, long timestamp, StreetsmartSessionState session, SSMServiceState serviceState){
        this.username= username;
        this.timestamp = timestamp;
        this.session_start = session.sessionStartTimestamp;
        this.state = session.meterState.name();
        this.is_navigating = session.isNavigating;
        this.route_start=  session.currentRouteTimestamp;
        this.has_service = serviceState.isInServiceArea;
        SKPosition currentPosition = session.currentPosition;
        // With no position, all five position fields stay null. With a position but no coordinate,
        // only longitude and latitude stay null.
        if (null!= currentPosition){
            SKCoordinate coord = currentPosition.getCoordinate();
            if (null != coord){
                longitude = coord.getLongitude();
                latitude = coord.getLatitude();
            }
            heading= currentPosition.getHeading();
            accuracy = currentPosition.getHorizontalAccuracy();
            speed = currentPosition.getSpeed();
        }
        // clientVersion stays null when no package info is available.
        PackageInfo pInfo = StreetsmartApplication.getPackageInfo();
        if (null != pInfo){
            this.clientVersion = pInfo.versionName;
        }
        // The device fields come from the running device's build properties.
        this.dev_man = Build.MANUFACTURER;
        this.dev_model = Build.MODEL;
        this.dev_sdk = Build.VERSION.SDK_INT;
    }
}
