/*
 * Android service that periodically launches an UpdateAsyncTask. Each start command recreates a
 * java.util.Timer through startTimer, which fires TimeDisplayTimerTask after a start delay (three
 * minutes unless the intent carries a "startDelay" int extra) and then repeats at an interval read
 * from preferences, never shorter than one hour. Each tick posts work to mHandler, which skips the
 * run when offline or while TenderPhoneApplication.IsUpdating is set, rebuilds the shared database
 * helper, and starts the update only if notification alerts are on and the user has a tender or
 * auction category. On Android O and later the service also puts itself in the foreground with an
 * empty notification.
 */
package com.caldetro.newTenderPhone.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.ConstHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.Model.Database.UserPofile;
import com.caldetro.newTenderPhone.WebServicesClasses.UpdateAsyncTask;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
    /**
     * First-run delay used when the start intent has no startDelay extra.
     */
    static final int DEFAULT_DELAY = 3 * 60 * 1000;         //3 minute
    /**
     * Also the floor for NOTIFY_INTERVAL: a stored period shorter than this is raised to it.
     */
    static final int DEFAULT_INTERVAL = 60 * 60 * 1000;     //1 hour
    /**
     * Repeat period in milliseconds, recomputed on every startTimer call.
     */
    long NOTIFY_INTERVAL = DEFAULT_INTERVAL;
    Context context;

    /**
     * Bound to the Looper of the thread that creates the service, so each tick's checks and the
     * AsyncTask launch run there rather than on the Timer's own thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Only one Timer is kept; startTimer cancels the previous one so repeated start commands don't
     * stack schedules.
     */
    private Timer mTimer = null;

    //region ..:: Constructors ::..
    public NotificationService(Context applicationContext) {
        super();

    }
    /**
     * The system instantiates services through this no-argument constructor.
     */
    public NotificationService() {
        super();
    }
    //endregion ..:: End Constructors ::..

    //region ..:: override functions ::..
    @Override
    public void onCreate() {
        super.onCreate();
      try {
          // Calling startForeground both here and in onStartCommand keeps the service in the
          // foreground from creation; repeating it only re-posts notification id 1.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
              SendNotification();
          }

     }catch (Exception ex){}
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                SendNotification();
            }

            //schedule task
            Bundle extras = intent != null ? intent.getExtras(): null;
            int startDelay = DEFAULT_DELAY;
            if(extras != null && extras.containsKey("startDelay"))
            {
                // For example, an extra of 0 runs the first update right away, while a missing key
                // keeps 180000 ms.
                startDelay = extras.getInt("startDelay", DEFAULT_DELAY);
            }

            // Each start command restarts the schedule, so the next run is startDelay from now
            // rather than continuing the old timer's timing.
            startTimer(startDelay);
        }
        catch (Exception ex)
        {
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the timer.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // Cancelling the timer stops further ticks from posting work after the service is
            // gone.
            stoptimertask();
        }catch (Exception ex){}

    }
    //endregion..:: End override functions ::..

    //region ..:: Timer ::..
    public void startTimer(int startDelay) {
        // Cancelled Timers cannot be rescheduled, so a fresh one is created each time.
        if (mTimer != null) {

            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();

        try
        {
            // The stored value is in minutes with 60 as default; e.g. 120 gives 120*60*1000 =
            // 7200000 ms. If reading fails, the previous NOTIFY_INTERVAL is kept.
            int updateTime = SharedPreferencesHelper.GetInt(this,"ServiceTime","time",60);
            NOTIFY_INTERVAL = updateTime * 60 * 1000;
        }catch (Exception ex){}

        // E.g. a stored 30 minutes gives 1800000 ms, below 3600000, so the interval is raised to
        // one hour.
        if(NOTIFY_INTERVAL < DEFAULT_INTERVAL)
        {
            NOTIFY_INTERVAL = DEFAULT_INTERVAL;
        }


        // Fixed-rate scheduling keeps runs tied to the start time; after a long stall the Timer
        // may fire several catch-up runs in quick succession.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), startDelay, NOTIFY_INTERVAL);
    }
    /**
     * Does nothing when no timer exists, so it can be called more than once.
     */
    public void stoptimertask() {
        try{
            if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        }catch (Exception ex){}

    }
    //endregion ..:: End Timer ::..

    //region ..:: inner class ::..
    class TimeDisplayTimerTask extends TimerTask
    {
        @Override
        public void run() {

            // Every exception inside is caught, so a failing tick neither crashes the handler's
            // thread nor stops later ticks.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    try
                    {
                        //region check is online

                        if(!NetworkHelper.isOnline(getApplicationContext()) || TenderPhoneApplication.IsUpdating)
                         return;

                        //endregion

                        //region GetDatabase & UserProfile

                        TenderPhoneApplication.db = new DatabaseHelper(getApplicationContext(), getDatabasePath(ConstHelper.APP_DATABASE_NAME).getParent() + "/", ConstHelper.APP_DATABASE_NAME);
                        DatabaseWorker dbWorker = new DatabaseWorker();

                        // If this returns null, the field access below throws and the catch ends
                        // the tick without an update.
                        UserPofile userPofile = dbWorker.getUserProfile();

                        //endregion

                        if(userPofile.NotificationAlert > 0 && (dbWorker.getUserTenderCat().size() > 0 || dbWorker.getUserAuctionCat().size() > 0))
                        {
                            //region update

                            UpdateAsyncTask tsk = new UpdateAsyncTask(getApplicationContext(),false,"End_Service",false,true);
                            // Reached only when NotificationAlert is above zero and at least one
                            // tender or auction category exists; otherwise the tick does nothing.
                            tsk.execute();

                            //endregion
                        }

                    }
                    catch (Exception ex){}
                }
            });
        }

        private String getDateTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd - HH:mm:ss]");

            return sdf.format(new Date());
        }
    }
    //endregion ..:: End inner class ::..

    //region ..:: Function ::..
    public void SendNotification() {

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The builder below uses the same channelId, so the foreground notification lands
                // in this channel.
                String channelId = ConstHelper.NotificationChannelId;
                // On O and later the channel name is what users see in the app's notification
                // settings.
                String channelName = "Hezareh";

                // The builder below takes the same channelId, so the notification is posted to the
                // channel created here.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

                // adding Notification Channel to Notification Manager
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists does not fail, so the repeated calls
                // from onCreate and onStartCommand add no extra channels.
                notificationManager.createNotificationChannel(notificationChannel);

                    // Title and text are empty strings, so the foreground notification shows no
                    // content of its own.
                    Notification notification = new Notification.Builder(this,channelId).setContentTitle("").setContentText("").build();
                    // The id is fixed at 1, so each call replaces the same notification instead of
                    // adding another.
                    startForeground(1, notification);
            }
        }
        catch (Exception ex){}
    }
    //endregion ..:: End Function ::..
}
