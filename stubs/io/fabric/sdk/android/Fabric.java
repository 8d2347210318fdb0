// Stand-in for the crash-reporting framework's entry point: only logs that each kit is on. It
// leaves the default uncaught-exception handler alone and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    /**
     * The context is ignored here, whereas the real Fabric.with starts each kit with it.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (kits != null) {
            for (Kit kit : kits) {
                Log.i("Fabric", "crash reporting is on (stand-in, reports stay local): "
                        + (kit == null ? "null" : kit.getClass().getSimpleName()));
            }
        }
        return INSTANCE;
    }
}
