/*
 * Keeps one instance for the process and caches each Typeface by asset path, so repeated requests
 * for a font return the same object.
 */
package com.zalsavik.driverapp.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from the app's assets once and keeps it.
 */
public class FontManager {
    private static FontManager instance = null;

    private final AssetManager assets;
    private final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    private FontManager(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Only the first call's AssetManager is kept; later arguments are ignored.
     */
    public static synchronized FontManager getInstance(AssetManager assets) {
        if (instance == null)
            instance = new FontManager(assets);
        return instance;
    }

    /**
     * Synchronized because the HashMap cache can't be changed safely from two threads at once.
     */
    public synchronized Typeface getFont(String path) {
        Typeface font = fonts.get(path);
        if (font == null) {
            font = Typeface.createFromAsset(assets, path);
            fonts.put(path, font);
        }
        return font;
    }
}
