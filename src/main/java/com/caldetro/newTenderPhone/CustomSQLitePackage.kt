/*
 * Each createNativeModules call builds a new CustomSQLiteModule with the context it is given and
 * returns it as the only module.
 */
package com.caldetro.newTenderPhone

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Hands CustomSQLiteModule to React Native; it has no views. */
class CustomSQLitePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(CustomSQLiteModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> = emptyList()
}
