/*
 * Builds and posts notifications, using the framework Notification.Builder with a channel on
 * Android 8.0 and later, and the support library's NotificationCompat.Builder on older versions.
 * Both paths set the same title, text, large icon, small icon, vibration pattern and auto-cancel,
 * and both post under the caller's id, so a later call with the same id replaces the shown
 * notification. getNotificationIcon picks the small-icon resource by API level.
 */
package com.caldetro.newTenderPhone.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.caldetro.newTenderPhone.R;

public class SDKVersionHelper {

    public static int getNotificationIcon() {
        // Lollipop (API 21) and later get ni_smallicon; older versions get ni_icon.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.ni_smallicon:R.drawable.ni_icon;
    }

    /**
     * pendingIntent may be null, in which case tapping opens nothing. Every exception is
     * swallowed, so a failed post is silent to the caller.
     */
    public static void Notification_createNew(int id , String title , String text , int logoResourceID , Context context , PendingIntent pendingIntent){

        try {
            NotificationManager mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder notification = new Notification.Builder(context);
                notification.setContentTitle(title);
                notification.setContentText(text);
                notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ni_icon));
                notification.setSmallIcon(logoResourceID);
                notification.setAutoCancel(true);
                // The first value is the delay before vibration starts, and the rest alternate on
                // and off, all in milliseconds: wait 1 s, then two 1 s pulses with a 1 s gap.
                notification.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
                if(pendingIntent != null) {
                    notification.setContentIntent(pendingIntent);
                }

                CharSequence name = "Hezareh";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mNotificationChannel =
                        new NotificationChannel(ConstHelper.NotificationChannelId, name, importance);
                notification.setChannelId(ConstHelper.NotificationChannelId);
                // Creating a channel whose id already exists with the same values has no effect,
                // so this can run on every call.
                mNotifyManager.createNotificationChannel(mNotificationChannel);
                mNotifyManager.notify(id, notification.build());
            }
            else
            {
                // Versions before 8.0 have no channels, so the builder is created without a
                // channel id.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(title).setContentText(text)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ni_icon))
                        .setSmallIcon(logoResourceID).setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
                mBuilder.setAutoCancel(true);
                if(pendingIntent != null) {
                    mBuilder.setContentIntent(pendingIntent);
                }
                mNotifyManager.notify(id, mBuilder.build());
            }
        } catch (Exception ex) {}
    }

}
