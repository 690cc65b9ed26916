/*
 * Drives a new user's first run and the sync and update rounds under Robolectric, against a local
 * HTTP server that AppHost starts with sample data. Results are checked in the app's SQLite file,
 * shared preferences, toasts, dialogs, notifications and broadcasts. setUp resets static fields of
 * TenderPhoneApplication, which can keep values from an earlier test, and starts the server;
 * tearDown stops it. Each test clicks real views through AppHost, follows the activities they
 * start, and blocks in AppHost.waitUntil until background work ends. The helpers at the end read
 * the database through a separate read-only connection, so assertions see what the app committed.
 */
package com.caldetro.newTenderPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.ConstHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Model.Database.TenderCat;
import com.caldetro.newTenderPhone.Model.Database.UserPofile;
import com.caldetro.newTenderPhone.Model.WebService.PRX_UserFilter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;
import stubserver.TenderServer;

/** A new user's first run (category choice, activation), then sync, update and failed answers. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunSyncTest {
    /**
     * Set to null by refusedOrMissingAnswersEndTheWaiting once it has stopped the server itself,
     * which is why tearDown checks for null.
     */
    private TenderServer server;
    private Context app;
    /**
     * Writes go through the app's own DatabaseWorker, while the read helpers below open the file
     * directly.
     */
    private DatabaseWorker db;

    @Before
    public void setUp() throws Exception {
        // These are static, so each test clears them first; refresh() waits for IsUpdating to
        // become false, and LastMainTab fixes the tab the home opens on.
        TenderPhoneApplication.IsUpdating = false;
        TenderPhoneApplication.Signal_UpdateFromStart = false;
        TenderPhoneApplication.LastMainTab = 2;
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseWorker();
        // The server is loaded with SAMPLE_DATA and is replaced in one test by a server that
        // refuses every call.
        server = AppHost.startServer(AppHost.SAMPLE_DATA);
    }

    @After
    public void tearDown() {
        // Null when the test has already stopped and dropped the server.
        if (server != null)
            server.stop();
    }

    @Test
    public void newUserChoosesCategoriesForTheHomeFirstAndForCategoryManagementLater() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        Activity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        AppHost.click(user.findViewById(R.id.ic_newuser_btn));
        // AppHost.follow returns the activity that the given one started; the cast fails unless
        // the new-user button leads to category choice.
        AddCategoryActivity add = (AddCategoryActivity) AppHost.follow(user);
        // tree() waits until each tab's fragment has hidden its progress bar, so both trees are
        // fully built before they are counted.
        View tenders = tree(add, true), auctions = tree(add, false);
        // The pager opens on page 1, whose title is the tender tab; page 0 is titled as the
        // auction tab.
        assertEquals(1, add.pager.getCurrentItem());
        assertEquals(app.getString(R.string.catmanagement_atab), add.pager.getAdapter().getPageTitle(0));
        assertEquals(app.getString(R.string.catmanagement_ttab), add.pager.getAdapter().getPageTitle(1));
        // Three levels from the reference data, each branch under its own parent.
        assertEquals(Arrays.asList(3, 6, 12), sizes(tenders));
        // sizes() counts level-1 titles, then level-2 checkboxes, then level-3 checkboxes: the
        // auction tree has 2, 4 and 8.
        assertEquals(Arrays.asList(2, 4, 8), sizes(auctions));
        // Names are read from the TenderCat table, so the check follows whatever the reference
        // data calls categories 11 and 12 in the first level-2 section.
        assertEquals(names("TenderCat", 11, 12), texts(all(tenders, R.id.linear_scroll).get(0), R.id.tv_lvl2category));
        // The first level-3 section holds 111 and 112, the children of 11.
        assertEquals(names("TenderCat", 111, 112), texts(all(tenders, R.id.linear_scroll_third).get(0), R.id.chbox_lvl3category));

        // Accepting with nothing ticked must only show the notSelectedCategory toast; no activity
        // is started.
        AppHost.click(add.findViewById(R.id.tbrow_header_accept));
        assertEquals(app.getString(R.string.notSelectedCategory), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());

        // Clicking a level-1 header (linearFirst) expands it, and isShown proves the level-2
        // section opened before its checkbox is clicked.
        AppHost.click(all(tenders, R.id.linearFirst).get(0));
        assertTrue(all(tenders, R.id.linear_scroll).get(0).isShown());
        // Ticking level-2 category 11 also selects its children, which is why the tender table
        // below holds 11, 111 and 112.
        AppHost.click(all(tenders, R.id.chbox_lvl2category).get(0));
        // On the auction tab both headers are opened, level 1 and then level 2, before the first
        // level-3 checkbox is ticked.
        AppHost.click(all(auctions, R.id.linearFirst).get(0));
        AppHost.click(all(auctions, R.id.linearSecond).get(0));
        AppHost.click(all(auctions, R.id.chbox_lvl3category).get(0));
        AppHost.click(add.findViewById(R.id.tbrow_header_accept));
        // Traced: the ticked parent 11 plus its two children give 11, 111, 112 in CatId order, and
        // the single auction tick gives 111.
        assertEquals(Arrays.asList(11, 111, 112), ints("SELECT CatId FROM UserTenderCat ORDER BY CatId"));
        assertEquals(Arrays.asList(111), ints("SELECT CatId FROM UserAuctionCat"));
        // Both preference flags must now record that the user has tender and auction categories.
        assertTrue(TenderPhoneApplication.getUserTenderCats(app) && TenderPhoneApplication.getUserAuctionCats(app));
        // After the first choice, accept leads on to the home, MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // Later, from category management: the stored choice is ticked; unticking an item drops it and its parent.
        Activity manage = Robolectric.buildActivity(CatManagementActivity.class).setup().get();
        // The plus button starts AddCategoryActivity; its intent is captured so the screen can be
        // built twice more from it.
        AppHost.click(manage.findViewById(R.id.ic_header_plus));
        // Left before the trees are built, opened again and turned before the change.
        Intent plus = shadowOf(manage).getNextStartedActivity();
        // Background loads of this first instance are queued here instead of running, so the
        // activity is destroyed while they are still pending. Running them after destroy makes
        // them finish for a dead screen, and the test only goes on if that throws nothing.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(AddCategoryActivity.class, plus).setup().destroy();
        // Passing null restores the normal executor, so later AsyncTasks run again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(Runnable::run);
        // A second instance is built and waited on until its tender tree exists, then recreated as
        // on a rotation; the checks use only the recreated activity.
        ActivityController<AddCategoryActivity> turned = Robolectric.buildActivity(AddCategoryActivity.class, plus).setup();
        tree(turned.get(), true);
        add = turned.recreate().get();
        tenders = tree(add, true);
        // The stored choice comes back ticked: level-2 category 11 is checked.
        assertTrue(((CheckBox) all(tenders, R.id.chbox_lvl2category).get(0)).isChecked());
        // The second level-3 checkbox is 112; of the stored 11, 111 and 112, unticking it leaves
        // only 111.
        AppHost.click(all(tenders, R.id.chbox_lvl3category).get(1));
        AppHost.click(add.findViewById(R.id.tbrow_header_accept));
        assertEquals(Arrays.asList(111), ints("SELECT CatId FROM UserTenderCat"));
        // The tender edit leaves the auction choice as it was.
        assertEquals(Arrays.asList(111), ints("SELECT CatId FROM UserAuctionCat"));
        // Opened from management, accept returns to CatManagementActivity instead of the home.
        assertEquals(CatManagementActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationCodesAreRefusedAndNothingIsStored() throws Exception {
        Activity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The activate button must lead to ActivationPopUpActivity.
        AppHost.click(user.findViewById(R.id.ic_activeuser_btn));
        Activity popup = AppHost.follow(user);
        assertTrue(popup instanceof ActivationPopUpActivity);
        // A code made only of spaces counts as empty: it gives the fill-field toast and opens no
        // dialog.
        enterCode(popup, R.id.enter, "   ");
        assertEquals(app.getString(R.string.activation_fill_field), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A non-empty code is sent, and it must end in the Activation_InvalidCode toast with
        // nothing stored.
        enterCode(popup, R.id.enter, "AB12 34");
        assertRefused(popup, R.string.Activation_InvalidCode);

        // Later, from a locked tender's block screen.
        Intent locked = new Intent(app, DetailBlockActivity.class).putExtra("fromActivity", "MainActivity").putExtra("id", 103);
        // The block screen is built for tender 103, with an extra naming MainActivity as the
        // screen it came from.
        Activity block = Robolectric.buildActivity(DetailBlockActivity.class, locked).setup().get();
        AppHost.click(block.findViewById(R.id.ic_tablock_activation));
        Activity screen = AppHost.follow(block);
        assertTrue(screen instanceof ActivationActivity);
        // ActivationActivity already shows a dialog when it opens. An empty code must leave that
        // same dialog as the latest one, so no new waiting dialog appears.
        Dialog waited = ShadowDialog.getLatestDialog();
        enterCode(screen, R.id.tbrow_accept, "");
        assertEquals(app.getString(R.string.activation_fill_field), ShadowToast.getTextOfLatestToast());
        assertSame(waited, ShadowDialog.getLatestDialog());
        // The full screen refuses a code the same way the pop-up does.
        enterCode(screen, R.id.tbrow_accept, "CD56");
        assertRefused(screen, R.string.Activation_InvalidCode);
    }

    @Test
    public void syncSendsTheChangesAndTheDatabaseTakesTheReply() throws Exception {
        // Profile row 1 gets a device UUID, under which the server keeps its state (syncState
        // reads it back), plus a font type and an update period to be synced.
        ContentValues profile = new ContentValues();
        profile.put("UUID", "device-sync");
        profile.put("FontType", 3);
        profile.put("UpdatePeriod", 120);
        db.UpdateRow("UserPofile", profile, "Id=1");
        // Local data to send: tender categories 11 and 111, auction category 21, and a tender-only
        // filter with tender category 11 and region 8.
        insert("UserTenderCat", "CatId", 11, 111);
        insert("UserAuctionCat", "CatId", 21);
        ContentValues filter = new ContentValues();
        filter.put("OnTender", 1);
        db.InsertRow("Filter", filter);
        insert("FilterTenderCat", "CatId", 11);
        insert("FilterRegion", "RegId", 8);
        // Each flag marks one kind of local data as changed; after the refresh, checkSyncRequired
        // must report false again.
        TenderPhoneApplication.setUserTenderCats(app, true);
        TenderPhoneApplication.setUserAuctionCats(app, true);
        TenderPhoneApplication.setUserFilter(app, true);
        TenderPhoneApplication.setUserSetting(app, true);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // refresh() pulls on the home's open tab and waits for the whole round to end.
        refresh(home);
        // The state the server kept for this UUID must now hold each local change.
        JsonObject kept = server.syncState("device-sync");
        assertEquals(Arrays.asList(11, 111), ids(kept.getAsJsonArray("TenderCats"), "CatId"));
        assertEquals(Arrays.asList(21), ids(kept.getAsJsonArray("AuctionCats"), "CatId"));
        JsonObject keptFilter = kept.getAsJsonObject("Filter");
        // OnTender was stored as 1 and OnAuction was never set, so the kept filter has true and
        // false.
        assertTrue(keptFilter.get("OnTender").getAsBoolean() && !keptFilter.get("OnAuction").getAsBoolean());
        assertEquals(Arrays.asList(11), ids(keptFilter.getAsJsonArray("TenderCats"), "CatId"));
        assertEquals(Arrays.asList(8), ids(keptFilter.getAsJsonArray("Regions"), "RegId"));
        assertEquals(120, kept.getAsJsonObject("Settings").get("UpdatePeriod").getAsInt());

        // The reply writes server SyncIds back: the first stored user category carries the SyncId
        // of the server's first category, and the filter row carries the filter's SyncId.
        TenderCat first = db.getUserTenderCat().get(0);
        assertEquals(kept.getAsJsonArray("TenderCats").get(0).getAsJsonObject().get("SyncId").getAsString(), first.SyncId);
        assertEquals(keptFilter.get("SyncId").getAsString(), db.getFilter().SyncId);
        // ServerSyncDate moves away from the value that assertRefused expects of a profile that
        // has never synced.
        assertNotEquals("19000101000001", db.getUserProfile().ServerSyncDate);
        // FontType 3 comes back as the Theme_plusDefault theme, and UpdatePeriod 120 is written to
        // the ServiceTime preference.
        assertEquals(R.style.Theme_plusDefault, TenderPhoneApplication.getThemeX(app));
        assertEquals(120, SharedPreferencesHelper.GetInt(app, "ServiceTime", "time", 0));
        // The completed sync clears every change flag.
        assertFalse(TenderPhoneApplication.checkSyncRequired(app));

        // What the stand-in keeps wins over a local loss nobody flagged.
        db.DeleteAllRow("UserTenderCat");
        // Only the settings flag is raised, not the tender-category one, so the deleted rows are
        // not sent, and the server's 11 and 111 are written back.
        TenderPhoneApplication.setUserSetting(app, true);
        refresh(home);
        assertEquals(Arrays.asList(11, 111), ints("SELECT CatId FROM UserTenderCat ORDER BY CatId"));

        // A reply whose filter sets a type flag and a list but sends another list as null.
        PRX_UserFilter reply = new Gson().fromJson("{\"OnAuction\":true,\"TenderCats\":[{\"CatId\":12}],\"Regions\":null}", PRX_UserFilter.class);
        // SyncTransaction is called directly with only the filter, the fourth of seven arguments;
        // the other six are null, and it must return true.
        assertTrue(db.SyncTransaction(null, null, null, reply, null, null, null));
        // The sent list replaces FilterTenderCat, so 11 becomes 12, and OnAuction true is stored
        // as 1.
        assertEquals(Arrays.asList(12), ints("SELECT CatId FROM FilterTenderCat"));
        assertEquals(1, db.getFilter().OnAuction);
    }

    @Test
    public void updateStoresNewTendersAndMessagesOnceWithBadgeAndNotifications() throws Exception {
        // The user follows tender categories 111 and 121 and auction category 211, yet all eight
        // sample tenders are stored.
        insert("UserTenderCat", "CatId", 111, 121);
        insert("UserAuctionCat", "CatId", 211);
        // Robolectric's shadow of this manager records every notification the app posts.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        refresh(home);
        // One update stores tenders 100 to 107, each with its region, auction-category and
        // tender-category links.
        assertEquals(Arrays.asList(100, 101, 102, 103, 104, 105, 106, 107), ints("SELECT TndrId FROM Tender ORDER BY TndrId"));
        assertEquals(Arrays.asList(3, 4), ints("SELECT RegId FROM Tender_Region WHERE TndrId=101 ORDER BY RegId"));
        assertEquals(Arrays.asList(211), ints("SELECT CatId FROM Tender_AuctionCat WHERE TndrId=101"));
        assertEquals(Arrays.asList(221, 222), ints("SELECT CatId FROM Tender_TenderCat WHERE TndrId=102 ORDER BY CatId"));
        // Messages 1001 and 1002 arrive unread, with Seen=0.
        assertEquals(Arrays.asList(1001, 1002), ints("SELECT Id FROM Notification WHERE Seen=0 ORDER BY Id"));
        String updated = db.getUserProfile().ServerUpdateDate;
        assertNotEquals("19000101000001", updated);
        // 100, 101 and 103 are in the user's categories.
        assertEquals(3, TenderPhoneApplication.getBadgeNumber(app));
        // Exactly one badge broadcast was sent, and it carries the same count of 3.
        assertEquals(Arrays.asList(3), badges());
        // The texts are compared sorted, so the order of the two posts does not matter: one says 3
        // new tenders, the other 2 messages, with that count passed as a string.
        List<String> posted = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            posted.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        posted.sort(null);
        List<String> expected = new ArrayList<>(Arrays.asList(app.getString(R.string.UpdateTenders, 3), app.getString(R.string.NewNotification, "2")));
        expected.sort(null);
        assertEquals(expected, posted);

        // Clearing the shadow's record lets the second round prove that it posts nothing.
        nm.cancelAll();
        // The number of live Volley dispatcher threads is taken before the second round.
        long dispatchers = volleyDispatchers();
        refresh(home);
        // A second round reuses the app's request queue and starts no more dispatcher threads.
        assertEquals(dispatchers, volleyDispatchers());
        // Nothing is stored twice: still 8 tenders and 2 messages, still the single badge
        // broadcast of 3, and no notification posted.
        assertEquals(8, ints("SELECT TndrId FROM Tender").size());
        assertEquals(2, ints("SELECT Id FROM Notification").size());
        assertEquals(Arrays.asList(3), badges());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void refusedOrMissingAnswersEndTheWaiting() throws Exception {
        insert("UserTenderCat", "CatId", 111);
        // The refusing server binds to the port of the app's BaseUrl resource, so it answers where
        // the app sends its calls.
        int port = Uri.parse(app.getString(R.string.BaseUrl)).getPort();
        // The sample server is stopped first to free that port, then set to null so that tearDown
        // skips it.
        server.stop();
        server = null;
        // A service that refuses every call (403), as a real one may do for a device.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        refusing.createContext("/", ex -> {
            // Status 403 with a body of two bytes; the length passed matches the bytes of "{}"
            // that are written.
            ex.sendResponseHeaders(403, 2);
            ex.getResponseBody().write("{}".getBytes("UTF-8"));
            ex.close();
        });
        refusing.start();
        MainActivity home;
        try {
            // A refused activation must end in the Command_Failure toast and leave nothing stored.
            Activity popup = Robolectric.buildActivity(ActivationPopUpActivity.class).setup().get();
            enterCode(popup, R.id.enter, "AB12");
            assertRefused(popup, R.string.Command_Failure);
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The reset means the toast checked next can only come from this refresh.
            ShadowToast.reset();
            refresh(home);
            assertEquals(app.getString(R.string.Command_Failure), ShadowToast.getTextOfLatestToast());
        } finally {
            // stop(0) closes the server at once, so the refresh below reaches a port where nothing
            // listens.
            refusing.stop(0);
        }
        // No answer at all.
        ShadowToast.reset();
        // Even with no answer the refresh must end, since refresh() waits for endLoading, and it
        // must show no toast.
        refresh(home);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    //region helpers

    private static long volleyDispatchers() {
        // Volley's NetworkDispatcher is a Thread subclass, so the live dispatchers are found by
        // type among all threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private void refresh(MainActivity home) throws Exception {
        // The handler is called directly. endLoading must drop to false at once, which proves a
        // round has started, and the wait ends when it is true again and IsUpdating is cleared,
        // with a limit of 30 seconds.
        home.fragmentMohlatDaar.onRefresh();
        assertFalse(home.endLoading);
        AppHost.waitUntil(() -> home.endLoading && !TenderPhoneApplication.IsUpdating, 30000);
    }

    private void enterCode(Activity screen, int button, String code) {
        ((EditText) screen.findViewById(R.id.et_activationcode)).setText(code);
        AppHost.click(screen.findViewById(button));
    }

    /** The toast shows, the waiting dialog closes, the screen stays, and nothing is stored. */
    private void assertRefused(Activity screen, int message) throws Exception {
        // The toast is waited for first, then the latest dialog, the waiting one, must close; each
        // wait has a 30-second limit.
        String text = app.getString(message);
        AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000);
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        // An empty or null activation code, the unsynced date, isActive false, no started activity
        // and a screen that is not finishing together show that the refusal left no trace.
        UserPofile p = db.getUserProfile();
        assertTrue(p.ActivationCode == null || p.ActivationCode.isEmpty());
        assertEquals("19000101000001", p.ServerSyncDate);
        assertFalse(TenderPhoneApplication.get_isActive(app));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /** One tab's category tree, once built. */
    private static View tree(AddCategoryActivity add, boolean tender) throws Exception {
        // The check polls until the tab's fragment exists, has a view, and has set its progress
        // bar to GONE.
        AppHost.waitUntil(() -> {
            android.support.v4.app.Fragment f = tender ? add.addtendercategoryfragment : add.addauctioncategoryfragment;
            return f != null && f.getView() != null
                    && f.getView().findViewById(R.id.progressBarwaiting).getVisibility() == View.GONE;
        }, 30000);
        // The view is read again after the wait, because the fragment field may only have been
        // assigned while waiting.
        return (tender ? add.addtendercategoryfragment : add.addauctioncategoryfragment).getView();
    }

    /**
     * The counts come per level: level-1 titles, then level-2 checkboxes, then level-3 checkboxes.
     */
    private static List<Integer> sizes(View tree) {
        return Arrays.asList(all(tree, R.id.tv_lvl1category).size(), all(tree, R.id.chbox_lvl2category).size(),
                all(tree, R.id.chbox_lvl3category).size());
    }

    /** Views with this id under root, shown or not, in layout order. */
    private static List<View> all(View root, int id) {
        // The walk is depth-first with the root before its children, so the order matches the
        // layout, and hidden views are included.
        List<View> out = new ArrayList<>();
        if (root.getId() == id)
            out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /**
     * Each matching view is cast to TextView, so the id must belong to text views or checkboxes.
     */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : all(root, id))
            out.add(((TextView) v).getText().toString());
        return out;
    }

    /**
     * A read-only connection is opened and closed for each id; an id missing from the table leaves
     * the cursor empty, and getString then throws.
     */
    private List<String> names(String table, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            SQLiteDatabase d = open();
            // The table name is concatenated into the query, while the id is bound as a string
            // parameter.
            Cursor c = d.rawQuery("SELECT Name FROM " + table + " WHERE Id=?", new String[]{"" + id});
            c.moveToFirst();
            out.add(c.getString(0));
            c.close();
            d.close();
        }
        return out;
    }

    /**
     * The first column of each row is read as an int, in the query's own order; if there are no
     * rows the list is empty.
     */
    private static List<Integer> ints(String query) {
        List<Integer> out = new ArrayList<>();
        SQLiteDatabase d = open();
        Cursor c = d.rawQuery(query, null);
        while (c.moveToNext())
            out.add(c.getInt(0));
        c.close();
        d.close();
        return out;
    }

    /** The app's database file, read through a connection of the test's own. */
    private static SQLiteDatabase open() {
        // This is the same file that the app's DatabaseHelper uses, opened read-only so these
        // reads cannot change what the app wrote.
        String path = RuntimeEnvironment.getApplication().getDatabasePath(ConstHelper.APP_DATABASE_NAME).getPath();
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * One row is inserted per value, with only the given column set.
     */
    private void insert(String table, String column, int... values) {
        for (int v : values) {
            ContentValues cv = new ContentValues();
            cv.put(column, v);
            db.InsertRow(table, cv);
        }
    }

    /**
     * One int field is read from each object of the array, in array order.
     */
    private static List<Integer> ids(com.google.gson.JsonArray items, String key) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : items)
            out.add(e.getAsJsonObject().get(key).getAsInt());
        return out;
    }

    /** The counts of the launcher-badge broadcasts sent so far. */
    private List<Integer> badges() {
        // Badge broadcasts are picked out by their action; a missing count reads as -1.
        List<Integer> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                out.add(i.getIntExtra("badge_count", -1));
        return out;
    }
    //endregion
}
