// Stand-in for the map SDK's annotation animation constants.
package com.skobbler.ngx.map;

public class SKAnimationSettings {
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_PULSE_CCP = 1;
}
