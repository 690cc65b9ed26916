/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array handed to JavaScript; keeps what is pushed, in order. */
public class WritableNativeArray {
    /**
     * Held in a Java list here; React Native's array lives in native memory.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    public void pushString(String value) {
        items.add(value);
    }

    public void pushMap(WritableNativeMap map) {
        items.add(map);
    }

    public int size() {
        return items.size();
    }

    public String getString(int index) {
        return (String) items.get(index);
    }

    public WritableNativeMap getMap(int index) {
        return (WritableNativeMap) items.get(index);
    }
}
