/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/** A map handed to JavaScript; a later value under the same key replaces the earlier one. */
public class WritableNativeMap {
    /**
     * Held in a Java map here; React Native's map lives in native memory.
     */
    private final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

    public void putString(String key, String value) {
        entries.put(key, value);
    }

    public String getString(String key) {
        return (String) entries.get(key);
    }
}
