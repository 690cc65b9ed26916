/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {
    /** There is no native New Architecture to load on the JVM. */
    public static void load() {
    }
}
