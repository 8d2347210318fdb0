// Stand-in for the map SDK's navigation state: a plain value holder filled by SKNavigationManager.
package com.skobbler.ngx.navigation;

public class SKNavigationState {

    public enum SKStreetType { UNDEFINED }

    double distanceToDestination;
    int currentAdviceDistanceToAdvice;
    int currentAdviceTimeToDestination;
    String currentAdviceVisualAdviceFile;
    String currentAdviceNextStreetName = "";
    String currentAdviceExitNumber;
    int nextAdviceDistanceToAdvice;
    String nextAdviceVisualAdviceFile;
    String nextAdviceNextStreetName;
    boolean lastAdvice;

    /** Metres left along the route. */
    public double getDistanceToDestination() { return distanceToDestination; }
    /** Metres to the next route point. */
    public int getCurrentAdviceDistanceToAdvice() { return currentAdviceDistanceToAdvice; }
    /** Seconds left to the destination. */
    public int getCurrentAdviceTimeToDestination() { return currentAdviceTimeToDestination; }
    public String getCurrentAdviceVisualAdviceFile() { return currentAdviceVisualAdviceFile; }
    public String getCurrentAdviceNextStreetName() { return currentAdviceNextStreetName; }
    public String getCurrentAdviceExitNumber() { return currentAdviceExitNumber; }
    /** Metres from the next route point to the one after it; 0 when there is none. */
    public int getNextAdviceDistanceToAdvice() { return nextAdviceDistanceToAdvice; }
    public String getNextAdviceVisualAdviceFile() { return nextAdviceVisualAdviceFile; }
    public void setNextAdviceVisualAdviceFile(String file) { this.nextAdviceVisualAdviceFile = file; }
    public String getNextAdviceNextStreetName() { return nextAdviceNextStreetName; }
    public void setNextAdviceNextStreetName(String name) { this.nextAdviceNextStreetName = name; }
    public boolean isLastAdvice() { return lastAdvice; }
}
