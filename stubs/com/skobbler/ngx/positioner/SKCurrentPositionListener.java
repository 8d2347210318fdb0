// Stand-in for the map SDK's position callback, with the one method the app implements.
package com.skobbler.ngx.positioner;

public interface SKCurrentPositionListener {
    void onCurrentPositionUpdate(SKPosition currentPosition);
}
