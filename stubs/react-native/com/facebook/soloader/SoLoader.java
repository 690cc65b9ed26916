/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    /** There are no native libraries to load on the JVM. */
    public static void init(Context context, ExternalSoMapping mapping) {
    }
}
