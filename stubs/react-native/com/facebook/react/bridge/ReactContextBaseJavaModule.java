/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        // A null context comes back as is; React Native's asserts it is set.
        return reactApplicationContext;
    }
}
