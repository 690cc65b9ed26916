/*
 * Shows a long No_Connection toast when the received action is "GLOBAL_NetworkIsOffline". Other
 * actions are ignored, and the exception from a null action is caught and dropped.
 */
package com.caldetro.newTenderPhone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class GlobalBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("GLOBAL_NetworkIsOffline")) {
                Toast.makeText(context, context.getString(R.string.No_Connection), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex) {

        }

    }
}
