/*
 * Splash screen that runs one-time setup and then routes the user. In onCreate it starts the logo
 * animations and creates the app folder on external storage if it is missing. If the stored
 * profile has no UUID, it requests one when online or shows a no-connection toast. On the first
 * launch it inserts a default notification into the Notification table and posts it. Two seconds
 * later it starts NotificationService if it is not running, then opens UserActivity when no tender
 * or auction categories are saved, or MainActivity otherwise.
 */
package com.caldetro.newTenderPhone;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.Helper.SDKVersionHelper;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Services.NotificationService;
import com.caldetro.newTenderPhone.WebServicesClasses.GetUUIDAsyncTask;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import ir.elrora.BaseModule.helper.DateHelper;
import ir.elrora.BaseModule.helper.ToastHelper;

import java.io.File;

public class SplashActivity extends BaseActivity {
    private SMultiWindowActivity mMultiWindowActivity = null;
    Context context = this;
    TenderPhoneApplication globalVariable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Deafult);
        setContentView(R.layout.splash);
        globalVariable = (TenderPhoneApplication) getApplicationContext();

        StartAnimations();
        DatabaseWorker dbWorker = new DatabaseWorker();

        // check folderApp exists in SDCard
        File folderApp = new File(Environment.getExternalStorageDirectory() + getString(R.string.TenderPhone_folder));
        if (!folderApp.exists()) {
            folderApp.mkdir();
        }

        // get UUID if not exists
        try {
            String UUID = dbWorker.getUserProfile().UUID;
            if (UUID == null || UUID.isEmpty()) {
                if (NetworkHelper.isOnline(context)) {
                    new GetUUIDAsyncTask(context).execute();
                } else {
                    ToastHelper.Show(context.getString(R.string.No_Connection), context);
                }
            }
        } catch (Exception e) {}


        // send first notification
        if (!TenderPhoneApplication.getFirstNotification(context)) {
            // add new notification in database
            ContentValues values = new ContentValues();
            values.put("Title", getString(R.string.Default_Notification_Title));
            values.put("Subject", getString(R.string.Default_Notification_Subject));
            values.put("Message", getString(R.string.Default_Notification_Message));
            values.put("Seen", 0);
            values.put("ReceiveDate", DateHelper.nowDateTime("yyyy-MM-dd HH:mm:ss").toString());
            values.put("ServerCreatedOn", DateHelper.nowDateTime("yyyy-MM-dd HH:mm:ss").toString());
            long lastInserted_Id = dbWorker.InsertRow("Notification", values);
            // The new row id is narrowed to int to travel as the "Id" extra.
            int Id = Long.valueOf(lastInserted_Id).intValue();
            // The flag is set as soon as the row is inserted, so later launches, which check it
            // first, skip this block.
            TenderPhoneApplication.setFirstNotification(context, true);

            // show the notification, opening this activity with the notification id when clicked
            Intent intent_notification = new Intent(context, SplashActivity.class).putExtra("Id", Id);
            // The request code equals the notification id. With FLAG_UPDATE_CURRENT, a matching
            // pending intent that already exists keeps its identity but gets this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, TenderPhoneApplication.get_Notification_MessageID(context), intent_notification, PendingIntent.FLAG_UPDATE_CURRENT);
            SDKVersionHelper.Notification_createNew(TenderPhoneApplication.get_Notification_MessageID(context), getString(R.string.Default_Notification_Title), getString(R.string.Default_Notification_Message), SDKVersionHelper.getNotificationIcon( ), context, pendingIntent);
        }

        Handler handler = new Handler();
        // Routing waits 2000 ms so the splash and its animations stay on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationService notificationService = new NotificationService(context);
                    Intent mServiceIntent = new Intent(context, notificationService.getClass());
                    // The service is started only when no running service has this class name,
                    // which avoids a second start request.
                    if (!isMyServiceRunning(notificationService.getClass())) {
                        // From Android O on, a service started in this way must go through
                        // startForegroundService; older versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(mServiceIntent);
                        } else {
                            context.startService(mServiceIntent);
                        }
                    }
                } catch (Exception e) {}
                if (dbWorker.getUserTenderCat().size() < 1 && dbWorker.getUserAuctionCat().size() < 1) {
                    GotoAnotherActivity(new Intent(context, UserActivity.class));
                } else {
                    GotoAnotherActivity(new Intent(context, MainActivity.class));
                }
            }
        } , 2000);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses a 32-bit RGBA pixel format for the window once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Resets and clears each view's animation before starting it, so the alpha animation on the
     * layout and the translate animation on the logo run from their beginning.
     */
    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout l = (LinearLayout) findViewById(R.id.linear);
        l.clearAnimation();
        l.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = (ImageView) findViewById(R.id.logo);
        iv.clearAnimation();
        iv.startAnimation(anim);
    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Walks every running service with no count limit and matches on the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}//SplashActivity
