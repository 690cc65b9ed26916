/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
