/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public abstract List<ReactPackage> getPackages();

    /**
     * Abstract here; React Native's default returns "index.android".
     */
    public abstract String getJSMainModuleName();

    public abstract boolean getUseDeveloperSupport();
}
