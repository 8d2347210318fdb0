// Stand-in for the map SDK's navigation callbacks: exactly the methods the session implements.
package com.skobbler.ngx.navigation;

public interface SKNavigationListener {
    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);
    void onSignalNewAdviceWithInstruction(String instruction);
    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean specialSoundFile);
    void onSpeedExceededWithInstruction(String instruction, boolean specialSoundFile);
    void onViaPointReached(int viaPointIndex);
    void onTunnelEvent(boolean isEnteringTunnel);
    void onUpdateNavigationState(SKNavigationState navigationState);
    void onDestinationReached();
    void onVisualAdviceChanged(boolean isVisible, boolean isDisplayed, SKNavigationState navigationState);
    void onReRoutingStarted();
    void onFreeDriveUpdated(String countryCode, String streetName, String secondaryStreetName,
                            SKNavigationState.SKStreetType streetType, double latitude, double longitude);
}
