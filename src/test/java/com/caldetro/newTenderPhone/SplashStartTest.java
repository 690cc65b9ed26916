/*
 * Runs the splash screen and GetUUIDAsyncTask against a TenderServer with the sample data,
 * checking what a first launch writes to the database and posts to the notification manager. setUp
 * clears HttpResultStatusCode, the static field the UUID test waits on, and starts the server;
 * tearDown stops it. The first test checks that a UUID is stored only while the profile has none.
 * The second checks that the welcome message is saved and posted once, that the splash moves on to
 * UserActivity and starts NotificationService, and that a second splash start repeats neither.
 */
package com.caldetro.newTenderPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.ConstHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Services.NotificationService;
import com.caldetro.newTenderPhone.WebServicesClasses.GetUUIDAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.TenderServer;

/** The launcher's splash for a new user, and the UUID request it runs while the profile has none. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private TenderServer server;
    private Context app;
    /**
     * Built when the test instance is made; JUnit makes a new instance for each test, so each test
     * gets its own worker.
     */
    private final DatabaseWorker db = new DatabaseWorker();

    @Before
    public void setUp() throws Exception {
        // Static, so a 200 left over from another test would end the second wait at once.
        TenderPhoneApplication.HttpResultStatusCode = 0;
        app = RuntimeEnvironment.getApplication();
        server = AppHost.startServer(AppHost.SAMPLE_DATA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getUUIDTaskFillsAnEmptyProfileAndKeepsAStoredOne() throws Exception {
        assertTrue(empty(db.getUserProfile().UUID));
        new GetUUIDAsyncTask(app).execute();
        // The first run stores a UUID; wait for it, then keep it for comparison.
        AppHost.waitUntil(() -> !empty(db.getUserProfile().UUID), 30000);
        String stored = db.getUserProfile().UUID;

        // The stand-in hands out a new UUID on every call; the stored one stays.
        TenderPhoneApplication.HttpResultStatusCode = 0;
        // With HttpResultStatusCode cleared first, the wait below ends only on this second
        // request's 200 reply.
        new GetUUIDAsyncTask(app).execute();
        AppHost.waitUntil(() -> TenderPhoneApplication.HttpResultStatusCode == 200, 30000);
        // Still the first UUID, although the server answered with a new one.
        assertEquals(stored, db.getUserProfile().UUID);
    }

    @Test
    public void newUserGoesFromSplashToUserWithTheWelcomeMessageOnce() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String title = app.getString(R.string.Default_Notification_Title);
        // Exactly one stored notification row carries the default title after the first start.
        assertEquals(1, welcomeRows(title).size());
        Notification n = shadowOf(nm).getNotification(ConstHelper.Notification_Message_Start_ID);
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(app.getString(R.string.Default_Notification_Message), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // The notification's intent reopens SplashActivity with the Id of that stored row.
        assertEquals((int) welcomeRows(title).get(0), opens.getIntExtra("Id", -1));
        // The profile has no UUID yet: the splash asks the stand-in for one.
        AppHost.waitUntil(() -> !empty(db.getUserProfile().UUID), 30000);

        // Moving the clock 2000 ms lets the splash start UserActivity and finish itself.
        AppHost.advance(2000);
        assertEquals(UserActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The same start also asked for NotificationService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());

        // The next start neither stores nor posts the welcome again.
        nm.cancelAll();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, welcomeRows(title).size());
        // cancelAll removed the first post, so an empty manager shows the second start posted
        // nothing.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(TenderPhoneApplication.getFirstNotification(app));
        assertFalse(empty(db.getUserProfile().UUID));
    }

    /**
     * Ids of the stored notification rows whose Title equals title, in the order getNotifications
     * returns them.
     */
    private List<Integer> welcomeRows(String title) {
        List<Integer> ids = new ArrayList<>();
        for (com.caldetro.newTenderPhone.Model.Database.Notification row : db.getNotifications())
            if (title.equals(row.Title))
                ids.add(row.Id);
        return ids;
    }

    /**
     * Treats null and the empty string alike, so the UUID checks hold whichever one an empty
     * profile returns.
     */
    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
