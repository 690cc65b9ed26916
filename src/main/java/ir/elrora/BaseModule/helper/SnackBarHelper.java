/*
 * Shows a message for an activity by handing it to ToastHelper.Show, so it appears as a toast.
 */
package ir.elrora.BaseModule.helper;

import android.app.Activity;

public class SnackBarHelper {

    public  static void Show(Activity activity, String text) {
        ToastHelper.Show(text,activity);
    }
}
