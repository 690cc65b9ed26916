/*
 * Runs an eight-page help walkthrough in a ViewPager, with one HelpFragment per page showing a
 * single drawable. The back and next buttons move one page at a time within indexes 0 to 7. The
 * close button and the system back button both leave for MainActivity through RunActivity.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseFragmentActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;

import ir.elrora.BaseModule.ui.viewpagereffect.ZoomOutPageTransformer;

public class HelpActivity extends BaseFragmentActivity {

    /**
     * Refers to the activity itself and is set when the instance is constructed, so it is ready
     * before onCreate runs.
     */
    Context context = HelpActivity.this;
    DatabaseWorker dbWorker;
    TenderPhoneApplication globalVariable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.help);
        globalVariable = (TenderPhoneApplication) getApplicationContext();
        dbWorker = new DatabaseWorker();
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        // The true argument draws pages in reverse order, and ZoomOutPageTransformer animates each
        // page as it scrolls.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.setAdapter(myPagerAdapter);
        // None of the three callbacks does anything, so page changes have no side effects here.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        final ImageView img_back = (ImageView) findViewById(R.id.img_back);
        final ImageView img_close = (ImageView) findViewById(R.id.img_close);
        final ImageView img_next = (ImageView) findViewById(R.id.img_next);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index stops at 0, so pressing back on the first page does nothing.
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoAnotherActivity(new Intent(context, MainActivity.class));
            }
        });

        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit 7 is the last index for getCount's 8 pages. If the page count changes,
                // this check and getCount must change together.
                if (pager.getCurrentItem() < 7) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(HelpActivity.this, intent);
    }

    /**
     * super.onBackPressed is not called, so back always opens MainActivity instead of just
     * finishing this screen.
     */
    @Override
    public void onBackPressed() {
        GotoAnotherActivity(new Intent(context, MainActivity.class));
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            // Each position 0 to 7 maps to help1 through help8 in order. The default case falls
            // back to help1, and getCount returns 8, so it receives no other position.
            switch (pos) {
                case 0:
                    fragment = HelpFragment.newInstance(R.drawable.help1);
                    break;
                case 1:
                    fragment = HelpFragment.newInstance(R.drawable.help2);
                    break;
                case 2:
                    fragment = HelpFragment.newInstance(R.drawable.help3);
                    break;
                case 3:
                    fragment = HelpFragment.newInstance(R.drawable.help4);
                    break;
                case 4:
                    fragment = HelpFragment.newInstance(R.drawable.help5);
                    break;
                case 5:
                    fragment = HelpFragment.newInstance(R.drawable.help6);
                    break;
                case 6:
                    fragment = HelpFragment.newInstance(R.drawable.help7);
                    break;
                case 7:
                    fragment = HelpFragment.newInstance(R.drawable.help8);
                    break;
                default:
                    fragment = HelpFragment.newInstance(R.drawable.help1);
            }
            return fragment;
        }


        @Override
        public int getCount() {
            return 8;
        }
    }
}
