/*
 * Stand-in for SMultiWindowActivity of Samsung's multi-window SDK, which cannot be had here.
 * SplashActivity only declares a field of this type, so the empty class is all it needs.
 */
package com.samsung.android.sdk.multiwindow;

public class SMultiWindowActivity {
}
