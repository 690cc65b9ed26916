/*
 * Listens for network broadcasts. When the device is online, it waits 2 seconds and then starts
 * NotificationService with a startDelay extra of 30 * 1000 = 30000. Offline broadcasts and any
 * thrown exception are ignored.
 */
package com.caldetro.newTenderPhone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.Services.NotificationService;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public boolean internetAvailable = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {
            if (NetworkHelper.isOnline(context)) {
                // The Handler uses the Looper of the thread that calls onReceive, which for a
                // manifest receiver is the main thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent startServiceIntent = new Intent(context, NotificationService.class);
                        startServiceIntent.putExtra("startDelay", 30 * 1000);
                        // On Android 8.0 (API 26) and later, a background app must use
                        // startForegroundService, and the started service then has to call
                        // startForeground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(startServiceIntent);
                        } else {
                            context.startService(startServiceIntent);
                        }
                    }
                }, 2 * 1000);
            }
        } catch (Exception ex) {

        }
    }
}
