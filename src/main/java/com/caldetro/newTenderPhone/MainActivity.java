package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseFragmentActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;

import ir.elrora.BaseModule.ui.PagerSlidingTabStrip;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

/**
 * Home screen: the whole list in three tabs (0 setaredar, 1 mohlatdar, 2 rooz), filtered by the
 * saved Filter and by the main search key and sort. It works like TACategoryShowActivity but on
 * the main preferences and list states, and its menu icon opens the screens that return here.
 * The list fragments cast their host to this class and use pager and endLoading.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The activity itself; it serves as the Context for dialogs, preferences and views.
     */
    Context context = this;
    ImageView ic_filter, ic_search, ic_sort, ic_openmenu;
    ImageView ic_searchbox_remove;
    View searchbox;
    View sortbox;
    AutoCompleteTextView et_searchbox;
    Animation sllidedown, slideup;
    public ViewPager pager;
    // False while a pull-to-refresh started by a fragment is running; the "End_Thread" receiver
    // sets it back.
    public boolean endLoading = true;
    ViewPagerAdapter viewPagerAdapter;
    PagerSlidingTabStrip tabsStrip;
    DatabaseWorker dbWorker;
    /**
     * Kept between rebuilds so getTabNumber can redraw all three titles while recounting only
     * setaredar.
     */
    int mohlatdarSize, roozSize;
    Typeface font;
    Intent intent;
    MyReceiver receiver;
    TenderPhoneApplication globalVariable;
    PersianTextView openSortDialog, tv_sortasc, tv_sortdesc, tv_sortasc_alpha, tv_sortdesc_alpha;
    FragmentMohlatDaar fragmentMohlatDaar;
    FragmentRooz fragmentRooz;
    FragmentSetareDaar fragmentSetareDaar;
    PersianTextView sorttypetext;

    /**
     * Both onPause and onStop unregister the receiver; the second call does nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterMainReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMainReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMainReceiver();
    }

    /**
     * The null check keeps onCreate and onResume from registering two receivers.
     */
    void registerMainReceiver() {
        // Listens only for "End_Thread" and "receiverFavorited".
        try {
            if (receiver == null) {
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction("End_Thread");
                iFilter.addAction("receiverFavorited");
                receiver = new MyReceiver();
                registerReceiver(receiver, iFilter);
            }
        } catch (Exception e) {
        }
    }

    void unregisterMainReceiver() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                // Cleared so the next onResume registers a new receiver.
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Which panel, search or sort, should stay open when createPager rebuilds the header.
     */
    boolean search_isOpen = false;
    boolean sort_isOpen = false;

    // Clears the saved list states of the three main tabs so they reload from the top.
    void nullState() {
        globalVariable.Rooz_state = null;
        globalVariable.Mohlatdar_state = null;
        globalVariable.Setaredar_state = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView, so the layout inflates with the
        // stored theme.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.tashow);
        // Any exception silently stops the rest of the setup, including the receiver and the
        // pager.
        try {
            dbWorker = new DatabaseWorker();
            // The state it is used for is static; the instance only gives access to it.
            globalVariable = (TenderPhoneApplication) getApplicationContext();

            font = Typeface.createFromAsset(getAssets(), "BYekan.ttf");

            TableRow tbrow = (TableRow) findViewById(R.id.tbrow);
            // The title row acts as Back.
            tbrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backDo();
                }
            });

            PersianTextView tv_cattitle = (PersianTextView) findViewById(R.id.tv_cattitle);
            tv_cattitle.setText(getString(R.string.app_name));

            slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
            sllidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

//		Action Menu
            ic_openmenu = (ImageView) findViewById(R.id.ic_openmenu);
            ic_openmenu.setVisibility(View.VISIBLE);
            // The menu's label shows only here: the category screen hides the menu icon.
            findViewById(R.id.lbl_openmenu).setVisibility(View.VISIBLE);
            ic_openmenu.setOnClickListener(this);

            ic_search = (ImageView) findViewById(R.id.ic_search);
            ic_search.setOnClickListener(this);
            ic_sort = (ImageView) findViewById(R.id.ic_sort);
            ic_sort.setOnClickListener(this);
            ic_filter = (ImageView) findViewById(R.id.ic_filter);
            // A saved filter is shown by the hover icon; onClick makes the same check.
            if (dbWorker.getFilter() != null) {
                ic_filter.setImageResource(R.drawable.ic_filter_hover);
            }
            ic_filter.setOnClickListener(this);
            searchbox = findViewById(R.id.searchbox);
            sortbox = findViewById(R.id.sortbox);
            sorttypetext = (PersianTextView) findViewById(R.id.sorttypetext);

            et_searchbox = (AutoCompleteTextView) findViewById(R.id.et_searchbox);
            // Past search keys feed the autocomplete dropdown; the same list is appended to and
            // saved on every search.
            final ArrayList<String> oldKeys = globalVariable.get_OldSearchKey(context);
            // The adapter gets a copy of the keys made now, so keys added later by doSearch only
            // show after the screen is created again.
            String[] _oldKeys = new String[oldKeys.size()];
            for (int i = 0; i < oldKeys.size(); i++) {
                _oldKeys[i] = oldKeys.get(i);
            }
            ArrayAdapter<String> oldKeysadapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, _oldKeys);
            et_searchbox.setAdapter(oldKeysadapter);
            // Restores the last search so the lists and the tab counts match the text shown.
            et_searchbox.setText(globalVariable.getSearchKey(context));

            et_searchbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    // Only a key-down Enter counts, so one hardware press searches once.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                            || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        doSearch(oldKeys);
                        handled = true;
                    }
                    return handled;
                }
            });

            ImageView ic_search_done = (ImageView) findViewById(R.id.ic_search_done);
            ic_search_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearch(oldKeys);
                }
            });
            ic_searchbox_remove = (ImageView) findViewById(R.id.ic_searchbox_remove);
            ic_searchbox_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // With text, the key is cleared and the tabs rebuilt. With an empty box, the
                    // panel just closes.
                    if (et_searchbox.getText().toString().trim().length() > 0) {
                        nullState();
                        et_searchbox.setText("");
                        // The stored key is what the lists and counts read, so it is cleared too.
                        globalVariable.setSearchKey(context, "");
                        search_isOpen = false;
                        // search_isOpen is false and the key is empty, so the rebuild closes the
                        // panel.
                        createPager();
                    } else {
                        searchbox.setVisibility(View.GONE);
                        ic_search.setImageResource(R.drawable.ic_search);
                        search_isOpen = false;
                        v.startAnimation(slideup);
                        searchbox = null;
                    }
                }
            });

            registerMainReceiver();
            createPager();

        } catch (Exception ex) {
        }
    }

    /**
     * Saves the typed key (also into the history, duplicates allowed) and rebuilds the tabs with
     * the search box left open.
     */
    void doSearch(ArrayList<String> oldKeys) {
        // Whatever text is typed, even empty, is stored both as the key and in the history.
        oldKeys.add(et_searchbox.getText().toString());
        globalVariable.set_OldSearchKey(context, oldKeys);
        globalVariable.setSearchKey(context, et_searchbox.getText().toString());
        search_isOpen = true;
        nullState();
        createPager();
        // Shown again in case createPager hid it because the sort panel was still marked open.
        if (searchbox != null)
            searchbox.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the tenders of one tab with the same filter the fragments use outside the category
     * screen: the saved Filter's types and categories (none saved means the user's categories of
     * every type), its regions, its buyers while active, and the main search key.
     */
    int getTabCount(Boolean favorited, Boolean onToday) {
        ArrayList<Integer> getFilterTender = new ArrayList<Integer>();
        ArrayList<Integer> getFilterAuction = new ArrayList<Integer>();
        ArrayList<Integer> getFilterRegion = new ArrayList<Integer>();
        ArrayList<String> getFilterBuyer = new ArrayList<String>();
        boolean _onTender = false;
        boolean _onAuction = false;
        boolean _onInquiry = false;
        Filter filter = dbWorker.getFilter();
        if (filter != null) {
            // Each type switch counts as on when its value is above 0.
            _onTender = filter.OnTender > 0;
            _onAuction = filter.OnAuction > 0;
            _onInquiry = filter.OnInquiry > 0;
            // Inquiries use the tender categories, so either switch loads them.
            if (_onTender || _onInquiry) {
                for (FilterTenderCat items : dbWorker.getFilterTenderCat())
                    getFilterTender.add(items.CatId);
            }
            if (_onAuction) {
                for (FilterAuctionCat items : dbWorker.getFilterAuctionCat())
                    getFilterAuction.add(items.CatId);
            }
        }
        // Regions apply even when no Filter is saved.
        for (FilterRegion items : dbWorker.getFilterRegion()) {
            getFilterRegion.add(items.RegId);
        }
        // Buyers count only while the account is active.
        if (globalVariable.get_isActive(context)) {
            for (FilterBuyer tBuyer : dbWorker.getFilterBuyer()) {
                getFilterBuyer.add(tBuyer.BuyerName);
            }
        }
        // An empty key means no text search.
        String key = globalVariable.getSearchKey(context).length() > 0 ? globalVariable.getSearchKey(context) : "";
        return dbWorker.getTenderCount(getFilterTender, getFilterAuction, getFilterRegion, getFilterBuyer, _onTender, _onAuction, _onInquiry, key, favorited, onToday, 0);
    }

    /**
     * Rebuilds the tabs from the current filter, search key and sort. Every change of search or
     * sort calls this after nullState.
     */
    public void createPager() {
        try {
            hideKeyboard();

            pager = null;
            tabsStrip = null;
            pager = (ViewPager) findViewById(R.id.viewPager);
            tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

//        count of mohlatdar, setaredar and rooz
            mohlatdarSize = getTabCount(null, false);
            int setaredarSize = getTabCount(true, null);
            roozSize = getTabCount(null, true);

            // FragmentPagerAdapter looks for fragments already added under this pager's page tags
            // and reattaches them. So the pages survive the new adapter, and nullState is what
            // makes them start from the top.
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            // Titles must be set before setAdapter, because getCount returns tabtitles.length.
            viewPagerAdapter.tabtitles = new String[]{
                    getString(R.string.main_PagerTabStrip_text_tired) + " (" + setaredarSize + ")",
                    getString(R.string.main_PagerTabStrip_text_second) + " (" + mohlatdarSize + ")",
                    getString(R.string.main_PagerTabStrip_text_first) + " (" + roozSize + ")"};

            pager.setAdapter(viewPagerAdapter);

            // Bound after setAdapter, so the strip reads the new titles.
            tabsStrip.setViewPager(pager, font);
            tabsStrip.setTextSize(getResources().getInteger(R.integer.PagerTabStrip_text_size));
            // Reopens on the last main tab (the fragments set it on refresh and on a click).
            pager.setCurrentItem(globalVariable.LastMainTab);
            tabsStrip.notifyDataSetChanged();
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        tabsStrip.notifyDataSetChanged();
                        globalVariable.LastMainTab = position;
                        // Each page reloads its list when selected. If a fragment field is still
                        // null, the exception is caught below and the page is left as it is.
                        if (position == 0) {
                            fragmentSetareDaar.onRefreshList();
                        }
                        if (position == 1) {
                            fragmentMohlatDaar.onRefreshList();
                        }
                        if (position == 2) {
                            fragmentRooz.onRefreshList();
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // An open sort panel takes priority. When it is closed, only the default sort (index
            // 0 or -1 with DESC) resets the icon, so any other sort keeps the hover icon.
            if (sort_isOpen) {
                ic_sort.setImageResource(R.drawable.ic_sort_hover);
                if (sortbox != null)
                    sortbox.setVisibility(View.VISIBLE);
            } else {
                if (isDefaultSort()) {
                    ic_sort.setImageResource(R.drawable.ic_sort);
                } else {
                    ic_sort.setImageResource(R.drawable.ic_sort_hover);
                }
                if (sortbox != null)
                    sortbox.setVisibility(View.GONE);
            }

            // The search icon stays highlighted while a stored key exists, even with the box
            // closed.
            if (!sort_isOpen && (search_isOpen || !globalVariable.getSearchKey(context).equals(""))) {
                ic_search.setImageResource(R.drawable.ic_search_hover);
                if (searchbox != null) {
                    searchbox.setVisibility(View.VISIBLE);
                }
            } else {
                // While a key is stored, the icon keeps whatever image it already has.
                if (globalVariable.getSearchKey(context).equals("")) {
                    ic_search.setImageResource(R.drawable.ic_search);
                }
                if (searchbox != null) {
                    searchbox.setVisibility(View.GONE);
                }
            }

            // Sort indexes 2 and 3 (region, holder) use sortbox_type2 with the alpha buttons.
            if (sortbox != null) {
                // The sort buttons exist only after SortBox has run once.
                if (tv_sortasc != null && tv_sortdesc != null) {
                    showSortBoxType();
                }
            }

        } catch (Exception ex) {
        }
    }

    // The sort is the default one: publish date (or never chosen), descending.
    boolean isDefaultSort() {
        // For example, -1 with DESC or 0 with DESC is the default, while 0 with ASC or 1 with DESC
        // is not.
        int index = globalVariable.getSortDialogIndex(context);
        return (index == 0 || index == -1) && globalVariable.getSortType(context).equals("DESC");
    }

    void showSortBoxType() {
        // Indexes 2 and 3 use the alpha panel; -1, 0 and 1 use the date panel.
        if (globalVariable.getSortDialogIndex(context) > 1) {
            findViewById(R.id.sortbox_type1).setVisibility(View.GONE);
            findViewById(R.id.sortbox_type2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sortbox_type1).setVisibility(View.VISIBLE);
            findViewById(R.id.sortbox_type2).setVisibility(View.GONE);
        }
    }

    /**
     * Called after a favorite changes: recounts only the setaredar tab and reuses the other two
     * counts of the last createPager.
     */
    void getTabNumber() {
        // Nothing can be updated before the first successful createPager.
        if (viewPagerAdapter == null || tabsStrip == null)
            return;
//        count of setaredar
        int setaredarSize = getTabCount(true, null);

        // Same order as the pages: setaredar, mohlatdar, rooz.
        viewPagerAdapter.tabtitles = new String[]{
                getString(R.string.main_PagerTabStrip_text_tired) + " (" + setaredarSize + ")",
                getString(R.string.main_PagerTabStrip_text_second) + " (" + mohlatdarSize + ")",
                getString(R.string.main_PagerTabStrip_text_first) + " (" + roozSize + ")"};

        // Redraws the titles without replacing the adapter, so the fragments keep their lists.
        tabsStrip.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
//		Action Menu
            case R.id.ic_openmenu:
                hideKeyboard();
                ShowMenu();
                break;
            case R.id.ic_search:
                // Looked up again because closing a panel sets its field to null.
                searchbox = findViewById(R.id.searchbox);
                hideKeyboard();
                // Highlighted first; SearchBox resets the icon on close if no key is stored.
                ic_search.setImageResource(R.drawable.ic_search_hover);
                SearchBox(searchbox);
                break;
            case R.id.ic_sort:
                sortbox = findViewById(R.id.sortbox);
                hideKeyboard();
                ic_sort.setImageResource(R.drawable.ic_sort_hover);
                SortBox(sortbox);
                break;
            case R.id.ic_filter:
                // With a saved filter this opens the summary screen, otherwise the editor. No
                // "fromActivity" extra, so both return here.
                if (dbWorker.getFilter() != null) {
                    intent = new Intent(context, FilterShowActivity.class);
                } else {
                    intent = new Intent(context, FilterActivity.class);
                }
                GotoAnotherActivity(intent);
                break;
        }
    }

    /**
     * The app menu: the screens that return to MainActivity and that nothing else opens. The
     * messages entry shows how many messages are unread.
     */
    void ShowMenu() {
        int notSeen = 0;
        try {
            // If the count fails, notSeen stays 0 and the menu opens without a number.
            notSeen = dbWorker.notSeenNotification();
        } catch (Exception ex) {
        }
        final String[] items = new String[]{
                getString(R.string.mainmenu_catmanagement),
                getString(R.string.mainmenu_setting),
                getString(R.string.mainmenu_imessage) + (notSeen > 0 ? " (" + notSeen + ")" : ""),
                getString(R.string.mainmenu_contactus),
                getString(R.string.mainmenu_help),
                getString(R.string.mainmenu_aboutus)};
        // Must stay in the same order as items, because the clicked index picks from both arrays.
        final Class<?>[] targets = new Class<?>[]{
                CatManagementActivity.class,
                SettingActivity.class,
                iMessageActivity.class,
                ContactUsActivity.class,
                HelpActivity.class,
                AboutUsActivity.class};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.mainmenu_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The chosen screen replaces this one, since GotoAnotherActivity finishes
                // MainActivity.
                GotoAnotherActivity(new Intent(context, targets[which]));
            }
        });
        builder.show();
    }

    /**
     * Indexes map to 0 = publish date, 1 = deadline, 2 = region and 3 = holder; -1 (never chosen)
     * counts as publish date. Date sorts default to DESC and the alphabetic ones to ASC.
     */
    void ShowSortDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sortdialog);
        RadioGroup radioGP = (RadioGroup) dialog.findViewById(R.id.radiogroup);
        final RadioButton rd_publishdate = (RadioButton) radioGP.findViewById(R.id.rd_insertdate);
        final RadioButton rd_deadline = (RadioButton) radioGP.findViewById(R.id.rd_deadline);
        final RadioButton rd_region = (RadioButton) radioGP.findViewById(R.id.rd_region);
        final RadioButton rd_holder = (RadioButton) radioGP.findViewById(R.id.rd_holder);
        // The holder sort is offered only while active, when the buyer filter applies.
        if (!globalVariable.get_isActive(context))
            rd_holder.setVisibility(View.GONE);
        int rChecked = globalVariable.getSortDialogIndex(context);
        // Any index outside -1..3 leaves every button unchecked.
        switch (rChecked) {
            case -1:
                rd_publishdate.setChecked(true);
                break;
            case 0:
                rd_publishdate.setChecked(true);
                break;
            case 1:
                rd_deadline.setChecked(true);
                break;
            case 2:
                rd_region.setChecked(true);
                break;
            case 3:
                rd_holder.setChecked(true);
                break;
        }

        // Clicking a button applies it, even if it is already checked.
        rd_publishdate.setOnClickListener(new SortChoice(dialog, rd_publishdate, 0, "DESC"));
        rd_deadline.setOnClickListener(new SortChoice(dialog, rd_deadline, 1, "DESC"));
        rd_region.setOnClickListener(new SortChoice(dialog, rd_region, 2, "ASC"));
        rd_holder.setOnClickListener(new SortChoice(dialog, rd_holder, 3, "ASC"));

        dialog.show();
    }

    /**
     * One choice of the sort dialog: saves the index and its default direction before
     * createPager, so the rebuild reads the new values; the sort panel stays open.
     */
    class SortChoice implements View.OnClickListener {
        final Dialog dialog;
        final RadioButton button;
        final int index;
        final String sortType;

        SortChoice(Dialog dialog, RadioButton button, int index, String sortType) {
            this.dialog = dialog;
            this.button = button;
            this.index = index;
            this.sortType = sortType;
        }

        @Override
        public void onClick(View v) {
            // Cleared first so every tab starts from the top under the new sort.
            nullState();
            String text = button.getText().toString();
            sort_isOpen = true;
            dialog.dismiss();
            globalVariable.setSortDialogIndex(context, index);
            globalVariable.setSortType(context, sortType);
            ChangeSortTypeTextViewColor();
            // Shows the new label at once. SortBox later reads the label from SortValue by index.
            sorttypetext.setText(text);
            createPager();
        }
    }


    /**
     * Shared by the ascending and descending buttons of both sort panels; only the direction
     * changes.
     */
    private View.OnClickListener SortTypeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The date and alpha buttons store the same direction; only the index picks which
            // panel shows.
            if (v.getId() == R.id.tv_sortasc || v.getId() == R.id.tv_sortasc_alpha) {
                globalVariable.setSortType(context, "ASC");
            }
            if (v.getId() == R.id.tv_sortdesc || v.getId() == R.id.tv_sortdesc_alpha) {
                globalVariable.setSortType(context, "DESC");
            }
            ChangeSortTypeTextViewColor();
            nullState();
            sort_isOpen = true;
            // Keeps the sort panel open through the rebuild.
            createPager();
        }
    };


    /**
     * Toggles the sort panel, closing the search panel first. Its buttons are looked up from the
     * given view.
     */
    public void SortBox(View view) {
        if (searchbox != null) {
            searchbox.setVisibility(View.GONE);
            search_isOpen = false;
            if (globalVariable.getSearchKey(context).equals("")) {
                ic_search.setImageResource(R.drawable.ic_search);
            }
        }

        // setOnClickListener replaces the previous listener, so toggling again does not stack
        // listeners.
        openSortDialog = (PersianTextView) view.findViewById(R.id.openSortDialog);
        openSortDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSortDialog();
            }
        });

        tv_sortasc = (PersianTextView) view.findViewById(R.id.tv_sortasc);
        tv_sortasc.setOnClickListener(SortTypeOnClickListener);
        tv_sortasc_alpha = (PersianTextView) view.findViewById(R.id.tv_sortasc_alpha);
        tv_sortasc_alpha.setOnClickListener(SortTypeOnClickListener);
        tv_sortdesc = (PersianTextView) view.findViewById(R.id.tv_sortdesc);
        tv_sortdesc_alpha = (PersianTextView) view.findViewById(R.id.tv_sortdesc_alpha);
        // All four buttons are found by now, so the colours are applied instead of skipped.
        ChangeSortTypeTextViewColor();
        tv_sortdesc.setOnClickListener(SortTypeOnClickListener);
        tv_sortdesc_alpha.setOnClickListener(SortTypeOnClickListener);

        // sortbox is still set here; it is cleared only further down, when the panel closes.
        if (sortbox != null) {
            showSortBoxType();
        }

        // Closing the panel drops the sortbox reference until ic_sort is pressed again.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            sort_isOpen = true;
            view.startAnimation(sllidedown);
        } else {
            view.setVisibility(View.GONE);
            if (isDefaultSort()) {
                ic_sort.setImageResource(R.drawable.ic_sort);
            }
            sort_isOpen = false;
            view.startAnimation(slideup);
            sortbox = null;
        }

        int rChecked = globalVariable.getSortDialogIndex(context);
        // -1 shows entry 0 of SortValue, as the dialog treats -1 as publish date.
        TypedArray sortValue = getResources().obtainTypedArray(R.array.SortValue);
        sorttypetext.setText(sortValue.getText(rChecked < 0 ? 0 : rChecked).toString());
        // The TypedArray must not be read after recycle.
        sortValue.recycle();
        sorttypetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSortDialog();
            }
        });
    }

    /**
     * The active direction gets sortbox_text and the other text_highlight. SortBox must have
     * looked up the four buttons first.
     */
    void ChangeSortTypeTextViewColor() {
        if (tv_sortasc == null || tv_sortdesc == null || tv_sortasc_alpha == null || tv_sortdesc_alpha == null)
            return;
        // Any stored value other than ASC or DESC leaves the colours unchanged.
        if (globalVariable.getSortType(context).equals("ASC")) {
            tv_sortasc.setTextColor(getResources().getColor(R.color.sortbox_text));
            tv_sortdesc.setTextColor(getResources().getColor(R.color.text_highlight));
            tv_sortasc_alpha.setTextColor(getResources().getColor(R.color.sortbox_text));
            tv_sortdesc_alpha.setTextColor(getResources().getColor(R.color.text_highlight));
        }
        if (globalVariable.getSortType(context).equals("DESC")) {
            tv_sortdesc.setTextColor(getResources().getColor(R.color.sortbox_text));
            tv_sortasc.setTextColor(getResources().getColor(R.color.text_highlight));
            tv_sortdesc_alpha.setTextColor(getResources().getColor(R.color.sortbox_text));
            tv_sortasc_alpha.setTextColor(getResources().getColor(R.color.text_highlight));
        }
    }


    /**
     * Toggles the search panel, closing the sort panel first. Opening it focuses the field and
     * brings the keyboard up.
     */
    public void SearchBox(View view) {

        if (sortbox != null) {
            sortbox.setVisibility(View.GONE);
            sort_isOpen = false;
            if (isDefaultSort()) {
                ic_sort.setImageResource(R.drawable.ic_sort);
            }
        }

        if (view.getVisibility() == View.GONE) {
            // The field takes focus before the keyboard is shown, so typing goes into it.
            et_searchbox.setFocusableInTouchMode(true);
            et_searchbox.setFocusable(true);
            et_searchbox.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            view.setVisibility(View.VISIBLE);
            search_isOpen = true;
            view.startAnimation(sllidedown);
        } else {
            view.setVisibility(View.GONE);
            // The highlighted icon stays while a stored search key exists.
            if (globalVariable.getSearchKey(context).equals("")) {
                ic_search.setImageResource(R.drawable.ic_search);
            }
            search_isOpen = false;
            view.startAnimation(slideup);
            searchbox = null;
        }
    }

    /**
     * Always three pages; getItem also keeps each new fragment in the activity's fields so the
     * page listener and MyReceiver can reach it.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public String[] tabtitles;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabtitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment page = null;

            switch (position) {
                case 0:
                    // Each field points at the newest fragment created for its page.
                    fragmentSetareDaar = new FragmentSetareDaar();
                    page = fragmentSetareDaar;
                    break;

                case 1:
                    fragmentMohlatDaar = new FragmentMohlatDaar();
                    page = fragmentMohlatDaar;
                    break;

                case 2:
                    fragmentRooz = new FragmentRooz();
                    page = fragmentRooz;
                    break;
            }
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super reuses a fragment already in the FragmentManager for this page, and calls
            // getItem only when there is none.
            Object page = super.instantiateItem(container, position);
            // A recreated activity gets the restored fragments here, without getItem.
            if (position == 0)
                fragmentSetareDaar = (FragmentSetareDaar) page;
            else if (position == 1)
                fragmentMohlatDaar = (FragmentMohlatDaar) page;
            else
                fragmentRooz = (FragmentRooz) page;
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles[position];
        }
    }


    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("End_Thread")) {
                    // A sync or update has ended: stop the spinners, then rebuild the tabs so the
                    // lists and counts show the new data, on the tab that was refreshed.
                    endLoading = true;
                    stopRefreshing();
                    createPager();
                }
                // A favorite change affects only the setaredar count.
                if (intent.getAction().equals("receiverFavorited")) {
                    getTabNumber();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each fragment has two refresh layouts. Both are stopped, and a missing fragment or layout is
     * skipped.
     */
    void stopRefreshing() {
        if (fragmentRooz != null && fragmentRooz.swipeRefreshLayout != null)
            fragmentRooz.swipeRefreshLayout.setRefreshing(false);
        if (fragmentRooz != null && fragmentRooz.swipeRefreshLayout1 != null)
            fragmentRooz.swipeRefreshLayout1.setRefreshing(false);

        if (fragmentMohlatDaar != null && fragmentMohlatDaar.swipeRefreshLayout != null)
            fragmentMohlatDaar.swipeRefreshLayout.setRefreshing(false);
        if (fragmentMohlatDaar != null && fragmentMohlatDaar.swipeRefreshLayout1 != null)
            fragmentMohlatDaar.swipeRefreshLayout1.setRefreshing(false);

        if (fragmentSetareDaar != null && fragmentSetareDaar.swipeRefreshLayout != null)
            fragmentSetareDaar.swipeRefreshLayout.setRefreshing(false);
        if (fragmentSetareDaar != null && fragmentSetareDaar.swipeRefreshLayout1 != null)
            fragmentSetareDaar.swipeRefreshLayout1.setRefreshing(false);
    }

    /**
     * Does nothing when no view has focus, since there is then no window token.
     */
    void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
        }
    }

    // The home is the root screen: leaving it leaves the app.
    void backDo() {
        finish();
    }

    void GotoAnotherActivity(Intent intent) {
        // This screen finishes once the next one has started.
        RunActivity.GotoAnotherActivity(this, intent);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the title row.
        backDo();
    }
}
