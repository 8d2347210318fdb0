// Stand-in for the map SDK's positioner: remembers the last reported position and feeds it to the
// navigation stand-in.
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.navigation.SKNavigationManager;

public class SKPositionerManager {
    private static final SKPositionerManager INSTANCE = new SKPositionerManager();

    private SKPosition currentPosition;

    public static SKPositionerManager getInstance() { return INSTANCE; }

    public void reportNewGPSPosition(SKPosition position) {
        currentPosition = position;
        SKNavigationManager.getInstance().onNewPosition(position);
    }

    /** The last position given to reportNewGPSPosition, or null. */
    public SKPosition getCurrentGPSPosition() { return currentPosition; }
}
