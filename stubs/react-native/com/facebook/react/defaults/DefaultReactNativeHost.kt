/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react.defaults

import android.app.Application
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost protected constructor(application: Application) : ReactNativeHost(application) {
    open val isNewArchEnabled: Boolean = false
    open val isHermesEnabled: Boolean = true
}
