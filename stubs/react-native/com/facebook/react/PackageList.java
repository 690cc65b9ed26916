/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react;

import java.util.ArrayList;

/** The autolinked packages: this build links none, so the list starts empty. */
public class PackageList {
    public PackageList(ReactNativeHost host) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // Empty, and a new list on each call; React Native's generated list always holds
        // MainReactPackage.
        return new ArrayList<>();
    }
}
