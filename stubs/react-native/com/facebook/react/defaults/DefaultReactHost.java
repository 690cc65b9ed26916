/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react.defaults;

import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

public class DefaultReactHost {
    private static ReactHost reactHost;

    /** One host per process, made on first use. */
    public static synchronized ReactHost getDefaultReactHost(Context context, ReactNativeHost reactNativeHost) {
        // Both arguments are ignored; React Native's builds the host from reactNativeHost.
        if (reactHost == null) {
            reactHost = new ReactHost() {
            };
        }
        return reactHost;
    }
}
