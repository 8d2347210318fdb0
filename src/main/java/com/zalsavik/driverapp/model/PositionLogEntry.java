/*
 * Adds a discarded flag to the position log snapshot.
 */
package com.zalsavik.driverapp.model;

import com.zalsavik.SDK.Model.SSMServiceState;

public class PositionLogEntry extends LogEntry {
    /**
     * Boxed, so it stays null until setIs_discarded is called, distinct from true or false.
     */
    private Boolean is_discarded ;

    public Boolean getIs_discarded() { return is_discarded; }
    public void setIs_discarded (Boolean value ) {is_discarded= value; }

    public PositionLogEntry(String username, long timestamp, StreetsmartSessionState session, SSMServiceState serviceState) {
        super(username, timestamp, session, serviceState);
    }
}
