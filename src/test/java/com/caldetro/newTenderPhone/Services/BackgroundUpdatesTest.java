/*
 * Drives NotificationService in Robolectric against a TenderServer loaded with the sample data,
 * and checks what one timer tick leaves behind: stored tenders, the badge count, and notifications
 * whose content intents open MainActivity, iMessageActivity or iMessageShowActivity. setUp clears
 * the static update flags in TenderPhoneApplication and stores category 111, so every test starts
 * with a running server and one user category. tearDown destroys any service built by tick and
 * stops the server. tick rebuilds the service with no start delay and returns once the database
 * has been reopened. waitForNotification then blocks until the expected notification is posted and
 * the update has finished, while the network tests broadcast connectivity changes and read the
 * started-service queue instead.
 */
package com.caldetro.newTenderPhone.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetro.newTenderPhone.AppHost;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.ConstHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.MainActivity;
import com.caldetro.newTenderPhone.R;
import com.caldetro.newTenderPhone.iMessageActivity;
import com.caldetro.newTenderPhone.iMessageShowActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.elrora.BaseModule.ui.shortcutbadger.ShortcutBadger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.TenderServer;

/** NotificationService's timer tick, the update it runs, its notifications, and the network receivers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdatesTest {
    /**
     * Application from the Robolectric runtime, used for strings, system services and inspecting
     * sent broadcasts and started services.
     */
    Application ctx;
    TenderServer server;
    DatabaseWorker db;
    /**
     * Controller for the latest service built by tick; null until then, and destroyed before the
     * next build and in tearDown so only one instance runs at a time.
     */
    ServiceController<NotificationService> service;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // These flags are static and outlive a single test, so they are cleared here to keep state
        // from an earlier test out of the update checks.
        TenderPhoneApplication.IsUpdating = false;
        TenderPhoneApplication.Signal_UpdateFromStart = false;
        // Starts the TenderServer with the sample data that the asserts count against, such as the
        // eight tenders and the two messages.
        server = AppHost.startServer(AppHost.SAMPLE_DATA);
        db = new DatabaseWorker();
        // One UserTenderCat row with CatId 111; the tests that expect tender notifications rely on
        // it, and the second test deletes it to reach the no-category path.
        ContentValues cat = new ContentValues();
        cat.put("CatId", 111);
        db.InsertRow("UserTenderCat", cat);
    }

    @After
    public void tearDown() {
        if (service != null)
            service.destroy();
        server.stop();
    }

    /** Starts the service as the network receiver does, with no delay, and lets its first tick run. */
    NotificationService tick() throws Exception {
        // Destroys the previous controller so a second tick in the same test does not leave two
        // service instances alive.
        if (service != null)
            service.destroy();
        // Remembers the current database object; the wait below ends when the tick has replaced
        // it, which shows the tick has begun.
        final DatabaseHelper before = TenderPhoneApplication.db;
        // startDelay 0, instead of the 30000 the network receiver sends, lets the first tick run
        // without waiting.
        Intent start = new Intent(ctx, NotificationService.class).putExtra("startDelay", 0);
        // create followed by startCommand with start id 1 delivers the intent the way the system
        // would start the service.
        service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        // Each tick reopens the database first.
        AppHost.waitUntil(() -> TenderPhoneApplication.db != before, 30000);
        return service.get();
    }

    /**
     * Waits for three things together: the notification with this id exists, its content intent
     * targets opens, and IsUpdating is false again. Checking the target as well as the id lets a
     * later tick replace an earlier notification under the same id, as the message test needs.
     */
    Notification waitForNotification(final int id, final Class<?> opens) throws Exception {
        final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitUntil(() -> shadowOf(nm).getNotification(id) != null
                && opens.getName().equals(opened(shadowOf(nm).getNotification(id)).getComponent().getClassName())
                && !TenderPhoneApplication.IsUpdating, 30000);
        return shadowOf(nm).getNotification(id);
    }

    /**
     * The intent saved in the notification's PendingIntent, which is the screen a tap would start.
     */
    static Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static String text(Notification n) {
        // String.valueOf turns a missing text into the string "null", so an absent text fails the
        // equality asserts instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void tickUpdatesFromTheServerAndNotifiesNewTenders() throws Exception {
        // Sets the interval to 120 minutes; the assert below checks it is read back in
        // milliseconds: 120 * 60 * 1000 = 7,200,000.
        TenderPhoneApplication.setServiceTime(ctx, 120);
        NotificationService s = tick();
        // The service must already have posted its foreground notification by the time the first
        // tick has started.
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        assertEquals(120 * 60 * 1000L, s.NOTIFY_INTERVAL);

        Notification n = waitForNotification(ConstHelper.Notification_Tenders_Start_ID, MainActivity.class);
        // Of the eight new tenders, one (100) is in the user's category.
        assertEquals(ctx.getString(R.string.UpdateTenders, 1), text(n));
        // All eight sample tenders are stored, not only the one that matches the user's category.
        assertEquals(8, db.getAllTenderIds().size());
        // The badge equals the one tender in the user's category, not the eight stored.
        assertEquals(1, TenderPhoneApplication.getBadgeNumber(ctx));
        // Scans every broadcast sent so far for a ShortcutBadger intent with count 1; the |= keeps
        // the flag true once any match is seen.
        boolean badged = false;
        for (Intent sent : shadowOf(ctx).getBroadcastIntents())
            badged |= ShortcutBadger.INTENT_ACTION.equals(sent.getAction()) && sent.getIntExtra(ShortcutBadger.INTENT_EXTRA_BADGE_COUNT, 0) == 1;
        assertTrue(badged);
    }

    @Test
    public void tickDoesNothingWithAlertsOffOrWithoutCategories() throws Exception {
        // First case: NotificationAlert set to 0 on the profile row with Id=1.
        ContentValues alert = new ContentValues();
        alert.put("NotificationAlert", 0);
        db.UpdateRow("UserPofile", alert, "Id=1");
        tick();
        // IsUpdating is still false after the tick has begun, so no update was started.
        assertFalse(TenderPhoneApplication.IsUpdating);

        // Second case: alerts back on, but the user has no categories left.
        alert.put("NotificationAlert", 1);
        new DatabaseWorker().UpdateRow("UserPofile", alert, "Id=1");
        new DatabaseWorker().DeleteAllRow("UserTenderCat");
        tick();
        assertFalse(TenderPhoneApplication.IsUpdating);
        // No tenders were stored, and neither the tender nor the message notification was posted.
        assertTrue(new DatabaseWorker().getAllTenderIds().isEmpty());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(ConstHelper.Notification_Tenders_Start_ID));
        assertNull(shadowOf(nm).getNotification(ConstHelper.Notification_Message_Start_ID));
    }

    static TextView row(ListView list, int position, int id) {
        // getChildAt indexes the rows currently laid out, which match adapter positions here
        // because the list has not been scrolled.
        return (TextView) list.getChildAt(position).findViewById(id);
    }

    @Test
    public void messagesFromAnUpdateOpenTheListThenOneNewMessageOpensDirectly() throws Exception {
        // Reads the Messages array straight from the sample file, so the expected subjects and
        // texts come from the same data the server serves.
        JsonArray sample = JsonParser.parseReader(new InputStreamReader(Files.newInputStream(AppHost.SAMPLE_DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("Messages");
        JsonObject first = sample.get(0).getAsJsonObject();
        JsonObject second = sample.get(1).getAsJsonObject();
        tick();
        Notification n = waitForNotification(ConstHelper.Notification_Message_Start_ID, iMessageActivity.class);
        // Two new messages give a count notification that opens the list rather than one message.
        assertEquals(ctx.getString(R.string.NewNotification, "2"), text(n));

        // Opens the list with the exact intent the notification carries; idling the main looper
        // lets the adapter lay out its rows.
        Activity list = Robolectric.buildActivity(iMessageActivity.class, opened(n)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(2, rows.getCount());
        // Newest first, both marked unread.
        assertEquals(second.get("Subject").getAsString(), row(rows, 0, R.id.tv_imessage_subject).getText().toString());
        assertEquals(first.get("Subject").getAsString(), row(rows, 1, R.id.tv_imessage_subject).getText().toString());
        assertEquals(View.VISIBLE, row(rows, 0, R.id.tv_imessage_new).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1, R.id.tv_imessage_new).getVisibility());
        // Both messages are still unseen before any has been opened.
        assertEquals(2, db.notSeenNotification());

        // Clicks the older message at position 1; AppHost.follow then moves on to the activity
        // that click started.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        Activity show = AppHost.follow(list);
        assertTrue(show instanceof iMessageShowActivity);
        assertEquals(first.get("Message").getAsString(), ((TextView) show.findViewById(R.id.tv_imessage_message)).getText().toString());
        // Opening the message sets its Seen to 1, which leaves one unseen.
        assertEquals(1, db.getNotification(first.get("Id").getAsInt()).Seen);
        assertEquals(1, db.notSeenNotification());

        // Back from the message screen returns to the list, where only the newer row is still
        // flagged new.
        AppHost.click(show.findViewById(R.id.ic_header_back));
        list = AppHost.follow(show);
        rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, row(rows, 0, R.id.tv_imessage_new).getVisibility());
        assertEquals(View.GONE, row(rows, 1, R.id.tv_imessage_new).getVisibility());

        // The next update brings one new message: its notification opens that message.
        server.addMessage("{\"Id\": 1003, \"Subject\": \"S3\", \"Title\": \"T3\", \"Message\": \"Third message\", \"Url\": \"\"}");
        // Message 1003 reaches the server only now, so this tick finds it as the only new message.
        tick();
        // Waiting on iMessageShowActivity, not only on the id, makes sure the earlier list
        // notification under the same id has been replaced.
        n = waitForNotification(ConstHelper.Notification_Message_Start_ID, iMessageShowActivity.class);
        assertEquals("Third message", text(n));
        show = Robolectric.buildActivity(iMessageShowActivity.class, opened(n)).setup().get();
        assertEquals("Third message", ((TextView) show.findViewById(R.id.tv_imessage_message)).getText().toString());
        // Opening 1003 marks it seen, so the one unseen message left is the newer sample message
        // that was never opened.
        assertEquals(1, new DatabaseWorker().notSeenNotification());
    }

    @Test
    public void networkReceiverStartsTheServiceOnlyWhenOnline() throws Exception {
        // Robolectric's default active network is connected, so this broadcast counts as coming
        // online.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.advance(2000);
        Intent started = shadowOf(ctx).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The receiver asks for a 30000 ms start delay; tick overrides it with 0.
        assertEquals(30000, started.getIntExtra("startDelay", -1));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; the same broadcast must then start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.advance(2000);
        assertNull(shadowOf(ctx).getNextStartedService());
    }

    @Test
    public void offlineBroadcastShowsNoConnection() throws Exception {
        // Custom action the app listens for; its receiver shows the No_Connection toast once the
        // main looper runs.
        ctx.sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
        ShadowLooper.idleMainLooper();
        assertEquals(ctx.getString(R.string.No_Connection), ShadowToast.getTextOfLatestToast());
    }
}
