/* Stand-in for React Native, which cannot run on the JVM: only what MainApplication.kt and
 * CustomSQLiteModule.kt call, so the app builds and its native module runs under Robolectric. */
package com.facebook.react.bridge;

/** The answer a native method gives JavaScript: one resolve or one reject. */
public interface Promise {
    void resolve(Object value);

    /**
     * Only this reject form here; React Native's also takes a Throwable.
     */
    void reject(String code, String message);
}
