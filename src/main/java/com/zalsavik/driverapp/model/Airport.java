/*
 * Holds a lot's name and two status texts, set once in the constructor and only read afterwards;
 * nothing here checks them, so any of them may be null.
 */
package com.zalsavik.driverapp.model;

/**
 * Airport lot row of the layers answer, as AirportAdapter shows it.
 */
public class Airport {
    private String name;
    private String statusString;
    private String statusString2;

    public Airport(String name, String statusString, String statusString2) {
        this.name = name;
        this.statusString = statusString;
        this.statusString2 = statusString2;
    }

    public String getName() { return name; }
    public String getStatusString() { return statusString; }
    public String getStatusString2() { return statusString2; }
}
