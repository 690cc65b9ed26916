package com.caldetro.newTenderPhone.HighLevelClasses;

import android.app.Activity;
import android.content.Intent;

/**
 * Screen changes. Every screen navigates explicitly (Back included), so the current screen is
 * finished when the next one starts.
 */
public class RunActivity {

    /**
     * Starts the next screen before finishing this one.
     */
    public static void GotoAnotherActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }

    /** Opens the activation pop-up. */
    public static void GotoActivationActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
        // Called right after startActivity and finish, so the fade replaces the default transition
        // between the two screens.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Leaves the activation pop-up. */
    public static void CloseActivationActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
