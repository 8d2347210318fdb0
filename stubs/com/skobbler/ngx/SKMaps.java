// Stand-in for the map SDK's entry point: "initializing" only prepares a resources folder in the
// app's files dir and reports success; no engine is loaded.
package com.skobbler.ngx;

import android.app.Application;

import java.io.File;

public class SKMaps {

    public enum SKDistanceUnitType {
        DISTANCE_UNIT_KILOMETER_METERS, DISTANCE_UNIT_MILES_FEET, DISTANCE_UNIT_MILES_YARDS
    }

    /** Settings the app reads back after initialization. */
    public static class SKMapsInitSettings {
        private String mapResourcesPath;

        public String getMapResourcesPath() { return mapResourcesPath; }
    }

    private static final SKMaps INSTANCE = new SKMaps();

    private final SKMapsInitSettings initSettings = new SKMapsInitSettings();
    private boolean initialized;

    public static SKMaps getInstance() { return INSTANCE; }

    public boolean isSKMapsInitialized() { return initialized; }

    public SKMapsInitSettings getMapInitSettings() { return initSettings; }

    /** Creates files/SKMaps/ (path kept with a trailing "/") and reports the outcome. */
    public void initializeSKMaps(Application application, SKMapsInitializationListener listener) {
        File dir = new File(application.getFilesDir(), "SKMaps");
        boolean ok = dir.isDirectory() || dir.mkdirs();
        if (ok) {
            initSettings.mapResourcesPath = dir.getAbsolutePath() + "/";
            initialized = true;
        }
        if (listener != null) {
            listener.onLibraryInitialized(ok);
        }
    }
}
