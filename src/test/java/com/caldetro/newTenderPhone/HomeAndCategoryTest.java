/*
 * Runs the home and category screens against a local HTTP server that AppHost starts with sample
 * data, most tests after one real UpdateAsyncTask round has filled the database. setUp clears the
 * static fields TenderPhoneApplication keeps for the last tabs, saved list states, category
 * screens and update status. It marks the first help as shown and inserts the followed categories.
 * Rows are identified by matching their title text against tenders read from the database, and
 * each row is rebuilt through the list adapter. After a search, sort or refresh, the helpers wait
 * until a new ListView has replaced the old one; assertTabs reads the counts from the pager tab
 * titles.
 */
package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Model.Database.Tender;
import com.caldetro.newTenderPhone.WebServicesClasses.UpdateAsyncTask;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.TenderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen (three tabs, search, sort, refresh, star, menu, help) and the category screens
 * (CatManagementActivity, TACategoryShowActivity), run as a user runs them.
 * The user follows tender categories 111, 112, 121, 122, 221 and auction category 211, so of the
 * sample tenders 100, 101, 102, 103, 105 and 107 are theirs (104 and 106 are in other categories).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCategoryTest {
    /**
     * The limit, in milliseconds, for every AppHost.waitUntil call.
     */
    private static final long WAIT = 30000;
    private TenderServer server;
    private Context ctx;
    /**
     * Inserts, updates and reads in the tests all go through the app's own DatabaseWorker.
     */
    private final DatabaseWorker db = new DatabaseWorker();
    // The stored tenders by id, read when a row names one not read yet.
    private final Map<Integer, Tender> tenders = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // These fields are static and can keep values from an earlier test, so each one is reset
        // before the server starts.
        TenderPhoneApplication.IsUpdating = false;
        TenderPhoneApplication.Signal_UpdateFromStart = false;
        TenderPhoneApplication.HttpResultStatusCode = 0;
        TenderPhoneApplication.LastMainTab = 1;
        TenderPhoneApplication.LastTACategoryTab = 1;
        TenderPhoneApplication.Rooz_state = TenderPhoneApplication.Mohlatdar_state = TenderPhoneApplication.Setaredar_state = null;
        TenderPhoneApplication.Rooz_stateTACategory = TenderPhoneApplication.Mohlatdar_stateTACategory = null;
        TenderPhoneApplication.Setaredar_stateTACategory = null;
        TenderPhoneApplication.tenderCategoryManagement = TenderPhoneApplication.auctionCategoryManagement = null;
        TenderPhoneApplication.fromCategory_Ids = new ArrayList<>();
        server = AppHost.startServer(AppHost.SAMPLE_DATA);
        ctx = RuntimeEnvironment.getApplication();
        // The help counts as already shown, so the home opens without starting HelpActivity; the
        // menu test clears the flag again.
        TenderPhoneApplication.setFirstHelpShow(ctx, true);
        for (int id : new int[]{111, 112, 121, 122, 221})
            insert("UserTenderCat", id);
        insert("UserAuctionCat", 211);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsEachTenderInItsTabWithCounts() throws Exception {
        update();
        // 105 (inserted two days ago) is starred with its deadline passed; 100 is starred and open.
        db.UpdateRow("Tender", values("Favorited", 1), "TndrId=100");
        ContentValues expired = values("Favorited", 1);
        expired.put("Deadline", 13000101);
        db.UpdateRow("Tender", expired, "TndrId=105");

        // From the launcher: a user with categories goes from the splash straight to the home.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves time forward 2000 ms, so the splash has started its next screen before it is
        // followed.
        AppHost.advance(2000);
        MainActivity home = (MainActivity) AppHost.follow(splash);
        // Tab 0 is starred, tab 1 open, tab 2 today, and each lists the larger id first here; 105
        // is starred but missing from the open tab, giving counts of 2, 5 and 4.
        assertEquals(Arrays.asList(105, 100), shown(home, 0));
        assertEquals(Arrays.asList(107, 103, 102, 101, 100), shown(home, 1));
        assertEquals(Arrays.asList(103, 102, 101, 100), shown(home, 2));
        assertTabs(home, 2, 5, 4);
        // Inactive users don't see the buyer.
        View row = rows(home, 1).get(0);
        assertFalse(row.findViewById(R.id.tbrow_holder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchNarrowsTheListsAndIsKeptForTheNextVisit() throws Exception {
        update();
        MainActivity home = openHome();
        AppHost.click(home.findViewById(R.id.ic_search));
        // The current ListView is kept so that waitReload can tell when a new one replaces it.
        ListView before = listView(home, 1);
        ((EditText) home.findViewById(R.id.et_searchbox)).setText("مناقصه");
        // The search narrows all three tabs: open falls from six to four (107, 105, 103, 100),
        // today to two, and starred stays 0.
        AppHost.click(home.findViewById(R.id.ic_search_done));
        waitReload(home, 1, before);
        assertEquals(Arrays.asList(107, 105, 103, 100), shown(home, 1));
        assertTabs(home, 0, 4, 2);

        // The key is stored, so a new home comes back with the box filled and the lists still
        // narrowed.
        home.finish();
        MainActivity again = openHome();
        assertEquals("مناقصه", ((EditText) again.findViewById(R.id.et_searchbox)).getText().toString());
        assertEquals(Arrays.asList(103, 100), shown(again, 2));
        assertTabs(again, 0, 4, 2);
    }

    @Test
    public void eachSortOrdersTheListsBothWays() throws Exception {
        update();
        // The holder sort is offered to active users, who also see the buyer.
        TenderPhoneApplication.set_isActive(ctx, true);
        MainActivity home = openHome();
        assertTrue(rows(home, 1).get(0).findViewById(R.id.tbrow_holder).getVisibility() == View.VISIBLE);
        AppHost.click(home.findViewById(R.id.ic_sort));
        // The radio ids follow the order that sorted() uses: insert date, deadline, region,
        // holder.
        int[] choices = {R.id.rd_insertdate, R.id.rd_deadline, R.id.rd_region, R.id.rd_holder};
        for (int index = 0; index < 4; index++) {
            ListView before = listView(home, 1);
            AppHost.click(home.findViewById(R.id.openSortDialog));
            Dialog dialog = ShadowDialog.getLatestDialog();
            AppHost.click(dialog.findViewById(choices[index]));
            waitReload(home, 1, before);
            // Dates sort newest first at first, names A to Z.
            boolean desc = index < 2;
            List<Integer> ids = shown(home, 1);
            assertEquals("sort " + index, sorted(ids, index, desc), ids);

            // After each sort, the button for the other direction shows: index 0 shows tv_sortasc,
            // and index 2 shows tv_sortdesc_alpha.
            View other = home.findViewById(index < 2 ? (desc ? R.id.tv_sortasc : R.id.tv_sortdesc)
                    : (desc ? R.id.tv_sortasc_alpha : R.id.tv_sortdesc_alpha));
            assertTrue(other.isShown());
            before = listView(home, 1);
            AppHost.click(other);
            waitReload(home, 1, before);
            ids = shown(home, 1);
            assertEquals("sort " + index + " reversed", sorted(ids, index, !desc), ids);
        }
    }

    @Test
    public void pullToRefreshFetchesNewTendersAndOfflineSaysSo() throws Exception {
        update();
        MainActivity home = openHome();
        assertTabs(home, 0, 6, 4);
        // Tender 108 in followed category 111 is added to the server, with dates relative to today
        // so that it is both open and new today.
        server.addTender("{\"Id\":108,\"Type\":1,\"Title\":\"مناقصه بازسازی مدرسه\",\"Buyer\":\"آموزش و پرورش\","
                + "\"InsertDate\":\"today\",\"PublishDate\":\"today\",\"Deadline\":\"today+5\",\"Regions\":[8],\"Categories\":[111]}");
        ListView before = listView(home, 1);
        home.fragmentMohlatDaar.onRefresh();
        waitReload(home, 1, before);
        // 108 comes first, and the open and today counts each rise by one, 6 to 7 and 4 to 5.
        assertEquals(Arrays.asList(108, 107, 105, 103, 102, 101, 100), shown(home, 1));
        assertTabs(home, 0, 7, 5);

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh stops with the No_Connection toast.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        home.fragmentRooz.onRefresh();
        AppHost.waitUntil(() -> ctx.getString(R.string.No_Connection).equals(ShadowToast.getTextOfLatestToast()), WAIT);
    }

    @Test
    public void starInARowMarksTheTenderAndCountsIt() throws Exception {
        update();
        // Turned once: the restored tabs still refresh when shown.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        loaded(home, 1);
        assertTabs(home, 0, 6, 4);
        // Starring 102 in the open tab writes Favorited, and the starred count in the tab title
        // goes to 1 at once.
        View row = rowOf(home, 1, 102);
        AppHost.click(row.findViewById(R.id.ic_listitem_star));
        assertTrue(db.tenderIsFavorited(102));
        assertTabs(home, 1, 6, 4);
        // The starred tab's adapter is remembered, and the wait passes once a new adapter is set,
        // that is, once the tab has reloaded with 102.
        ListAdapter starred = listView(home, 0).getAdapter();
        loaded(home, 0);
        AppHost.advance(500);
        AppHost.waitUntil(() -> listView(home, 0).getAdapter() != starred, WAIT);
        assertEquals(Arrays.asList(102), shown(home, 0));
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        // A second click on the same row's star clears the mark, and the count goes back to 0.
        AppHost.click(row.findViewById(R.id.ic_listitem_star));
        assertFalse(db.tenderIsFavorited(102));
        assertTabs(home, 0, 6, 4);
    }

    @Test
    public void aCategoryShowsOnlyItsTendersWithItsOwnSearchAndSort() throws Exception {
        update();
        // Level-2 category 11 is followed as well, so it appears in category management.
        insert("UserTenderCat", 11);
        // The home's search and sort must not reach the category screen, nor the other way round.
        TenderPhoneApplication.setSearchKey(ctx, "zzz");
        TenderPhoneApplication.setSortDialogIndex(ctx, 3);
        // The row with this title is waited for, then its tblrow opens TACategoryShowActivity.
        Activity manage = Robolectric.buildActivity(CatManagementActivity.class).setup().get();
        AppHost.waitUntil(() -> categoryRow(manage, "ساختمان") != null, WAIT);
        AppHost.click(categoryRow(manage, "ساختمان").findViewById(R.id.tblrow));
        TACategoryShowActivity category = (TACategoryShowActivity) AppHost.follow(manage);
        // Category 11 with its children 111 and 112 (105 is open but not new today).
        assertEquals(Arrays.asList(105, 100), shown(category, 1));
        assertEquals(Arrays.asList(100), shown(category, 2));
        assertTrue(AppHost.visibleTexts(category).contains("ساختمان"));
        // The counts in the titles are the category's own: starred 0, open 2, today 1.
        assertTabs(category, 0, 2, 1);

        AppHost.click(category.findViewById(R.id.ic_search));
        ListView before = listView(category, 1);
        ((EditText) category.findViewById(R.id.et_searchbox)).setText("آسفالت");
        AppHost.click(category.findViewById(R.id.ic_search_done));
        waitReload(category, 1, before);
        assertEquals(Arrays.asList(105), shown(category, 1));
        // The keyboard's next key, which sends no key event, starts no search.
        ((EditText) category.findViewById(R.id.et_searchbox)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(Arrays.asList(105), shown(category, 1));

        AppHost.click(category.findViewById(R.id.ic_sort));
        AppHost.click(category.findViewById(R.id.openSortDialog));
        AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.rd_deadline));
        // Each screen keeps its own search key and sort index: the category values hold the new
        // entries, while the home's still hold zzz and 3.
        assertEquals("آسفالت", TenderPhoneApplication.getTACategorySearchKey(ctx));
        assertEquals(1, TenderPhoneApplication.getTACategorySortDialogIndex(ctx));
        assertEquals("zzz", TenderPhoneApplication.getSearchKey(ctx));
        assertEquals(3, TenderPhoneApplication.getSortDialogIndex(ctx));

        // Back to the list of categories.
        category.onBackPressed();
        // Back from a category screen starts CatManagementActivity.
        assertEquals(CatManagementActivity.class.getName(),
                Shadows.shadowOf(category).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingCategoriesKeepsTheLastOneAndPlusOpensTheChoice() throws Exception {
        // Only 111 and 121 are followed, and each is also in the filter.
        db.DeleteAllRow("UserTenderCat");
        db.DeleteAllRow("UserAuctionCat");
        insert("UserTenderCat", 111);
        insert("UserTenderCat", 121);
        insert("FilterTenderCat", 111);
        insert("FilterTenderCat", 121);
        Activity manage = Robolectric.buildActivity(CatManagementActivity.class).setup().get();
        AppHost.waitUntil(() -> categoryRow(manage, "ساخت بنا") != null, WAIT);

        // Removing a category after the positive button also drops it from FilterTenderCat,
        // leaving 121 in both tables.
        AppHost.click(categoryRow(manage, "ساخت بنا").findViewById(R.id.ic_catmanagement_remove));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short advance lets the removal's posted work run before the tables are read.
        AppHost.advance(100);
        assertEquals(1, db.getUserTenderCat().size());
        assertEquals(121, db.getUserTenderCat().get(0).Id);
        assertEquals(1, db.getFilterTenderCat().size());
        assertEquals(121, db.getFilterTenderCat().get(0).CatId);
        AppHost.waitUntil(() -> categoryRow(manage, "ساخت بنا") == null, WAIT);

        // The last followed category cannot be removed: a NotAccessToDelete toast appears and the
        // count stays at 1.
        AppHost.click(categoryRow(manage, "راه‌سازی").findViewById(R.id.ic_catmanagement_remove));
        assertEquals(ctx.getString(R.string.NotAccessToDelete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getUserTenderCat().size());

        AppHost.click(manage.findViewById(R.id.ic_header_plus));
        Intent next = Shadows.shadowOf(manage).getNextStartedActivity();
        assertEquals(AddCategoryActivity.class.getName(), next.getComponent().getClassName());
        // The plus intent carries type 1 as an extra.
        assertEquals(1, next.getIntExtra("type", -1));
    }

    @Test
    public void menuOpensEachScreenAndHelpShowsOnceAndSteps() throws Exception {
        // With the first help not yet shown, opening the home starts HelpActivity at once.
        TenderPhoneApplication.setFirstHelpShow(ctx, false);
        MainActivity home = openHome();
        Activity help = AppHost.follow(home);
        assertTrue(help instanceof HelpActivity);
        ViewPager pages = (ViewPager) help.findViewById(R.id.viewPager);
        // Two clicks on next reach page 2, back returns to page 1, and close starts a home again.
        AppHost.click(help.findViewById(R.id.img_next));
        AppHost.click(help.findViewById(R.id.img_next));
        assertEquals(2, pages.getCurrentItem());
        AppHost.click(help.findViewById(R.id.img_back));
        assertEquals(1, pages.getCurrentItem());
        AppHost.click(help.findViewById(R.id.img_close));
        home = (MainActivity) AppHost.follow(help);
        // Loading the new home's open tab must not start the help a second time.
        shown(home, 1);
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());

        // Menu items 0 to 5 each open one of these screens, in this order.
        Class<?>[] screens = {CatManagementActivity.class, SettingActivity.class, iMessageActivity.class,
                ContactUsActivity.class, HelpActivity.class, AboutUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            AppHost.click(home.findViewById(R.id.ic_openmenu));
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            AppHost.advance(100);
            assertEquals(screens[i].getName(),
                    Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- helpers ----

    private void insert(String table, int catId) {
        // Inserts one row with only CatId set.
        db.InsertRow(table, values("CatId", catId));
    }

    private static ContentValues values(String key, int value) {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        return cv;
    }

    /** One real update round against the stand-in. */
    private void update() throws Exception {
        // The task runs directly, and the wait ends when IsUpdating clears; at least one tender
        // must then be stored.
        new UpdateAsyncTask(ctx, false, "End_Thread", false, true).execute();
        AppHost.waitUntil(() -> !TenderPhoneApplication.IsUpdating, WAIT);
        assertTrue(db.getAllTenderIds().size() > 0);
    }

    private MainActivity openHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(home, 1);
        return home;
    }

    private static Fragment tab(Activity host, int index) {
        if (host instanceof MainActivity) {
            MainActivity m = (MainActivity) host;
            // Index 0 is the starred tab, 1 the open tab and 2 the today tab, on both the home and
            // the category screen.
            return index == 0 ? m.fragmentSetareDaar : index == 1 ? m.fragmentMohlatDaar : m.fragmentRooz;
        }
        TACategoryShowActivity c = (TACategoryShowActivity) host;
        return index == 0 ? c.fragmentSetareDaar : index == 1 ? c.fragmentMohlatDaar : c.fragmentRooz;
    }

    private static ListView listView(Activity host, int index) {
        Fragment f = tab(host, index);
        // Returns null while the fragment or its view has not been created yet.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listView);
    }

    /** Shows the tab and waits until its list is loaded. */
    private static ListView loaded(Activity host, int index) throws Exception {
        ((ViewPager) host.findViewById(R.id.viewPager)).setCurrentItem(index);
        AppHost.waitUntil(() -> listView(host, index) != null && listView(host, index).getAdapter() != null, WAIT);
        return listView(host, index);
    }

    /** Waits until a search, sort or refresh has rebuilt the tab's list. */
    private static void waitReload(Activity host, int index, ListView before) throws Exception {
        // Pending delayed work runs first, and then the list is polled for.
        AppHost.advance(500);
        AppHost.waitUntil(() -> {
            ListView now = listView(host, index);
            // The wait is over only when a different ListView with an adapter has replaced the one
            // recorded before the action.
            return now != null && now != before && now.getAdapter() != null;
        }, WAIT);
    }

    /** The rows of a tab as the adapter draws them. */
    private static List<View> rows(Activity host, int index) throws Exception {
        ListView list = loaded(host, index);
        ListAdapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(adapter.getView(i, null, list));
        return out;
    }

    /** The tenders a tab shows, in order, known by the titles in their rows. */
    private List<Integer> shown(Activity host, int index) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (View row : rows(host, index))
            ids.add(idOf(row));
        return ids;
    }

    private View rowOf(Activity host, int index, int id) throws Exception {
        for (View row : rows(host, index)) {
            if (idOf(row) == id)
                return row;
        }
        throw new AssertionError("no row for " + id);
    }

    private int idOf(View row) {
        // Titles may carry a prefix, so a row matches the tender whose TndrTitle the title ends
        // with. The first pass uses the cache; if nothing matches, every stored tender is read in,
        // the second pass tries again, and a title still unknown fails.
        String title = ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
        for (int pass = 0; pass < 2; pass++) {
            for (Tender t : tenders.values()) {
                if (title.endsWith(t.TndrTitle))
                    return t.TndrId;
            }
            for (int id : db.getAllTenderIds())
                tenders.put(id, db.getTender(id));
        }
        throw new AssertionError("unknown row " + title);
    }

    /** The ids ordered as the SortName item at index says, ties newest id first. */
    private List<Integer> sorted(List<Integer> ids, final int index, final boolean desc) {
        List<Integer> out = new ArrayList<>(ids);
        final Comparator<Integer> byKey = new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                Tender x = tenders.get(a), y = tenders.get(b);
                // Index 0 compares insert dates, 1 deadlines, 2 the Regions text and 3 the buyer;
                // desc reverses the result.
                int c = index == 0 ? Integer.compare(x.InsertDate, y.InsertDate)
                        : index == 1 ? Integer.compare(x.Deadline, y.Deadline)
                        : index == 2 ? x.Regions.compareTo(y.Regions) : x.Buyer.compareTo(y.Buyer);
                return desc ? -c : c;
            }
        };
        // Equal keys fall back to the larger id first: two tenders with the same deadline list 103
        // before 101.
        out.sort(byKey.thenComparing(Comparator.<Integer>reverseOrder()));
        return out;
    }

    private void assertTabs(Activity host, int starred, int open, int today) {
        List<String> texts = AppHost.visibleTexts(host);
        // Each tab title is its label followed by the count in parentheses, such as the starred
        // label with " (2)".
        assertTrue(texts.toString(), texts.contains(ctx.getString(R.string.main_PagerTabStrip_text_tired) + " (" + starred + ")"));
        assertTrue(texts.toString(), texts.contains(ctx.getString(R.string.main_PagerTabStrip_text_second) + " (" + open + ")"));
        assertTrue(texts.toString(), texts.contains(ctx.getString(R.string.main_PagerTabStrip_text_first) + " (" + today + ")"));
    }

    /** The row of the tender category list whose title is the given name, or null. */
    private static View categoryRow(Activity manage, String name) {
        // Only the tender-category fragment's list is searched, rebuilding each row to read its
        // title; the result is null until that list has an adapter with a matching row.
        for (Fragment f : ((CatManagementActivity) manage).getSupportFragmentManager().getFragments()) {
            if (!(f instanceof CatManagementTenderFragment) || f.getView() == null)
                continue;
            ListView list = (ListView) f.getView().findViewById(R.id.listView);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(name))
                    return row;
            }
        }
        return null;
    }
}
