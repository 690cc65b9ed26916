/*
 * Robolectric tests that drive the filter screens end to end and check both the stored filter rows
 * and which tenders the home list then shows. Before each test, setUp clears the static
 * TenderPhoneApplication fields, starts a TenderServer with AppHost.SAMPLE_DATA, seeds the user's
 * categories and runs a real UpdateAsyncTask until eight tenders are stored. Each test moves
 * between screens with open(), which clicks a view and follows the activity it starts. Results are
 * read back through DatabaseWorker and through shownIds on the home's fragmentMohlatDaar list. The
 * static application fields, the database and the running server are shared by everything in a
 * test, and tearDown stops the server.
 */
package com.caldetro.newTenderPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetro.newTenderPhone.Adapter.MainListAdapter;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.HolderCompletionView;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.Database.Region;
import com.caldetro.newTenderPhone.WebServicesClasses.UpdateAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import stubserver.TenderServer;

/** The filter jobs from the home's filter icon: editor, category and province pickers, buyers, summary. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    // Buyers of the sample tenders 101 and 105 (a buyer matches by substring).
    static final String CITY3 = "شهرداری منطقه سه";
    /**
     * Typing the shorter prefix offers both CITY and CITY3; appending more text later leaves only
     * CITY3, because CITY does not contain the appended words.
     */
    static final String CITY = "شهرداری";

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    TenderServer server;
    Context app;
    /**
     * Seeds the user category tables and reads back the filter tables after a screen has written
     * them.
     */
    DatabaseWorker db;

    @Before
    public void setUp() throws Exception {
        // These are static fields, so they can keep values from an earlier test run in the same
        // class loader; resetting them keeps a leftover filter flag, bundle or update state from
        // changing how the screens behave.
        TenderPhoneApplication.FilterModified = false;
        TenderPhoneApplication.isChangeCheckedType = false;
        TenderPhoneApplication.OnTender = 1;
        TenderPhoneApplication.OnAuction = 1;
        TenderPhoneApplication.OnInquiry = 1;
        TenderPhoneApplication.Bundle_regionList = null;
        TenderPhoneApplication.Bundle_tCatList = null;
        TenderPhoneApplication.Bundle_aCatList = null;
        TenderPhoneApplication.Rooz_state = null;
        TenderPhoneApplication.Mohlatdar_state = null;
        TenderPhoneApplication.Setaredar_state = null;
        TenderPhoneApplication.LastMainTab = 1;
        TenderPhoneApplication.IsUpdating = false;
        TenderPhoneApplication.Signal_UpdateFromStart = false;
        // The server has to be running before UpdateAsyncTask fetches from it below.
        server = AppHost.startServer(AppHost.SAMPLE_DATA);
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseWorker();
        // Set before home() builds any MainActivity.
        TenderPhoneApplication.setFirstHelpShow(app, true);
        // The user's categories: every leaf the sample tenders use.
        for (int id : new int[]{111, 112, 121, 122, 221, 222, 311, 312})
            db.InsertRow("UserTenderCat", catRow(id));
        // Id 112 is seeded as both a tender and an auction category, so the two tables overlap on
        // that id.
        for (int id : new int[]{211, 112})
            db.InsertRow("UserAuctionCat", catRow(id));
        // The tenders come in through a real update against the stand-in.
        new UpdateAsyncTask(app, true, "End_Thread", false, false).execute();
        // Waits up to 30 s for all eight sample tenders (ids 100 to 107) and for the update flag
        // to clear, so no test starts while the update is still writing.
        AppHost.waitUntil(() -> db.getTotalTendersCount() == 8 && !TenderPhoneApplication.IsUpdating, 30000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editorWritesFilterFromCategoryAndProvincePickers() throws Exception {
        // With no filter stored, the list shows all eight tenders.
        MainActivity home = home();
        assertEquals(ids(100, 101, 102, 103, 104, 105, 106, 107), shownIds(home));
        // With no filter stored, the filter icon opens FilterActivity; once a filter exists it
        // opens FilterShowActivity instead, as the other tests show.
        Activity editor = open(home, R.id.ic_filter);
        assertTrue(editor instanceof FilterActivity);

        // Types: tender and inquiry, no auction.
        AppHost.click(editor.findViewById(R.id.tbrow_type));
        // setUp turns on all three types, so this click unchecks auction and leaves tender and
        // inquiry.
        AppHost.click(editor.findViewById(R.id.chbox_filter_type_auction));

        // Categories: deselect all, then two tender categories.
        Activity cats = open(editor, R.id.tbrow_choosecategory);
        assertTrue(cats instanceof FilterCategoryActivity);
        final Activity c = cats;
        // The category rows appear only after the screen has started, so the test waits up to 20 s
        // before it clicks by label.
        AppHost.waitUntil(() -> findText(c, "ساخت بنا") != null, 20000);
        AppHost.click(firstShown(cats, R.id.tbrow_deselectall));
        AppHost.click(findText(cats, "ساخت بنا"));
        AppHost.click(findText(cats, "راه‌سازی"));
        // Accepting the category screen returns to the editor, whose category summary now names
        // the chosen categories.
        editor = open(cats, R.id.tbrow_header_accept);
        assertTrue(editor instanceof FilterActivity);
        assertTrue(text(editor, R.id.tv_filter_category).contains("ساخت بنا"));

        // Provinces: select all and deselect all, then two provinces.
        Activity regions = open(editor, R.id.tbrow_chooseregion);
        assertTrue(regions instanceof FilterRegionActivity);
        // Province names are read from the region table, so the text checks match whatever labels
        // are stored.
        String p8 = regionName(8), p15 = regionName(15);
        AppHost.click(regions.findViewById(R.id.tbrow_deselectall));
        AppHost.click(regions.findViewById(R.id.tbrow_selectall));
        AppHost.click(regions.findViewById(R.id.tbrow_deselectall));
        // tapRow uses the position id minus one, so province 8 is row 7 and province 15 is row 14;
        // this relies on the list being ordered by id.
        tapRow(regions, 8 - 1, p8);
        tapRow(regions, 15 - 1, p15);
        editor = open(regions, R.id.tbrow_accept);
        assertTrue(text(editor, R.id.tv_filter_region).contains(p8));
        // With auction unchecked, the type summary shows filter_type_estelambaha and does not show
        // the auction label.
        assertTrue(text(editor, R.id.tv_filter_type).contains(app.getString(R.string.filter_type_estelambaha)));
        assertFalse(text(editor, R.id.tv_filter_type).contains(app.getString(R.string.filter_type_auction)));

        // Accepting stores the filter, shows the RunCommandOK toast and returns to the home
        // screen.
        home = (MainActivity) open(editor, R.id.tbrow_acceptfilter);
        assertEquals(app.getString(R.string.RunCommandOK), ShadowToast.getTextOfLatestToast());
        Filter filter = db.getFilter();
        assertEquals(1, filter.OnTender);
        assertEquals(1, filter.OnInquiry);
        assertEquals(0, filter.OnAuction);
        TreeSet<Integer> tcats = new TreeSet<>();
        for (FilterTenderCat f : db.getFilterTenderCat())
            tcats.add(f.CatId);
        // Only the two clicked leaves are stored: 111 and 121 out of the eight seeded ones.
        assertEquals(ids(111, 121), tcats);
        // No auction categories are stored, because auction was unchecked.
        assertTrue(db.getFilterAuctionCat().isEmpty());
        TreeSet<Integer> regs = new TreeSet<>();
        for (FilterRegion f : db.getFilterRegion())
            regs.add(f.RegId);
        assertEquals(ids(8, 15), regs);
        // Storing the filter also turns on the user-filter flag.
        assertTrue(TenderPhoneApplication.getUserFilter(app));
        // 100 (building, province 8) and 103 (road, province 15).
        assertEquals(ids(100, 103), shownIds(waitLoaded(home)));
    }

    @Test
    public void buyerTokensFilterTheListsOnlyForActiveUsers() throws Exception {
        TenderPhoneApplication.set_isActive(app, true);
        FilterActivity editor = (FilterActivity) open(home(), R.id.ic_filter);
        HolderCompletionView holder = (HolderCompletionView) editor.findViewById(R.id.et_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());

        // Typing offers the matching buyers; the first becomes a token.
        final Adapter offers = holder.getAdapter();
        holder.requestFocus();
        holder.getText().append("شهردار");
        // The offers arrive after the text changes, so the test waits until the adapter holds
        // exactly the two matching buyers.
        AppHost.waitUntil(() -> offers.getCount() == 2, 20000);
        assertEquals(new TreeSet<>(Arrays.asList(CITY3, CITY)),
                new TreeSet<>(Arrays.asList(offers.getItem(0).toString(), offers.getItem(1).toString())));
        // The longer text matches only CITY3, so there is a single offer.
        holder.getText().append("ی منطقه");
        AppHost.waitUntil(() -> offers.getCount() == 1, 20000);
        // performCompletion turns that single offer into the first token.
        holder.performCompletion();
        holder.getText().append("بیمار");
        // The second token comes from a different buyer that also has exactly one match.
        AppHost.waitUntil(() -> offers.getCount() == 1, 20000);
        holder.performCompletion();
        assertEquals(2, holder.getObjects().size());
        // Backspace removes the last token, and the listener forgets it.
        holder.setSelection(holder.getText().length());
        // With the cursor at the end, the delete key removes the last token, the second buyer, and
        // leaves only CITY3.
        holder.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(1, holder.getObjects().size());

        MainActivity home = (MainActivity) open(editor, R.id.tbrow_acceptfilter);
        List<FilterBuyer> buyers = db.getFilterBuyer();
        // Only the remaining token is written as a FilterBuyer row.
        assertEquals(1, buyers.size());
        assertEquals(CITY3, buyers.get(0).BuyerName);
        // Tender 101 is the only tender whose buyer contains CITY3.
        assertEquals(ids(101), shownIds(waitLoaded(home)));

        // Inactive: the same stored buyer is ignored and the field is hidden.
        TenderPhoneApplication.set_isActive(app, false);
        // A fresh home screen after deactivation shows all eight tenders, even though the CITY3
        // buyer row is still stored.
        home = home();
        assertEquals(ids(100, 101, 102, 103, 104, 105, 106, 107), shownIds(home));
        Activity summary = open(home, R.id.ic_filter);
        // The summary also leaves the stored buyer out for an inactive user.
        assertFalse(text(summary, R.id.tv_filter_holder).contains(CITY3));
        // Because a filter is stored, the icon leads to the summary, and tbrow_newfilter opens the
        // editor from there.
        editor = (FilterActivity) open(summary, R.id.tbrow_newfilter);
        assertEquals(View.GONE, editor.findViewById(R.id.et_holder).getVisibility());
    }

    @Test
    public void summaryShowsTheFilterAndRemovingItShowsEverything() throws Exception {
        TenderPhoneApplication.set_isActive(app, true);
        ArrayList<FilterTenderCat> t = new ArrayList<>();
        FilterTenderCat t1 = new FilterTenderCat();
        t1.CatId = 111;
        t.add(t1);
        ArrayList<FilterAuctionCat> a = new ArrayList<>();
        FilterAuctionCat a1 = new FilterAuctionCat();
        a1.CatId = 211;
        a.add(a1);
        ArrayList<FilterRegion> r = new ArrayList<>();
        for (int id : new int[]{8, 3}) {
            FilterRegion f = new FilterRegion();
            f.RegId = id;
            r.add(f);
        }
        ArrayList<FilterBuyer> b = new ArrayList<>();
        FilterBuyer b1 = new FilterBuyer();
        b1.BuyerName = CITY3;
        b.add(b1);
        // Writes the whole filter in one call, which returns true on success; the summary then
        // shows the flags 1, 1, 0 as the tender and auction labels without
        // filter_type_estelambaha.
        assertTrue(db.FilterTransaction(1, 1, 0, t, a, r, b, null));

        MainActivity home = home();
        // Combining category 111, auction category 211, provinces 8 and 3 and buyer CITY3 leaves
        // only tender 101.
        assertEquals(ids(101), shownIds(home));
        Activity summary = open(home, R.id.ic_filter);
        assertTrue(summary instanceof FilterShowActivity);
        String type = text(summary, R.id.tv_filter_type);
        assertTrue(type.contains(app.getString(R.string.filter_type_tender)));
        assertTrue(type.contains(app.getString(R.string.filter_type_auction)));
        assertFalse(type.contains(app.getString(R.string.filter_type_estelambaha)));
        String cats = text(summary, R.id.tv_filter_category);
        // The category summary lists both the tender category and the auction category names.
        assertTrue(cats.contains("ساخت بنا") && cats.contains("خودرو سواری"));
        String regs = text(summary, R.id.tv_filter_region);
        assertTrue(regs.contains(regionName(8)) && regs.contains(regionName(3)));
        assertTrue(text(summary, R.id.tv_filter_holder).contains(CITY3));

        AppHost.click(summary.findViewById(R.id.tbrow_removefilter));
        // Removing the filter asks for confirmation first, so the test presses the positive button
        // of the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppHost.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming deletes the filter row and empties all four child tables.
        assertNull(db.getFilter());
        assertTrue(db.getFilterTenderCat().isEmpty() && db.getFilterAuctionCat().isEmpty()
                && db.getFilterRegion().isEmpty() && db.getFilterBuyer().isEmpty());
        // The summary then returns home, and the list shows all eight tenders again.
        home = (MainActivity) AppHost.follow(summary);
        assertEquals(ids(100, 101, 102, 103, 104, 105, 106, 107), shownIds(waitLoaded(home)));
    }

    @Test
    public void acceptNeedsATypeACategoryAndAProvince() throws Exception {
        Activity editor = open(home(), R.id.ic_filter);
        AppHost.click(editor.findViewById(R.id.tbrow_type));
        // A type turned off and on again narrows nothing: accepting stores no filter.
        AppHost.click(editor.findViewById(R.id.chbox_filter_type_auction));
        // Unchecking auction and checking it again leaves every type on, which narrows nothing, so
        // accepting stores no filter and leaves the user-filter flag off.
        AppHost.click(editor.findViewById(R.id.chbox_filter_type_auction));
        Activity home = open(editor, R.id.tbrow_acceptfilter);
        assertTrue(home instanceof MainActivity);
        assertNull(db.getFilter());
        assertFalse(TenderPhoneApplication.getUserFilter(app));
        // The same from a category's screen goes back there.
        editor = Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class)
                .putExtra("fromActivity", "TACategoryShowActivity")).setup().get();
        AppHost.click(editor.findViewById(R.id.tbrow_type));
        AppHost.click(editor.findViewById(R.id.chbox_filter_type_auction));
        AppHost.click(editor.findViewById(R.id.chbox_filter_type_auction));
        AppHost.click(editor.findViewById(R.id.tbrow_acceptfilter));
        // The started intent is read directly from the shadow here, and its component must be
        // TACategoryShowActivity.
        assertEquals(TACategoryShowActivity.class.getName(), org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertNull(db.getFilter());

        editor = open(waitLoaded((MainActivity) home), R.id.ic_filter);
        assertTrue(editor instanceof FilterActivity);
        AppHost.click(editor.findViewById(R.id.tbrow_type));
        // Tender takes inquiry along.
        AppHost.click(editor.findViewById(R.id.chbox_filter_type_tender));
        AppHost.click(editor.findViewById(R.id.chbox_filter_type_auction));
        AppHost.click(editor.findViewById(R.id.tbrow_acceptfilter));
        // With no type left, accepting only shows no_type_selected; the editor stays open and
        // nothing is stored.
        assertEquals(app.getString(R.string.no_type_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(db.getFilter());

        // Checking tender again restores a type, so the later rejections come from the category
        // and province checks.
        AppHost.click(editor.findViewById(R.id.chbox_filter_type_tender));
        Activity cats = open(editor, R.id.tbrow_choosecategory);
        final Activity c = cats;
        // Waits until the category screen's deselect row is shown before clicking it.
        AppHost.waitUntil(() -> firstShown(c, R.id.tbrow_deselectall) != null, 20000);
        AppHost.click(firstShown(cats, R.id.tbrow_deselectall));
        AppHost.click(cats.findViewById(R.id.tbrow_header_accept));
        // Accepting with no category selected shows no_field_selected_cat and keeps the screen
        // open.
        assertEquals(app.getString(R.string.no_field_selected_cat), ShadowToast.getTextOfLatestToast());
        assertFalse(cats.isFinishing());

        Activity regions = open(editor, R.id.tbrow_chooseregion);
        AppHost.click(regions.findViewById(R.id.tbrow_deselectall));
        AppHost.click(regions.findViewById(R.id.tbrow_accept));
        // Accepting with no province selected shows no_field_selected_reg and keeps the screen
        // open.
        assertEquals(app.getString(R.string.no_field_selected_reg), ShadowToast.getTextOfLatestToast());
        assertFalse(regions.isFinishing());
        // None of the rejected accepts wrote a filter.
        assertNull(db.getFilter());
    }

    // ---- helpers ----

    static ContentValues catRow(int id) {
        // Holds only the CatId column, the one value the test sets when inserting into a user
        // category table.
        ContentValues v = new ContentValues();
        v.put("CatId", id);
        return v;
    }

    static TreeSet<Integer> ids(int... ids) {
        // A sorted set lets the checks compare ids without caring about list order or duplicates.
        TreeSet<Integer> out = new TreeSet<>();
        for (int id : ids)
            out.add(id);
        return out;
    }

    String regionName(int id) {
        for (Region r : db.getRegion())
            if (r.Id == id)
                return r.Name;
        // Fails the test and names the missing id, instead of returning null into a later contains
        // check.
        throw new AssertionError("no region " + id);
    }

    MainActivity home() throws Exception {
        // Builds a new MainActivity through the full setup lifecycle, so it reads the filter as
        // currently stored.
        return waitLoaded(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MainActivity waitLoaded(final MainActivity home) throws Exception {
        // The list exists only once the fragment exists, its view has been created and the
        // ListView has an adapter, so all three are checked, with a 20 s limit.
        AppHost.waitUntil(() -> home.fragmentMohlatDaar != null && home.fragmentMohlatDaar.getView() != null
                && list(home).getAdapter() != null, 20000);
        return home;
    }

    /** The tenders in the home's open-deadline tab. */
    static TreeSet<Integer> shownIds(MainActivity home) {
        TreeSet<Integer> out = new TreeSet<>();
        MainListAdapter adapter = (MainListAdapter) list(home).getAdapter();
        // Reads the ids straight from the adapter, so it covers rows that are not on screen.
        for (int id : adapter.TndrIds())
            out.add(id);
        return out;
    }

    static ListView list(MainActivity home) {
        // Assumes waitLoaded has already run; before that, fragmentMohlatDaar or its view can be
        // null.
        return (ListView) home.fragmentMohlatDaar.getView().findViewById(R.id.listView);
    }

    /** Clicks the view and follows the screen it starts. */
    static Activity open(Activity from, int id) throws Exception {
        AppHost.click(from.findViewById(id));
        Activity next = AppHost.follow(from);
        // Fails at once if the click started no screen, instead of passing null to the next step.
        assertNotNull(next);
        return next;
    }

    /** Scrolls the screen's list to the row and taps it. */
    static void tapRow(Activity a, int position, final String text) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.listView);
        // Scrolling to the row first lets its view be created, so the search below can find it by
        // text.
        list.setSelection(position);
        // Waits up to 20 s for a row with this text to be shown under the list.
        AppHost.waitUntil(() -> findText(list, text) != null, 20000);
        AppHost.click(findText(list, text));
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View firstShown(Activity a, int id) {
        // Uses StartApp.firstShown on the window's decor view rather than findViewById.
        return StartApp.firstShown(a.getWindow().getDecorView(), id);
    }

    static View findText(Activity a, String text) {
        // Searches the whole window, starting from the decor view.
        return findText(a.getWindow().getDecorView(), text);
    }

    static View findText(View v, String text) {
        // Skips hidden views and their whole subtree, so text on a hidden screen part never
        // matches.
        if (!v.isShown())
            return null;
        // The text must match exactly after trimming; containing it is not enough.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first search in child order; the first match wins.
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
