/*
 * Hosts a two-tab pager where the user picks auction and tender categories for a filter, then
 * returns the choice to FilterActivity. The tab fragments write selected category ids into
 * _tenderCat and _auctionCat and set TisChange or AisChange. The accept header row reads those
 * fields when tapped. If neither flag is set, accept does the same as back and returns with only
 * the caller's name. Otherwise it passes both lists as "Tlist" and "Alist" with type "Category",
 * but only when at least one list has an entry.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TableRow;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseFragmentActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;

import ir.elrora.BaseModule.helper.ArrayListHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PagerSlidingTabStrip;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

public class FilterCategoryActivity extends BaseFragmentActivity {
    Context context=this;
    ViewPager pager;
    /**
     * Change flags set by the tab fragments whenever a selection is touched; while both stay
     * false, accept sends nothing and acts like back.
     */
    boolean AisChange=false,TisChange=false;

    /**
     * fromAnotherActivity is true only when the caller passed "fromActivity" equal to
     * "TACategoryShowActivity"; the name itself is forwarded as "fromActivity" in every intent
     * back to FilterActivity.
     */
    boolean fromAnotherActivity=false;
    String  fromAnotherActivity_name="";

    Typeface font;
    /**
     * Selected category ids as strings, filled by the tab fragments; the tender fragment replaces
     * _tenderCat with a new list each time its view is built.
     */
    ArrayList<String> _tenderCat,_auctionCat;
    FilterCategoryAFragment filterCategoryAFragment;
    FilterCategoryTFragment filterCategoryTFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.filtercategory);

        TableRow tbrow_header_accept=(TableRow) findViewById(R.id.tbrow_header_accept);
        tbrow_header_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TisChange || AisChange) {

                    // A tab that never built its view leaves its list null, so both are made empty
                    // before the de-duplication and size checks run.
                    if (_tenderCat == null)
                        _tenderCat = new ArrayList<String>();

                    if (_auctionCat == null)
                        _auctionCat = new ArrayList<String>();

                    _tenderCat = ArrayListHelper.UniqueArrayList(_tenderCat);
                    _auctionCat = ArrayListHelper.UniqueArrayList(_auctionCat);

                    Intent i = new Intent(context, FilterActivity.class);
                    i.putExtra("type", "Category");
                    // With both lists empty, the user stays on this screen and sees a toast, and
                    // FilterModified is left unchanged.
                    if (!(( _tenderCat != null && _tenderCat.size() >= 1 ) || (_auctionCat!=null && _auctionCat.size() >= 1))) {
                        ToastHelper.Show(getString(R.string.no_field_selected_cat), context);
                    } else {
                        i.putExtra("Tlist", _tenderCat);
                        i.putExtra("Alist", _auctionCat);
                        i.putExtra("fromActivity", fromAnotherActivity_name);
                        TenderPhoneApplication.FilterModified = true;

                        GotoAnotherActivity(i);
                    }

                } else
                    backDo();

            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("fromActivity"))
            {
                fromAnotherActivity_name=extras.getString("fromActivity");
                if(extras.getString("fromActivity").equals("TACategoryShowActivity"))
                fromAnotherActivity=true;
            }
        }

        PersianTextView title=(PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.filter_category_title));

        PersianTextView accept=(PersianTextView) findViewById(R.id.accept);
        accept.setText(getString(R.string.add_category_acceptList));

        font = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
        pager = (ViewPager)findViewById(R.id.viewPager);
        // Pager positions are 0 for the auction tab and 1 for the tender tab, matching getItem and
        // tabtitles.
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabsStrip.setViewPager(pager,font);
        tabsStrip.setTextSize(getResources().getInteger(R.integer.PagerTabStrip_text_size));
        // Opens on the tender tab unless auction is the only enabled section, that is OnAuction is
        // 1 while OnTender and OnInquiry are both 0.
        pager.setCurrentItem(1);
        if(TenderPhoneApplication.OnAuction==1 && TenderPhoneApplication.OnTender==0 && TenderPhoneApplication.OnInquiry==0)
        {
            pager.setCurrentItem(0);
        }

        tabsStrip.notifyDataSetChanged();
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Refreshes the tab strip on every page change so its tab styling follows the
                // selected page.
                tabsStrip.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        pager.setOnPageChangeListener(pageChangeListener);

    }

    /**
     * Back navigation carries only the caller's name, so category selections made on this screen
     * are not sent.
     */
    void backDo()
    {
        Intent i = new Intent(context, FilterActivity.class);
        i.putExtra("fromActivity", fromAnotherActivity_name);
        GotoAnotherActivity(i);
    }

    void GotoAnotherActivity(Intent i) {
        RunActivity.GotoAnotherActivity(this, i);
    }

    @Override
    public void onBackPressed() {
        backDo();
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;
        /**
         * Titles are listed in the same order as the pages, so index 0 is the auction tab and
         * index 1 the tender tab.
         */
        private String tabtitles[] = new String[] {getString(R.string.catmanagement_atab),getString(R.string.catmanagement_ttab)};

        Context context;


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and stores it in the activity's field, so that field
            // holds the latest instance. A position other than 0 or 1 would return null, but
            // getCount of 2 keeps positions in that range.
            Fragment f=null;
            switch(position) {
                case 0:
                    filterCategoryAFragment=new FilterCategoryAFragment();
                    f=filterCategoryAFragment;
                    break;
                case 1:
                    filterCategoryTFragment=new FilterCategoryTFragment();
                    f=filterCategoryTFragment;
                    break;

            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles[position];
        }
    }
}
