/*
 * Shows the category management screen: a two-page pager whose page 0 lists auction categories and
 * page 1 lists tender categories, opening on page 1. The header plus button opens
 * AddCategoryActivity with a "type" extra taken from the current page. Back, whether from the
 * header icon or the system button, goes through backDo. backDo clears the scroll states that the
 * list fragments keep on the shared application object and then returns to MainActivity.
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
import android.widget.ImageView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseFragmentActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;

import ir.elrora.BaseModule.ui.PagerSlidingTabStrip;
import ir.elrora.BaseModule.ui.PersianTextView;

public class CatManagementActivity extends BaseFragmentActivity
{
    // Variables
    Context context = this;
    Intent intent;
    TenderPhoneApplication globalVariable;
    ViewPager pager;
    Typeface font;

    CatManagementAuctionFragment catmanagementauctionfragment;
    CatManagementTenderFragment catmanagementtenderfragment;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated layout picks it up.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.catmanagement);
        globalVariable = (TenderPhoneApplication) getApplicationContext();

        // Back Images Event
        ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                backDo();
            }
        });

        // + Images Event
        ImageView ic_header_plus = (ImageView) findViewById(R.id.ic_header_plus);
        // When the application reports get_isActive as true, the add button is hidden; the remove
        // icons in the list rows use the same check.
        if (globalVariable.get_isActive(context))
            ic_header_plus.setVisibility(View.GONE);
        ic_header_plus.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The extra follows the page order of the adapter: page 0 is the auction tab and
                // sends type 0, and any other page (the tender tab) sends type 1.
                if (pager.getCurrentItem() == 0)
                {
                    GotoAnotherActivity(new Intent(context,AddCategoryActivity.class).putExtra("type",0));
                }
                else
                {
                    GotoAnotherActivity(new Intent(context,AddCategoryActivity.class).putExtra("type",1));
                }

            }
        });

        // Title Text
        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.catmanagement_title));


        //------------- Tab ------------//
        // Create font
        font = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
        // Initialize the ViewPager and set an adapter
        pager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is attached before the tab strip is bound, because setViewPager reads the
        // pager's adapter for the tab titles.
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Bind the tabs to the ViewPager
        final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setViewPager(pager,font);
        // Set tab text size
        tabsStrip.setTextSize(getResources().getInteger(R.integer.PagerTabStrip_text_size));

        // Set Default=1
        pager.setCurrentItem(1);
        tabsStrip.notifyDataSetChanged();

        // Page Change Event
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int ii, float v, int i1)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                // Refreshes the tab strip each time a page is selected, whether by swiping or by
                // tapping a tab.
                tabsStrip.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });


    }

    // Back Do
    void backDo()
    {
        // Clearing both saved list states means the next visit to this screen starts each list at
        // the top instead of at the last scroll position.
        globalVariable.tenderCategoryManagement = null;
        globalVariable.auctionCategoryManagement = null;
        GotoAnotherActivity(new Intent(context, MainActivity.class));
    }

    // go to another activity
    void GotoAnotherActivity(Intent intent)
    {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    @Override
    public void onBackPressed()
    {
        backDo();
    }


    //============ Pager Adapter Class ===========//
    public class ViewPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Must match the number of cases in getItem and the length of tabtitles; otherwise
         * getPageTitle would index past the array.
         */
        final int PAGE_COUNT = 2;
        private String tabtitles[];
        Context context;

        public ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
            // The title order (auction, then tender) matches the positions returned by getItem.
            tabtitles = new String[]{getString(R.string.catmanagement_atab), getString(R.string.catmanagement_ttab)};
        }

        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            switch (position)
            {
                case 0:
                    catmanagementauctionfragment = new CatManagementAuctionFragment();
                    // The auction page is created with a type argument of false, and the tender
                    // page at position 1 with true.
                    fragment = CatManagementAuctionFragment.newInstance(false);
                    break;
                case 1:
                    catmanagementtenderfragment = new CatManagementTenderFragment();
                    fragment = CatManagementTenderFragment.newInstance(true);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabtitles[position];
        }
    }

}
