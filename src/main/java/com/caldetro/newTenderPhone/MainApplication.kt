/*
 * Starts the app's React Native runtime by configuring its host with the autolinked packages plus
 * the custom SQLite package. The host uses "index" as the JavaScript entry, turns developer
 * support off, and enables the New Architecture and Hermes. onCreate runs the parent setup first,
 * then initializes SoLoader, then loads the New Architecture entry point.
 */
package com.caldetro.newTenderPhone

import android.app.Application
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.load
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader

class MainApplication : TenderPhoneApplication(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): MutableList<ReactPackage> =
            PackageList(this).packages.apply {
              // Registering the package here makes its module reachable from JavaScript next to
              // the autolinked ones.
              add(CustomSQLitePackage()) // ثبت ماژول بومی
            }

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = true
        override val isHermesEnabled: Boolean = true
      }

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // SoLoader must be ready before load(), which depends on native libraries being loadable.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    // Enable the TurboModule system for the New Architecture
    load()
  }
}
