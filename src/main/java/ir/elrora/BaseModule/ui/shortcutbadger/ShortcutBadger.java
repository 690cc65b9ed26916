package ir.elrora.BaseModule.ui.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

// Sets the number on the app's launcher icon, through the broadcast the common launchers listen to.
public class ShortcutBadger {

    public static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    public static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    public static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    // Throws if the app has no launcher activity; callers catch.
    public static void setBadge(Context context, int count) {
        String packageName = context.getPackageName();
        // Null when no launcher activity is declared for the package.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        ComponentName component = launch != null ? launch.getComponent() : null;
        if (component == null)
            throw new IllegalStateException("No launcher activity for " + packageName);

        // An implicit broadcast: launchers that do not listen ignore it, so no error does not mean
        // the badge shows.
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA_BADGE_COUNT, count);
        intent.putExtra(INTENT_EXTRA_PACKAGENAME, packageName);
        // The class name of the launcher activity tells which icon of the package gets the count.
        intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, component.getClassName());
        context.sendBroadcast(intent);
    }
}
