/*
 * Lists the items of one chosen category in three pager tabs, each titled with a count from
 * DatabaseWorker.getTenderCount, and lets the user search, sort and filter that list. The category
 * ids and type come from TenderPhoneApplication. The search key, sort index, sort direction and
 * last tab are kept on the application object. Every search or sort change clears the saved tab
 * states with nullState and calls createPager, which recounts, rebuilds the adapter and restores
 * the icons and open boxes from search_isOpen and sort_isOpen. While the activity is resumed, a
 * broadcast receiver stops the tabs' refresh spinners or recounts the first tab. Leaving through
 * back or the title row resets the category ids and the last tab before starting another activity.
 */
package com.caldetro.newTenderPhone;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;
import ir.elrora.BaseModule.ui.PagerSlidingTabStrip;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

public class TACategoryShowActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    ImageView  ic_filter, ic_search, ic_sort, ic_openmenu;
    ImageView ic_searchbox_remove;
    View searchbox;
    View sortbox;
    AutoCompleteTextView et_searchbox;
    Animation sllidedown, slideup;
    ViewPager pager;
    ViewPagerAdapter viewPagerAdapter;
    PagerSlidingTabStrip tabsStrip;
    DatabaseWorker dbWorker;
    String fromCategory;
    /**
     * Kept as fields so getTabNumber can rebuild all three titles while recounting only the
     * setaredar tab; these two values come from the last createPager.
     */
    int mohlatdarSize, roozSize;
    Typeface font;
    Intent intent;
    /**
     * Non-null exactly while registered. registerMainReceiver and unregisterMainReceiver both test
     * it, so repeated lifecycle calls neither register twice nor unregister twice.
     */
    MyReceiver receiver;
    TenderPhoneApplication globalVariable;
    PersianTextView tv_message_count, openSortDialog, tv_sortasc, tv_sortdesc, tv_sortasc_alpha, tv_sortdesc_alpha;
    /**
     * The three page fragments are assigned by the adapter's getItem or instantiateItem; until a
     * page has been built its field is null, which is why the receiver checks each one before use.
     */
    FragmentMohlatDaar fragmentMohlatDaar;
    FragmentRooz fragmentRooz;
    FragmentSetareDaar fragmentSetareDaar;
    /**
     * Shows the name of the current sort field; SortBox and the sort dialog set its text.
     */
    PersianTextView sorttypetext;

    /**
     * Both onPause and onStop unregister the receiver. The second call does nothing, because
     * unregisterMainReceiver clears the field after the first one.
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

    /**
     * onCreate registers too, so on the first resume after creation the null guard in
     * registerMainReceiver turns this call into a no-op.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerMainReceiver();
    }

    /**
     * Both actions are handled by MyReceiver.onReceive: End_Thread stops refresh spinners,
     * receiverFavorited recounts the first tab.
     */
    void registerMainReceiver() {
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

    /**
     * The field is cleared only after unregisterReceiver returns, so if that call throws, the
     * field stays set and a later call tries again.
     */
    void unregisterMainReceiver() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * These flags record whether the search box or sort box is open; createPager reads them after
     * each rebuild to choose the icons and which box to show.
     */
    boolean search_isOpen = false;
    boolean sort_isOpen = false;

    // Clears the saved list states of the three tabs so they reload.
    void nullState(){
        globalVariable.Rooz_stateTACategory = null;
        globalVariable.Mohlatdar_stateTACategory = null;
        globalVariable.Setaredar_stateTACategory = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with the theme returned
        // by getThemeX.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.tashow);
        try {
            dbWorker = new DatabaseWorker();

            globalVariable = (TenderPhoneApplication) getApplicationContext();

            font = Typeface.createFromAsset(getAssets(), "BYekan.ttf");


            // Tapping the title row behaves like the back key.
            TableRow tbrow = (TableRow) findViewById(R.id.tbrow);
            tbrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backDo();
                }
            });


            PersianTextView tv_cattitle = (PersianTextView) findViewById(R.id.tv_cattitle);
            tv_cattitle.setText(TenderPhoneApplication.fromCategory_Name);


            slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
            sllidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

//		Action Menu
            ic_openmenu = (ImageView) findViewById(R.id.ic_openmenu);
            ic_openmenu.setVisibility(View.INVISIBLE);

            ic_search = (ImageView) findViewById(R.id.ic_search);
            ic_search.setOnClickListener(this);
            ic_sort = (ImageView) findViewById(R.id.ic_sort);
            ic_sort.setOnClickListener(this);
            ic_filter = (ImageView) findViewById(R.id.ic_filter);
            // The icon is highlighted only when a saved filter exists; onClick uses the same test
            // to choose between FilterShowActivity and FilterActivity.
            if (dbWorker.getFilter() != null) {
                ic_filter.setImageResource(R.drawable.ic_filter_hover);
            }
            ic_filter.setOnClickListener(this);
            searchbox = findViewById(R.id.searchbox);
            sortbox = findViewById(R.id.sortbox);
            sorttypetext = (PersianTextView) findViewById(R.id.sorttypetext);

            ArrayList<String> oldKeys;
            et_searchbox = (AutoCompleteTextView) findViewById(R.id.et_searchbox);
            oldKeys = globalVariable.get_OldSearchKey(context);
            // The history is copied into an array for the suggestion adapter, so keys appended to
            // oldKeys later in this screen are saved but do not appear as suggestions until the
            // activity is created again.
            String[] _oldKeys = new String[oldKeys.size()];
            for (int i = 0; i < oldKeys.size(); i++) {
                _oldKeys[i] = oldKeys.get(i);
            }
            ArrayAdapter<String> oldKeysadapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, _oldKeys);
            et_searchbox.setAdapter(oldKeysadapter);
            // Puts the last saved search key back in the box, so a search survives leaving and
            // reopening the screen.
            et_searchbox.setText(globalVariable.getTACategorySearchKey(context).toString());

            et_searchbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    // Search and Done editor actions, or a hardware Enter key-down, submit the
                    // search; any other action returns false so the default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                            || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // The text is appended and stored even if it is empty or already in the
                        // history; nothing here removes duplicates.
                        oldKeys.add(et_searchbox.getText().toString());
                        globalVariable.set_OldSearchKey(context, oldKeys);
                        globalVariable.setTACategorySearchKey(context , et_searchbox.getText().toString());
                        // search_isOpen is set before createPager so the rebuild keeps the search
                        // box shown and the search icon highlighted.
                        search_isOpen = true;
                        nullState();
                        createPager();
                        searchbox.setVisibility(View.VISIBLE);
                        handled = true;
                    }
                    return handled;
                }
            });


            ImageView ic_search_done = (ImageView) findViewById(R.id.ic_search_done);
            ic_search_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The done icon runs the same submit steps as the keyboard action above.
                    oldKeys.add(et_searchbox.getText().toString());
                    globalVariable.set_OldSearchKey(context, oldKeys);
                    globalVariable.setTACategorySearchKey(context , et_searchbox.getText().toString());
                    search_isOpen = true;
                    nullState();
                    createPager();
                    searchbox.setVisibility(View.VISIBLE);
                }
            });
            ic_searchbox_remove = (ImageView) findViewById(R.id.ic_searchbox_remove);
            ic_searchbox_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // Two-step removal. When the box has text, the first tap clears the text and
                    // the stored key and rebuilds the tabs without the search. When the box is
                    // already empty, a tap closes it and resets the icon. Example: with "road"
                    // typed, the first tap empties the box and the second tap closes it.
                    if (et_searchbox.getText().toString().trim().length() > 0) {
                        nullState();
                        et_searchbox.setText("");
                        SharedPreferencesHelper.ClearParent(context, "TACategorySearchKey");
                        search_isOpen = false;
                        createPager();
                    } else {
                        searchbox.setVisibility(View.GONE);
                        ic_search.setImageResource(R.drawable.ic_search);
                        search_isOpen = false;
                        v.startAnimation(slideup);
                        // With the field null, createPager and SortBox leave the search box alone;
                        // onClick looks the view up again before SearchBox uses it.
                        searchbox = null;
                    }
                }
            });


            registerMainReceiver();
            // The receiver is registered before the first build, so broadcasts that arrive while
            // the pager is being built are already received.
            createPager();

        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the tabs from the current category, saved filter, search key and sort choice, then
     * restores icon and box state. A new adapter is made on every call. FragmentPagerAdapter finds
     * fragments already added to the fragment manager by their tag, so existing pages are reused
     * and getItem runs only for missing ones; the instantiateItem override keeps the fields
     * pointing at the reused fragments.
     */
    public void createPager() {
        try {
            hideKeyboard();

            pager = null;
            tabsStrip = null;
            pager = (ViewPager) findViewById(R.id.viewPager);
            tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

            TypedArray sortName = getResources().obtainTypedArray(R.array.SortName);
            sortName.recycle();

            ArrayList<Integer> getFilterTender = new ArrayList<Integer>();
            ArrayList<Integer> getFilterAuction = new ArrayList<Integer>();
            ArrayList<Integer> getFilterRegion = new ArrayList<Integer>();
            boolean _onTender = false;
            boolean _onAuction = false;
            boolean _onInquiry = false;
            Filter filter = dbWorker.getFilter();
            // Type 1 puts the category ids in the tender list; any other type puts them in the
            // auction list. The inquiry flag is true for type 1 when there is no saved filter or
            // its OnInquiry is above zero, and false otherwise. Example: type 1 with a filter
            // whose OnInquiry is 0 gives tender on, inquiry off.
            if (TenderPhoneApplication.fromCategory_Type == 1) {//tender
                for (int item : TenderPhoneApplication.fromCategory_Ids)
                    getFilterTender.add(item);
                _onTender = true;
                if (filter != null) {
                    if (filter.OnInquiry > 0) {
                        _onInquiry = true;
                    } else
                        _onInquiry = false;
                } else
                    _onInquiry = true;
            } else {
                for (int item : TenderPhoneApplication.fromCategory_Ids)
                    getFilterAuction.add(item);
                _onAuction = true;
            }
            // Saved filter regions always narrow the count; buyer names are added only when
            // get_isActive returns true, and otherwise an empty list is passed.
            for (FilterRegion items : dbWorker.getFilterRegion()) {
                getFilterRegion.add(items.RegId);
            }
            ArrayList<String> getFilterBuyer = new ArrayList<String>();
            if (globalVariable.get_isActive(context)) {
                for (FilterBuyer tBuyer : dbWorker.getFilterBuyer()) {
                    getFilterBuyer.add(tBuyer.BuyerName);
                }
            }

//        count of mohlatdar, setaredar and rooz
            mohlatdarSize = dbWorker.getTenderCount(getFilterTender, getFilterAuction, getFilterRegion, getFilterBuyer, _onTender, _onAuction, _onInquiry, globalVariable.getTACategorySearchKey(context).length() > 0 ? globalVariable.getTACategorySearchKey(context) : "", null, false, 0);
            int setaredarSize = dbWorker.getTenderCount(getFilterTender, getFilterAuction, getFilterRegion, getFilterBuyer, _onTender, _onAuction, _onInquiry, globalVariable.getTACategorySearchKey(context).length() > 0 ? globalVariable.getTACategorySearchKey(context) : "", true, null, 0);
            roozSize = dbWorker.getTenderCount(getFilterTender, getFilterAuction, getFilterRegion, getFilterBuyer, _onTender, _onAuction, _onInquiry, globalVariable.getTACategorySearchKey(context).length() > 0 ? globalVariable.getTACategorySearchKey(context) : "", null, true, 0);


            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            // The title order must match getItem: position 0 shows the setaredar count, 1
            // mohlatdar and 2 rooz, each as the title text followed by the count in brackets, such
            // as "(12)".
            viewPagerAdapter.tabtitles = new String[]{
                    getString(R.string.main_PagerTabStrip_text_tired) + " (" + setaredarSize + ")",
                    getString(R.string.main_PagerTabStrip_text_second) + " (" + mohlatdarSize + ")",
                    getString(R.string.main_PagerTabStrip_text_first) + " (" + roozSize + ")"};

            pager.setAdapter(viewPagerAdapter);

            tabsStrip.setViewPager(pager, font);
            tabsStrip.setTextSize(getResources().getInteger(R.integer.PagerTabStrip_text_size));
            // Restores the last tab shown. GotoAnotherActivity sets this value to 2 on leaving, so
            // a fresh visit opens on position 2.
            pager.setCurrentItem(globalVariable.LastTACategoryTab);
            tabsStrip.notifyDataSetChanged();
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Saves the selected tab so the next rebuild returns to it, and asks that tab's
                // fragment to reload its list.
                @Override
                public void onPageSelected(int position) {
                    try {
                        tabsStrip.notifyDataSetChanged();
                        globalVariable.LastTACategoryTab = position;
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


            // When the sort box is closed, the sort icon goes back to plain only for the default
            // choice, index 0 or -1 with DESC. Any other sort, such as index 2 with ASC, keeps the
            // icon it already had.
            if (sort_isOpen) {
                ic_sort.setImageResource(R.drawable.ic_sort_hover);
                if (sortbox != null)
                    sortbox.setVisibility(View.VISIBLE);
            } else {
                if (globalVariable.getTACategorySortDialogIndex(context) == 0 &&globalVariable.getTACategorySortType(context).equals("DESC")) {
                    ic_sort.setImageResource(R.drawable.ic_sort);
                } else if (globalVariable.getTACategorySortDialogIndex(context) == -1 && globalVariable.getTACategorySortType(context).equals("DESC")) {
                    ic_sort.setImageResource(R.drawable.ic_sort);
                }
                if (sortbox != null)
                    sortbox.setVisibility(View.GONE);
            }


            // The search box is shown only while the sort box is closed and a search is open or a
            // key is stored. The icon stays highlighted while a key is stored, even when the box
            // is hidden.
            if (!sort_isOpen && (search_isOpen || !globalVariable.getTACategorySearchKey(context).equals(""))) {
                ic_search.setImageResource(R.drawable.ic_search_hover);
                if (searchbox != null) {
                    searchbox.setVisibility(View.VISIBLE);
                }
            } else {
                if (globalVariable.getTACategorySearchKey(context).equals("")) {
                    ic_search.setImageResource(R.drawable.ic_search);
                }
                if (searchbox != null) {
                    searchbox.setVisibility(View.GONE);
                }
            }

            // Indices 2 and 3 use the second sort-direction layout and indices -1, 0 and 1 use the
            // first. The views are only switched once SortBox has assigned tv_sortasc and
            // tv_sortdesc.
            if (sortbox != null) {
                if (globalVariable.getTACategorySortDialogIndex(context) > 1) {
                    if (tv_sortasc != null && tv_sortdesc != null) {
                        findViewById(R.id.sortbox_type1).setVisibility(View.GONE);
                        findViewById(R.id.sortbox_type2).setVisibility(View.VISIBLE);
                    }
                } else if (globalVariable.getTACategorySortDialogIndex(context) < 2) {
                    if (tv_sortasc != null && tv_sortdesc != null) {
                        findViewById(R.id.sortbox_type1).setVisibility(View.VISIBLE);
                        findViewById(R.id.sortbox_type2).setVisibility(View.GONE);
                    }
                }
            }


        } catch (Exception ex) {
        }
    }

    /**
     * Called for receiverFavorited broadcasts. It repeats the filter setup of createPager but
     * recounts only the setaredar tab, reusing the other two counts from the last build. It needs
     * viewPagerAdapter and tabsStrip, so createPager must already have run.
     */
    void getTabNumber() {
        TypedArray sortName = getResources().obtainTypedArray(R.array.SortName);
        sortName.recycle();

        ArrayList<Integer> getFilterTender = new ArrayList<Integer>();
        ArrayList<Integer> getFilterAuction = new ArrayList<Integer>();
        ArrayList<Integer> getFilterRegion = new ArrayList<Integer>();
        boolean _onTender = false;
        boolean _onAuction = false;
        boolean _onInquiry = false;
        Filter filter = dbWorker.getFilter();
        if (globalVariable.fromCategory_Type == 1) {//tender
            for (int item : globalVariable.fromCategory_Ids)
                getFilterTender.add(item);
            _onTender = true;
            if (filter != null) {
                if (filter.OnInquiry > 0) {
                    _onInquiry = true;
                } else
                    _onInquiry = false;
            } else
                _onInquiry = true;
        } else {
            for (int item : globalVariable.fromCategory_Ids)
                getFilterAuction.add(item);
            _onAuction = true;
        }
        for (FilterRegion items : dbWorker.getFilterRegion()) {
            getFilterRegion.add(items.RegId);
        }
        ArrayList<String> getFilterBuyer = new ArrayList<String>();
        if (globalVariable.get_isActive(context)) {
            for (FilterBuyer tBuyer : dbWorker.getFilterBuyer()) {
                getFilterBuyer.add(tBuyer.BuyerName);
            }
        }

//        count of setaredar
        int setaredarSize = dbWorker.getTenderCount(getFilterTender, getFilterAuction, getFilterRegion, getFilterBuyer, _onTender, _onAuction, _onInquiry, globalVariable.getTACategorySearchKey(context).length() > 0 ? globalVariable.getTACategorySearchKey(context) : "", true, null, 0);


        viewPagerAdapter.tabtitles = new String[]{
                getString(R.string.main_PagerTabStrip_text_tired) + " (" + setaredarSize + ")",
                getString(R.string.main_PagerTabStrip_text_second) + " (" + mohlatdarSize + ")",
                getString(R.string.main_PagerTabStrip_text_first) + " (" + roozSize + ")"};

        // Tells the strip to redraw its titles from the new array.
        tabsStrip.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
//		Action Menu
            case R.id.ic_search:
                // Each box is looked up again here because closing a box sets its field to null.
                searchbox = findViewById(R.id.searchbox);
                hideKeyboard();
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
                if (dbWorker.getFilter() != null) {
                    intent = new Intent(context, FilterShowActivity.class).putExtra("fromActivity", "TACategoryShowActivity");
                } else {
                    intent = new Intent(context, FilterActivity.class).putExtra("fromActivity", "TACategoryShowActivity");
                }
                GotoAnotherActivity(intent);
                break;
        }
    }

    /**
     * Radio buttons map to stored indices: 0 publish date, 1 deadline, 2 region, 3 holder, with -1
     * shown as publish date. Choosing one stores the index and a default direction (DESC for 0 and
     * 1, ASC for 2 and 3), keeps the sort box open and rebuilds. The dialog opens only from views
     * wired in SortBox, so the direction views it recolors are already assigned.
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
        // The holder option is hidden when get_isActive is false, the same condition that leaves
        // buyer names out of the counts.
        if (!globalVariable.get_isActive(context))
            rd_holder.setVisibility(View.GONE);
        int rChecked = globalVariable.getTACategorySortDialogIndex(context);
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

        rd_publishdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nullState();
                String text = rd_publishdate.getText().toString();
                sort_isOpen = true;
                dialog.dismiss();
                globalVariable.setTACategorySortDialogIndex(context, 0);
                globalVariable.setTACategorySortType(context, "DESC");
                ChangeSortTypeTextViewColor();
                sorttypetext.setText(text);
                createPager();
            }
        });
        rd_deadline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nullState();
                String text = rd_deadline.getText().toString();
                sort_isOpen = true;
                dialog.dismiss();
                globalVariable.setTACategorySortDialogIndex(context, 1);
                globalVariable.setTACategorySortType(context, "DESC");
                ChangeSortTypeTextViewColor();
                sorttypetext.setText(text);
                createPager();
            }
        });
        rd_region.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nullState();
                String text = rd_region.getText().toString();
                sort_isOpen = true;
                dialog.dismiss();
                globalVariable.setTACategorySortDialogIndex(context, 2);
                globalVariable.setTACategorySortType(context, "ASC");
                ChangeSortTypeTextViewColor();
                sorttypetext.setText(text);
                createPager();
            }
        });
        rd_holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nullState();
                String text = rd_holder.getText().toString();
                sort_isOpen = true;
                dialog.dismiss();
                globalVariable.setTACategorySortDialogIndex(context, 3);
                globalVariable.setTACategorySortType(context, "ASC");
                ChangeSortTypeTextViewColor();
                sorttypetext.setText(text);
                createPager();
            }
        });

        dialog.show();
    }


    /**
     * Changes only the direction and keeps the chosen sort field. Both the plain and the alpha
     * variants of each direction set the same value, so either layout shown by the index works.
     */
    private OnClickListener SortTypeOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_sortasc || v.getId() == R.id.tv_sortasc_alpha) {
                globalVariable.setTACategorySortType(context, "ASC");
            }
            if (v.getId() == R.id.tv_sortdesc || v.getId() == R.id.tv_sortdesc_alpha) {
                globalVariable.setTACategorySortType(context, "DESC");
            }
            ChangeSortTypeTextViewColor();
            nullState();
            sort_isOpen = true;
            createPager();
        }
    };


    /**
     * Opening the sort box closes the search box first, so at most one of the two is visible after
     * this call. It then wires the sort controls, picks the direction layout for the current
     * index, and toggles the box.
     */
    public void SortBox(View view) {
        if (searchbox != null) {
            searchbox.setVisibility(View.GONE);
            search_isOpen = false;
            if (globalVariable.getTACategorySearchKey(context).equals("")) {
                ic_search.setImageResource(R.drawable.ic_search);
            }
        }

        openSortDialog = (PersianTextView) view.findViewById(R.id.openSortDialog);
        openSortDialog.setOnClickListener(new OnClickListener() {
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
        // Called only after all four direction views are found, because
        // ChangeSortTypeTextViewColor sets the color on all of them.
        ChangeSortTypeTextViewColor();
        tv_sortdesc.setOnClickListener(SortTypeOnClickListener);
        tv_sortdesc_alpha.setOnClickListener(SortTypeOnClickListener);

        // onClick assigns sortbox just before calling here, so this branch runs whenever the box
        // is opened from the icon.
        if (sortbox != null) {
            if (globalVariable.getTACategorySortDialogIndex(context) > 1) {
                if (tv_sortasc != null && tv_sortdesc != null) {
                    findViewById(R.id.sortbox_type1).setVisibility(View.GONE);
                    findViewById(R.id.sortbox_type2).setVisibility(View.VISIBLE);
                }
            } else if (globalVariable.getTACategorySortDialogIndex(context) < 2) {
                if (tv_sortasc != null && tv_sortdesc != null) {
                    findViewById(R.id.sortbox_type1).setVisibility(View.VISIBLE);
                    findViewById(R.id.sortbox_type2).setVisibility(View.GONE);
                }
            }
        }

        // A hidden box slides down and opens. A shown box slides up and closes, the sort icon
        // returns to plain for the default choice, and the field is cleared.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            sort_isOpen = true;
            view.startAnimation(sllidedown);
        } else {
            view.setVisibility(View.GONE);
            if (globalVariable.getTACategorySortDialogIndex(context) == 0 && globalVariable.getTACategorySortType(context).equals("DESC")) {
                ic_sort.setImageResource(R.drawable.ic_sort);
            } else if (globalVariable.getTACategorySortDialogIndex(context) == -1 && globalVariable.getTACategorySortType(context).equals("DESC")) {
                ic_sort.setImageResource(R.drawable.ic_sort);
            }
            sort_isOpen = false;
            view.startAnimation(slideup);
            sortbox = null;
        }

        // The label comes from the SortValue array at the stored index, with -1 mapped to entry 0.
        // Example: index 2 shows the third entry.
        int rChecked = globalVariable.getTACategorySortDialogIndex(context);
        TypedArray sortValue = getResources().obtainTypedArray(R.array.SortValue);
        sorttypetext.setText(rChecked < 0 ? sortValue.getText(0).toString() : sortValue.getText(rChecked).toString());
        sortValue.recycle();
        sorttypetext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSortDialog();
            }
        });
    }

    /**
     * The chosen direction gets the sortbox_text color and the other gets text_highlight. A stored
     * value other than ASC or DESC leaves the colors unchanged.
     */
    void ChangeSortTypeTextViewColor() {
        if (globalVariable.getTACategorySortType(context).equals("ASC")) {
            tv_sortasc.setTextColor(getResources().getColor(R.color.sortbox_text));
            tv_sortdesc.setTextColor(getResources().getColor(R.color.text_highlight));
            tv_sortasc_alpha.setTextColor(getResources().getColor(R.color.sortbox_text));
            tv_sortdesc_alpha.setTextColor(getResources().getColor(R.color.text_highlight));
        }
        if (globalVariable.getTACategorySortType(context).equals("DESC")) {
            tv_sortdesc.setTextColor(getResources().getColor(R.color.sortbox_text));
            tv_sortasc.setTextColor(getResources().getColor(R.color.text_highlight));
            tv_sortdesc_alpha.setTextColor(getResources().getColor(R.color.sortbox_text));
            tv_sortasc_alpha.setTextColor(getResources().getColor(R.color.text_highlight));
        }
    }


    /**
     * Opening the search box closes the sort box and resets its icon for the default choice. It
     * also focuses the text field and forces the soft keyboard up. Closing hides the box, resets
     * the icon if no key is stored, and clears the field.
     */
    public void SearchBox(View view) {

        if (sortbox != null) {
            sortbox.setVisibility(View.GONE);
            sort_isOpen = false;
            if (globalVariable.getTACategorySortDialogIndex(context) == 0 && globalVariable.getTACategorySortType(context).equals("DESC")) {
                ic_sort.setImageResource(R.drawable.ic_sort);
            } else if (globalVariable.getTACategorySortDialogIndex(context) == -1 && globalVariable.getTACategorySortType(context).equals("DESC")) {
                ic_sort.setImageResource(R.drawable.ic_sort);
            }
        }

        if (view.getVisibility() == View.GONE) {
            et_searchbox.setFocusableInTouchMode(true);
            et_searchbox.setFocusable(true);
            et_searchbox.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            view.setVisibility(View.VISIBLE);
            search_isOpen = true;
            view.startAnimation(sllidedown);
        } else {
            view.setVisibility(View.GONE);
            if (globalVariable.getTACategorySearchKey(context).equals("")) {
                ic_search.setImageResource(R.drawable.ic_search);
            }
            search_isOpen = false;
            view.startAnimation(slideup);
            searchbox = null;
        }
    }

    /**
     * tabtitles must be set before the adapter is attached, because getCount returns its length
     * and getPageTitle indexes it; createPager assigns it right after construction.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public String[] tabtitles;
        Context context;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabtitles.length;
        }

        /**
         * Runs only for pages with no existing fragment, and stores each new fragment in the
         * activity field that the page listener and receiver use. Positions beyond 2 return null,
         * but with three titles the pager never asks for them.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment page = null;

            switch (position) {
                case 0:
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


    /**
     * For End_Thread it moves the pager to LastMainTab and stops the refresh spinner on both swipe
     * layouts of every fragment that exists. For receiverFavorited it recounts the first tab's
     * title.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("End_Thread")) {
                    if (pager != null)
                        pager.setCurrentItem(globalVariable.LastMainTab);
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
                if (intent.getAction().equals("receiverFavorited")) {
                    getTabNumber();

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the window token of the focused view; when nothing has focus, the keyboard is left as
     * it is.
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


    /**
     * Empties the category ids before returning to CatManagementActivity.
     */
    void backDo() {
        globalVariable.fromCategory_Ids = new ArrayList<Integer>();
        GotoAnotherActivity(new Intent(context, CatManagementActivity.class));
    }

    /**
     * Every exit resets the saved tab to 2, so the next visit to this screen starts on that tab
     * rather than the one last viewed.
     */
    void GotoAnotherActivity(Intent intent) {
        globalVariable.LastTACategoryTab = 2;
        RunActivity.GotoAnotherActivity(this, intent);
    }

    /**
     * Back does not simply finish the activity; it goes through backDo like the title row.
     */
    @Override
    public void onBackPressed() {
        backDo();
    }
}
