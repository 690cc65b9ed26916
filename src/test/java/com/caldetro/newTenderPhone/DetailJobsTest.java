/*
 * These tests drive the tender detail screens end to end under Robolectric. setUp resets the
 * static TenderPhoneApplication fields, starts TenderServer with the sample data plus tender 108,
 * and seeds the chosen categories. It then runs a real UpdateAsyncTask until the database holds
 * tender 108. Each test then goes through openFromHome, which opens MainActivity, taps the
 * tender's row and waits for the DetailActivity page. Assertions read the database through
 * DatabaseWorker, the toasts, the intents recorded by the shadows and the request counters of the
 * server. The last test instead drives a bare GestureImageView with hand-built touch events and
 * reads its image matrix.
 */
package com.caldetro.newTenderPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetro.newTenderPhone.Adapter.MainListAdapter;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Model.Database.Tender;
import com.caldetro.newTenderPhone.WebServicesClasses.UpdateAsyncTask;
import com.google.gson.JsonObject;

import ir.elrora.BaseModule.ui.pinchzoomimage.GestureImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.TenderServer;

/**
 * The tender detail jobs, each reached as a user reaches it: a real update from the server stand-in,
 * then a tap on the tender's row in the home's open tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * Directory of the files the server hands out. Tests compare saved bytes against 100.zip and
     * 105.png here.
     */
    private static final File FILES = new File("stubs/server/data/files");
    /**
     * Started fresh in each setUp on the port named by BaseUrl, and stopped in tearDown. The image
     * test also stops it early.
     */
    private TenderServer server;
    private Application app;
    private final DatabaseWorker db = new DatabaseWorker();

    @Before
    public void setUp() throws Exception {
        // The static fields are reset so that each test starts from the same state. setUp's wait
        // depends on IsUpdating turning false after the update ends.
        TenderPhoneApplication.IsUpdating = false;
        TenderPhoneApplication.Signal_UpdateFromStart = false;
        TenderPhoneApplication.tenderResultList = null;
        TenderPhoneApplication.LastMainTab = 1;
        TenderPhoneApplication.Mohlatdar_state = null;
        app = RuntimeEnvironment.getApplication();
        // The port comes from the app's own BaseUrl, so the app's requests reach this server
        // without any changes to the app.
        server = AppHost.startServer(AppHost.SAMPLE_DATA);
        // A tender that has documents but no document URL.
        server.addTender("{\"Id\":108,\"Type\":1,\"Title\":\"T108\",\"Buyer\":\"B\",\"InsertDate\":\"today\","
                + "\"PublishDate\":\"today\",\"Deadline\":\"today+5\",\"DocFlg\":true,\"Regions\":[1],"
                + "\"Categories\":[111],\"Details\":{\"Description\":\"D108\"}}");
        // As the splash and the first run leave things: the app folder, categories chosen, help seen.
        new File(Environment.getExternalStorageDirectory() + app.getString(R.string.TenderPhone_folder)).mkdirs();
        TenderPhoneApplication.setFirstHelpShow(app, true);
        // Category 111 is among these five ids and is the only category of the added tender 108,
        // so 108 falls inside the user's chosen categories.
        for (int cat : new int[]{111, 112, 121, 122, 311}) {
            ContentValues row = new ContentValues();
            row.put("CatId", cat);
            db.InsertRow("UserTenderCat", row);
        }
        // The update runs off the main thread. waitUntil idles the main looper so its callbacks
        // run, and db.tenderExists(108) proves the added tender was fetched and stored.
        new UpdateAsyncTask(app, true, "End_Thread", false, false).execute();
        AppHost.waitUntil(() -> !TenderPhoneApplication.IsUpdating && db.tenderExists(108), 30000);
    }

    @After
    public void tearDown() {
        // Stopping frees the port so the next setUp can start a server on the same port again.
        server.stop();
    }

    @Test
    public void openingFetchesShowsMarksSeenAndSwipesToTheNextOfTheList() throws Exception {
        DetailActivity detail = openFromHome(107);
        int[] list = TenderPhoneApplication.tenderResultList;
        // Checks that the pager's list holds more than two ids before the test swipes from tender
        // 107's position to the next one.
        assertTrue(list.length > 2);
        int pos = indexOf(list, 107);
        assertTrue(text(page(detail), R.id.tv_detail).contains("خدمات نظافت"));
        assertTrue(text(page(detail), R.id.tv_title).contains("مناقصه تأمین خدمات نظافت"));
        Tender seen = db.getTender(107);
        // A tender whose details are shown gets both seen flags set to 1. Compare tender 103
        // below, where only SeenGeneral becomes 1.
        assertEquals(1, seen.SeenGeneral);
        assertEquals(1, seen.SeenDetails);
        assertTrue(TenderPhoneApplication.getUserSeen(app));

        swipeToNext(detail.pager);
        int next = list[pos + 1];
        assertEquals(pos + 1, detail.pager.getCurrentItem());
        // The page label is 1-based. Moving from index pos to pos + 1 shows pos + 2; for example,
        // with pos 3 of 10 the label reads 5 of 10.
        assertEquals(app.getString(R.string.detail_pagenumber, pos + 2, list.length),
                ((TextView) detail.findViewById(R.id.tv_pagenumber)).getText().toString());
        // The next page loads its tender asynchronously, so the test waits for its SeenDetails
        // flag and its visible detailView before checking the title.
        AppHost.waitUntil(() -> db.getTender(next).SeenDetails == 1 && shown(page(detail)), 30000);
        assertTrue(text(page(detail), R.id.tv_title).contains(db.getTender(next).TndrTitle));
    }

    @Test
    public void lockedDetailsLeadToBlockAndActivationWhichTheServerRefuses() throws Exception {
        DetailActivity detail = openFromHome(103);
        View page = page(detail);
        // For a locked tender, tv_detail holds the detail_showdetail string instead of the
        // description, and the address row is gone.
        assertTrue(text(page, R.id.tv_detail).contains(app.getString(R.string.detail_showdetail)));
        assertEquals(View.GONE, page.findViewById(R.id.tv_address).getVisibility());
        assertEquals(1, db.getTender(103).SeenGeneral);
        assertEquals(0, db.getTender(103).SeenDetails);

        AppHost.click(page.findViewById(R.id.tv_detail));
        // follow takes the intent the detail screen started and builds that activity, so each
        // screen in the chain is the one the app chose.
        Activity block = AppHost.follow(detail);
        assertTrue(block instanceof DetailBlockActivity);
        AppHost.click(block.findViewById(R.id.ic_tablock_activation));
        Activity activation = AppHost.follow(block);
        assertTrue(activation instanceof ActivationActivity);
        ((EditText) activation.findViewById(R.id.et_activationcode)).setText("1234-5678");
        AppHost.click(activation.findViewById(R.id.tbrow_accept));
        String refused = app.getString(R.string.Activation_InvalidCode);
        // The server refuses the code, shown by the Activation_InvalidCode toast. The app stays
        // inactive and the activation screen stays open.
        AppHost.waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertFalse(TenderPhoneApplication.get_isActive(app));
        assertFalse(activation.isFinishing());
    }

    @Test
    public void starTogglesFavoritedAndMarksFavouritesForSync() throws Exception {
        DetailActivity detail = openFromHome(107);
        assertFalse(TenderPhoneApplication.getUserFavorited(app));
        AppHost.click(detail.findViewById(R.id.ic_star));
        // The first tap sets the row's Favorited to 1 and sets the user-level favorited flag. The
        // second tap returns the row to 0.
        assertEquals(1, db.getTender(107).Favorited);
        assertTrue(TenderPhoneApplication.getUserFavorited(app));
        AppHost.click(detail.findViewById(R.id.ic_star));
        assertEquals(0, db.getTender(107).Favorited);
    }

    @Test
    public void shareOffersAChooserAndReminderAsksTheCalendar() throws Exception {
        DetailActivity detail = openFromHome(100);
        String title = db.getTender(100).TndrTitle;
        AppHost.click(detail.findViewById(R.id.ic_share));
        // getNextStartedActivity consumes the recorded intent, so the later call after the
        // reminder tap returns the calendar intent, not this chooser.
        Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(title));

        AppHost.click(detail.findViewById(R.id.ic_reminder));
        Intent reminder = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, reminder.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, reminder.getData());
        assertEquals(title, reminder.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void documentsAreSavedAndCountedOrMissingOrDenied() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.TenderPhone_folder) + "100.zip");
        // Without the app folder the zip cannot be written: that is no document, not a download.
        assertTrue(zip.getParentFile().delete());
        DetailActivity noFolder = openFromHome(100);
        AppHost.click(noFolder.findViewById(R.id.ic_asnad));
        // The test waits for any started activity, then checks that it is NoDocumentActivity
        // rather than a viewer of a downloaded file.
        AppHost.waitUntil(() -> Shadows.shadowOf(noFolder).peekNextStartedActivity() != null, 30000);
        assertEquals(new ComponentName(app, NoDocumentActivity.class), Shadows.shadowOf(noFolder).getNextStartedActivity().getComponent());
        // The folder is recreated so that the rest of the test can download into it.
        assertTrue(zip.getParentFile().mkdir());

        DetailActivity detail = openFromHome(100);
        AppHost.click(detail.findViewById(R.id.ic_asnad));
        // downloadCount counts the server's download requests for tender 100, so 1 means exactly
        // one fetch so far.
        AppHost.waitUntil(() -> server.downloadCount(100) == 1, 30000);
        assertTrue(Arrays.equals(Files.readAllBytes(new File(FILES, "100.zip").toPath()), Files.readAllBytes(zip.toPath())));
        assertEquals(app.getString(R.string.detail_doc_download_complete), ShadowToast.getTextOfLatestToast());
        // After saving, the app offers the zip to other apps through ACTION_VIEW with the
        // application/zip type.
        Intent open = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(zip), open.getData());
        assertEquals("application/zip", open.getType());
        // A cancelled download (of 104) does not stop a later new download of the stored 100.zip.
        detail.pager.setCurrentItem(indexOf(TenderPhoneApplication.tenderResultList, 104));
        detail.findViewById(R.id.ic_asnad).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CountDownLatch ran = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown runs only after
        // earlier queued AsyncTasks have finished. advance(10) then runs their main-thread
        // callbacks.
        AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        ran.await();
        AppHost.advance(10);
        detail.pager.setCurrentItem(indexOf(TenderPhoneApplication.tenderResultList, 100));
        AppHost.click(detail.findViewById(R.id.ic_asnad));
        // Because 100.zip is already stored, the tap raises a dialog. Its positive button starts a
        // new download, which raises the server count from 1 to 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> server.downloadCount(100) == 2, 30000);
        assertTrue(zip.exists());
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(detail).getNextStartedActivity().getAction());

        DetailActivity absent = openFromHome(104);
        AppHost.click(absent.findViewById(R.id.ic_asnad));
        AppHost.waitUntil(() -> Shadows.shadowOf(absent).peekNextStartedActivity() != null, 30000);
        assertTrue(AppHost.follow(absent) instanceof NoDocumentActivity);
        // Tender 104 leads to NoDocumentActivity without any download request reaching the server.
        assertEquals(0, server.downloadCount(104));

        DetailActivity denied = openFromHome(108);
        AppHost.click(denied.findViewById(R.id.ic_asnad));
        // Tender 108 has DocFlg set but no document URL. The tap gives an AccessDenied toast and
        // starts no activity.
        assertEquals(app.getString(R.string.AccessDenied), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(denied).getNextStartedActivity());
    }

    @Test
    public void orderingDocumentsSendsOnlyAFilledForm() throws Exception {
        DetailActivity detail = openFromHome(107);
        AppHost.click(detail.findViewById(R.id.ic_sefareshasnad));
        Activity order = AppHost.follow(detail);
        assertTrue(order instanceof DetailDocRequestActivity);
        int[] fields = {R.id.et_flname, R.id.et_companyname, R.id.et_tel, R.id.et_fax, R.id.et_mob};
        // The mobile value is blank, so the first submit must be refused with the fill_all_fields
        // toast while the typed values stay in place.
        String[] values = {"علی رضایی", "شرکت نمونه", "02112345678", "02112345679", ""};
        for (int i = 0; i < fields.length; i++)
            ((EditText) order.findViewById(fields[i])).setText(values[i]);
        AppHost.click(order.findViewById(R.id.tbrow_accept));
        assertEquals(app.getString(R.string.orderdocuments_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals("علی رضایی", ((EditText) order.findViewById(R.id.et_flname)).getText().toString());

        ((EditText) order.findViewById(R.id.et_mob)).setText("09121234567");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.click(order.findViewById(R.id.tbrow_accept));
        assertEquals(app.getString(R.string.No_Connection), ShadowToast.getTextOfLatestToast());
        // Offline, the app shows the No_Connection toast, leaves no dialog showing and sends
        // nothing, so the server records no requests.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(server.docRequests().isEmpty());

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.click(order.findViewById(R.id.tbrow_accept));
        // A successful send clears the form, so the test waits for the name field to become empty.
        AppHost.waitUntil(() -> ((EditText) order.findViewById(R.id.et_flname)).getText().length() == 0, 30000);
        assertEquals(app.getString(R.string.orderdocuments_sendMessageisOK), ShadowToast.getTextOfLatestToast());
        // docRequests returns the JSON bodies the server received. Exactly one arrives, carrying
        // tender 107 and the typed name and mobile.
        List<JsonObject> kept = server.docRequests();
        assertEquals(1, kept.size());
        assertEquals(107, kept.get(0).get("TndrId").getAsInt());
        assertEquals("علی رضایی", kept.get(0).get("FullName").getAsString());
        assertEquals("09121234567", kept.get(0).get("Mobile").getAsString());
    }

    @Test
    public void imageIsDownloadedShownSavedAndThenShownWithoutDownload() throws Exception {
        DetailActivity detail = openFromHome(105);
        AppHost.click(detail.findViewById(R.id.ic_picture));
        DetailShowImageActivity image = (DetailShowImageActivity) AppHost.follow(detail);
        // The test waits until the screen's view field is set, which marks the image as loaded.
        AppHost.waitUntil(() -> image.view != null, 30000);
        assertShowsTheImage(image);

        image.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Leaving the image screen asks whether to save the image. The positive button stores the
        // PNG as Base64 in the tender's Image column.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.advance(10);
        byte[] png = Files.readAllBytes(new File(FILES, "105.png").toPath());
        String stored = db.getTender(105).Image;
        // The stored Base64 is decoded and compared byte for byte with the file the server sent.
        assertTrue(Arrays.equals(png, android.util.Base64.decode(stored, android.util.Base64.DEFAULT)));
        DetailActivity back = (DetailActivity) AppHost.follow(image);

        // With the server stopped, the second opening can only show the image stored in the
        // database.
        server.stop();
        AppHost.click(back.findViewById(R.id.ic_picture));
        DetailShowImageActivity again = (DetailShowImageActivity) AppHost.follow(back);
        assertShowsTheImage(again);
        assertEquals("", again.imageContent);
    }

    @Test
    public void gestureImageViewZoomsWithTwoFingersAndPansWithOne() {
        GestureImageView view = new GestureImageView(app);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 800);
        // A 200×100 bitmap fitted into an 800×800 view is scaled by min(800/200, 800/100) = 4, so
        // MSCALE_X starts at 4.
        assertEquals(4f, matrixValue(view, Matrix.MSCALE_X), 0.01f);

        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 280, 400));
        // The pointer index 1 is shifted into the action, which marks the second finger going
        // down.
        view.onTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 280, 400, 520, 400));
        // The fingers start 240 px apart at x = 280 and x = 520. Each move spreads them 30 px
        // further on each side, and after six moves they stand at 100 and 700, 600 px apart. The
        // test only asserts that the scale passes 6.
        for (int i = 1; i <= 6; i++)
            view.onTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 280 - 30 * i, 400, 520 + 30 * i, 400));
        view.onTouchEvent(touch(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400, 700, 400));
        view.onTouchEvent(touch(t, t + 210, MotionEvent.ACTION_UP, 100, 400));
        float zoomed = matrixValue(view, Matrix.MSCALE_X);
        assertTrue("zoomed: " + zoomed, zoomed > 6f);

        float x = matrixValue(view, Matrix.MTRANS_X);
        t = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 400, 400));
        view.onTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 370, 400));
        view.onTouchEvent(touch(t, t + 40, MotionEvent.ACTION_MOVE, 340, 400));
        view.onTouchEvent(touch(t, t + 60, MotionEvent.ACTION_UP, 340, 400));
        // A one-finger drag from x = 400 to x = 340 must move the image 60 px left and leave the
        // zoom unchanged.
        assertEquals(x - 60, matrixValue(view, Matrix.MTRANS_X), 0.5f);
        assertEquals(zoomed, matrixValue(view, Matrix.MSCALE_X), 0.001f);
    }

    //region helpers

    /** Opens the home, taps the tender's row in the open tab, and waits until its details are shown. */
    private DetailActivity openFromHome(int tenderId) throws Exception {
        // A fresh home screen is built on every call, so each opening goes through the real list.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits until the fragment's list has an adapter, which means the rows loaded
        // from the database are in place.
        AppHost.waitUntil(() -> home.fragmentMohlatDaar != null && home.fragmentMohlatDaar.getView() != null
                && ((ListView) home.fragmentMohlatDaar.getView().findViewById(R.id.listView)).getAdapter() != null, 30000);
        ListView list = (ListView) home.fragmentMohlatDaar.getView().findViewById(R.id.listView);
        // TndrIds gives the row order. indexOf fails the test if the tender is not listed.
        int pos = indexOf(((MainListAdapter) list.getAdapter()).TndrIds(), tenderId);
        // setSelection scrolls the row into view, and advance lets layout run so the row becomes a
        // child of the list. The child index is counted from the first visible position.
        list.setSelection(pos);
        AppHost.advance(10);
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        AppHost.click(row.findViewById(R.id.tbrow_clickitem));
        DetailActivity detail = (DetailActivity) AppHost.follow(home);
        AppHost.waitUntil(() -> shown(page(detail)), 30000);
        // Confirms that the pager opened at the tapped tender's position in tenderResultList.
        assertEquals(tenderId, TenderPhoneApplication.tenderResultList[detail.pager.getCurrentItem()]);
        return detail;
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++)
            if (ids[i] == id)
                return i;
        throw new AssertionError("tender " + id + " is not in the list " + Arrays.toString(ids));
    }

    private static View page(DetailActivity detail) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // this finds the fragment of the current item.
        Fragment f = detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + detail.pager.getCurrentItem());
        // A page whose fragment has not been created yet gives null, which shown treats as not
        // loaded.
        return f == null ? null : f.getView();
    }

    private static boolean shown(View page) {
        // A visible detailView is taken as the sign that the page's tender has loaded.
        return page != null && page.findViewById(R.id.detailView).getVisibility() == View.VISIBLE;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A finger drawn from right to left across the pager. */
    private static void swipeToNext(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        assertTrue(w > 0);
        pager.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y));
        // The finger moves from 80% of the width down to 20%, 15% per step, through 65%, 50%, 35%
        // and 20%. advance(500) then lets the page settle.
        for (int i = 1; i <= 4; i++)
            pager.dispatchTouchEvent(touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.8f - 0.15f * i), y));
        pager.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, w * 0.2f, y));
        AppHost.advance(500);
    }

    /** A touch event with one pointer per (x, y) pair, pointer ids 0, 1, ... */
    private static MotionEvent touch(long down, long time, int action, float... xy) {
        // Each pointer takes one x and y pair. A trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // One event carries all pointers. The metaState, buttonState, deviceId, edgeFlags, source
        // and flags are all 0, and the x and y precision are 1.
        return MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static float matrixValue(GestureImageView view, int index) {
        float[] values = new float[9];
        // getValues fills the 3×3 matrix row by row. MSCALE_X is index 0 and MTRANS_X is index 2.
        view.getImageMatrix().getValues(values);
        return values[index];
    }

    private static void assertShowsTheImage(DetailShowImageActivity screen) {
        Bitmap shown = ((BitmapDrawable) screen.view.getDrawable()).getBitmap();
        // The image served for tender 105 is expected to arrive at 64×64 pixels.
        assertEquals(64, shown.getWidth());
        assertEquals(64, shown.getHeight());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.online_image_header).getVisibility());
        // The image view must still be attached to a parent, as well as the header being visible.
        assertNotNull(screen.view.getParent());
    }

    //endregion
}
