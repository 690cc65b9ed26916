/*
 * Robolectric tests that drive the settings, about and contact-us screens the way a user reaches
 * them, through the home screen's menu dialog. Each test starts a local TenderServer with sample
 * data and a DatabaseWorker on the app database. Together with the user category and the help
 * flag, they let the home screen build as it would for a user past onboarding. The tests then
 * check what the screens show, what they store in the user profile and preferences, and what
 * reached the server.
 */
package com.caldetro.newTenderPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.google.gson.JsonObject;

import ir.elrora.BaseModule.helper.DateHelper;
import ir.elrora.BaseModule.helper.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.TenderServer;

/** Settings, about and contact us, each opened from the home menu as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * Item positions in the home menu dialog's list, passed to clickOnItem.
     */
    static final int MENU_SETTING = 1, MENU_CONTACTUS = 3, MENU_ABOUTUS = 5;

    Application ctx;
    TenderServer server;
    DatabaseWorker db;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Static fields are set on every run so each test starts from the same values, whatever an
        // earlier test left behind.
        TenderPhoneApplication.IsUpdating = false;
        TenderPhoneApplication.LastMainTab = 2;
        server = AppHost.startServer(AppHost.SAMPLE_DATA);
        db = new DatabaseWorker();
        // A user past onboarding: one category chosen, the help tour seen.
        ContentValues cat = new ContentValues();
        cat.put("CatId", 111);
        db.InsertRow("UserTenderCat", cat);
        TenderPhoneApplication.setFirstHelpShow(ctx, true);
    }

    @After
    public void tearDown() {
        // Stops the server so the next setUp can start a fresh one.
        server.stop();
    }

    /** Opens the home, its menu, and the given entry; returns the screen it starts. */
    static Activity fromMenu(int item) throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(home.findViewById(R.id.ic_openmenu));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper lets the click's posted work run, so the new activity is started
        // before follow looks for it.
        shadowOf(menu).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        return AppHost.follow(home);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsStoreAlertsPeriodAndFontSizeAndShowDeviceInfo() throws Exception {
        ContentValues uuid = new ContentValues();
        // Written to row Id=1 before the screen opens, so the screen reads it while building.
        uuid.put("UUID", "5f0c-uuid-test");
        db.UpdateRow("UserPofile", uuid, "Id=1");
        Activity s = fromMenu(MENU_SETTING);
        assertTrue(s instanceof SettingActivity);
        assertEquals("5f0c-uuid-test", text(s, R.id.tv_uuid));
        assertEquals("2.0.0-a", text(s, R.id.tv_version));
        // The first argument is the failure message and holds the shown size. The pattern needs a
        // positive whole number with ".0", e.g. "24.0 KB"; "0.0 KB" fails.
        assertTrue(text(s, R.id.tv_database_size), text(s, R.id.tv_database_size).matches("[1-9][0-9]*\\.0 (KB|MB)"));

        // Alerts off, then on again.
        ToggleButton alerts = (ToggleButton) s.findViewById(R.id.togglebutton_schedule);
        assertTrue(alerts.isChecked());
        // The flag is cleared before each change, so the later getUserSetting check proves that
        // this click set it again.
        TenderPhoneApplication.setUserSetting(ctx, false);
        AppHost.click(alerts);
        assertEquals(0, db.getUserProfile().NotificationAlert);
        assertTrue(TenderPhoneApplication.getUserSetting(ctx));
        AppHost.click(alerts);
        assertEquals(1, db.getUserProfile().NotificationAlert);

        // Every update period, each from the opened list.
        int[] options = {R.id.tv_setting_every_2h, R.id.tv_setting_every_2inday, R.id.tv_setting_every_1inday, R.id.tv_setting_every_1h};
        // Minutes for each option in the same order, e.g. the second option is stored as 720.
        int[] minutes = {120, 720, 1440, 60};
        for (int i = 0; i < options.length; i++) {
            TenderPhoneApplication.setUserSetting(ctx, false);
            // Each pass opens the list again, because choosing an option hides it, as the check
            // below shows.
            AppHost.click(s.findViewById(R.id.tbrow_schedule));
            View option = s.findViewById(options[i]);
            assertTrue(option.isShown());
            AppHost.click(option);
            assertEquals(minutes[i], db.getUserProfile().UpdatePeriod);
            // What NotificationService reads for its timer.
            assertEquals(minutes[i], SharedPreferencesHelper.GetInt(ctx, "ServiceTime", "time", -1));
            assertEquals(((TextView) option).getText().toString(), text(s, R.id.tv_setting_service_final));
            assertFalse(option.isShown());
            assertTrue(TenderPhoneApplication.getUserSetting(ctx));
        }

        // Every font size: large by its box, normal and small by their labels.
        int[] choices = {R.id.chbox_tick3, R.id.tv_set_Default_theme, R.id.tv_set_minusDefault_theme};
        // Large is chosen by its own checkbox, the others by their labels; exactly one box must
        // end up checked, the one matching the choice.
        int[] boxes = {R.id.chbox_tick3, R.id.chbox_tick2, R.id.chbox_tick1};
        int[] fontTypes = {3, 2, 1};
        int[] themes = {R.style.Theme_plusDefault, R.style.Theme_Deafult, R.style.Theme_minusDefault};
        for (int i = 0; i < choices.length; i++) {
            TenderPhoneApplication.setUserSetting(ctx, false);
            AppHost.click(s.findViewById(choices[i]));
            assertEquals(fontTypes[i], db.getUserProfile().FontType);
            for (int box : boxes)
                assertEquals(box == boxes[i], ((CheckBox) s.findViewById(box)).isChecked());
            assertEquals(themes[i], TenderPhoneApplication.getThemeX(ctx));
            assertTrue(TenderPhoneApplication.getUserSetting(ctx));
        }

        // The next screen opens with the small text style.
        AppHost.click(s.findViewById(R.id.ic_header_back));
        Activity next = AppHost.follow(s);
        assertTrue(next instanceof MainActivity);
        TypedValue style = new TypedValue();
        // With resolveRefs false, data holds the style resource id itself rather than a resolved
        // value.
        next.getTheme().resolveAttribute(android.R.attr.textViewStyle, style, false);
        assertEquals(R.style.TextView_Small, style.data);
    }

    /**
     * Each tender is linked to category 111, the one chosen in setUp, so clearing can be checked
     * on the link table too.
     */
    void insertTender(int id, int deadline, int favorited) {
        ContentValues t = new ContentValues();
        t.put("TndrId", id);
        t.put("TndrType", 1);
        t.put("TndrTitle", "T" + id);
        t.put("Deadline", deadline);
        t.put("Favorited", favorited);
        db.InsertRow("Tender", t);
        ContentValues cat = new ContentValues();
        cat.put("TndrId", id);
        cat.put("CatId", 111);
        db.InsertRow("Tender_TenderCat", cat);
    }

    @Test
    public void clearingDataRemovesExpiredUnstarredTendersOnly() throws Exception {
        // Removing the slashes turns the date into a yyyyMMdd number, so subtracting 10000 gives
        // the same day one year earlier, e.g. 14030515 becomes 14020515.
        int today = Integer.parseInt(DateHelper.todayShamsi().replace("/", ""));
        insertTender(1, today - 10000, 0);   // a year past, not starred
        insertTender(2, today - 10000, 1);   // a year past, starred
        insertTender(3, today, 0);           // ends today
        Activity s = fromMenu(MENU_SETTING);
        AppHost.click(s.findViewById(R.id.tv_cleardb));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        final String done = ctx.getString(R.string.ShrinkDB_Success);
        // Clearing finishes off the main thread; the wait ends once the success toast is the
        // latest one, with 30000 as the limit.
        AppHost.waitUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 30000);

        assertFalse(db.tenderExists(1));
        assertTrue(db.tenderExists(2));
        assertTrue(db.tenderExists(3));
        // Three link rows were inserted and only tender 1's was removed.
        assertEquals(2, count("SELECT count(*) FROM Tender_TenderCat"));
    }

    static int count(String sql) {
        // Opens a separate read-only connection on the same file, so the counts come from what was
        // written to disk. The cursor closes before the connection does.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(TenderPhoneApplication.db.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = file.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            file.close();
        }
    }

    @Test
    public void aboutShowsItsTextsAndOpensBothLinks() throws Exception {
        Activity a = fromMenu(MENU_ABOUTUS);
        assertTrue(a instanceof AboutUsActivity);
        String shown = String.join("\n", AppHost.visibleTexts(a));
        for (int title : new int[]{R.string.about_text_top_title, R.string.about_text_bottom_title, R.string.about_text_bottom2_title})
            assertTrue(shown.contains(ctx.getString(title)));
        // Only the first line of the long text is checked.
        assertTrue(shown.contains(ctx.getString(R.string.about_text_top).split("\n")[0]));

        AppHost.click(a.findViewById(R.id.tv_abouttext_channel));
        // getNextStartedActivity takes the intent off the queue, so the second call sees only the
        // second link's intent.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.tender-app.example", web.getDataString());
        AppHost.click(a.findViewById(R.id.tv_abouttext_bot));
        web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.tender-app.example/app", web.getDataString());
    }

    void fill(Activity c, String name, String mobile, String message) {
        ((EditText) c.findViewById(R.id.et_name)).setText(name);
        ((EditText) c.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) c.findViewById(R.id.et_message)).setText(message);
        ((EditText) c.findViewById(R.id.et_phone)).setText("02166001234");
        ((EditText) c.findViewById(R.id.et_mail)).setText("user@example.com");
    }

    void sendExpectingToast(Activity c, int toast) {
        // Clearing earlier toasts makes the latest toast come from this click. String.valueOf
        // turns a missing toast into "null", so the check fails as a mismatch instead of throwing.
        ShadowToast.reset();
        AppHost.click(c.findViewById(R.id.tbrow_sendmessage));
        assertEquals(ctx.getString(toast), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactUsSendsOnlyValidMessagesAndClearsTheForm() throws Exception {
        final Activity c = fromMenu(MENU_CONTACTUS);
        assertTrue(c instanceof ContactUsActivity);
        // One number is too short, the other has the right length but a wrong prefix; both must be
        // refused.
        for (String bad : new String[]{"0912345678", "08123456789"}) {
            fill(c, "Ali", bad, "Hello");
            sendExpectingToast(c, R.string.contactus_invalidMobile);
        }
        fill(c, "", "09123456789", "Hello");
        sendExpectingToast(c, R.string.contactus_fieldisEmpty);
        fill(c, "Ali", "09123456789", "");
        sendExpectingToast(c, R.string.contactus_fieldisEmpty);

        // Non-Latin text and markup characters check that the message reaches the server
        // unchanged, not escaped.
        fill(c, "علی", "09123456789", "سلام <&> there");
        AppHost.click(c.findViewById(R.id.tbrow_sendmessage));
        // The message field empties only after a successful send, so this waits for the send to
        // finish.
        AppHost.waitUntil(() -> text(c, R.id.et_message).isEmpty(), 30000);
        // Only the valid message reached the stand-in, as typed.
        List<JsonObject> kept = server.contactMessages();
        assertEquals(1, kept.size());
        assertEquals("علی", kept.get(0).get("Name").getAsString());
        assertEquals("09123456789", kept.get(0).get("Mobile").getAsString());
        assertEquals("سلام <&> there", kept.get(0).get("Message").getAsString());
        assertEquals("02166001234", kept.get(0).get("Phone").getAsString());
        assertEquals("user@example.com", kept.get(0).get("Email").getAsString());
        assertEquals(ctx.getString(R.string.contactus_sendMessageisOK), String.valueOf(ShadowToast.getTextOfLatestToast()));
        for (int id : new int[]{R.id.et_name, R.id.et_mobile, R.id.et_phone, R.id.et_mail})
            assertEquals("", text(c, id));
    }
}
