/*
 * Keeps one process-wide map from string keys to Typeface objects, created on the first
 * getInstance call, so a typeface loaded once can be looked up again by key.
 */
package org.syvarel.hybridx.ui;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    private static TypefaceCache instance = null;

    private Map<String, Typeface> typefaces;

    private TypefaceCache() {
        typefaces = new HashMap<>();
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    public Typeface get(String key) {
        // Unknown keys give null.
        if (this.typefaces.containsKey(key)) {
            return this.typefaces.get(key);
        }
        return null;
    }

    public void put(String key, Typeface value) {
        this.typefaces.put(key, value);
    }

}
