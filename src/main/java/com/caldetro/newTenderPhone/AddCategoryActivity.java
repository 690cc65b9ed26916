/*
 * Lets the user pick auction and tender categories on two pager tabs, then makes the stored
 * category tables match those picks when the accept row is tapped. The click handler reads each
 * fragment's checkedIds, which the adapter assigns in getItem and instantiateItem. For each table
 * it inserts checked ids that are not stored and deletes stored ids that are no longer checked,
 * raising the matching flag on the application object. The two filter tables are handled the same
 * way only when a filter row exists. Afterwards it opens the main screen on first open, or
 * category management otherwise.
 */
package com.caldetro.newTenderPhone;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseFragmentActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.AuctionCat;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.Database.TenderCat;

import ir.elrora.BaseModule.helper.ArrayListHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PagerSlidingTabStrip;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;
import java.util.HashSet;

public class AddCategoryActivity extends BaseFragmentActivity {
	ViewPager pager;
	Typeface font;
	Intent intent;
	AddCategoryAuctionFragment addauctioncategoryfragment;
	AddCategoryTenderFragment addtendercategoryfragment;
	DatabaseWorker dbWorker;
	Context context = this;
	TenderPhoneApplication globalVariable;
	HashSet hs;

	boolean firstFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate but before setContentView, so the layout is inflated with the
		// chosen theme.
		setTheme(TenderPhoneApplication.getThemeX(context));
		globalVariable = (TenderPhoneApplication) getApplicationContext();
		dbWorker = new DatabaseWorker();

		setContentView(R.layout.addcategory);
		TableRow tbrow_header_accept = (TableRow) findViewById(R.id.tbrow_header_accept);
		tbrow_header_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Duplicates are removed first because the insert check only looks at the
					// stored snapshot taken before the loop, so a repeated id would be inserted
					// twice. If a fragment field is still null, this throws into the catch below.
					addtendercategoryfragment.checkedIds = ArrayListHelper
							.UniqueArrayList(addtendercategoryfragment.checkedIds);
					addauctioncategoryfragment.checkedIds = ArrayListHelper
							.UniqueArrayList(addauctioncategoryfragment.checkedIds);

					// With nothing checked on either tab, no table changes and only a toast is
					// shown, so this screen cannot clear every category.
					if (addtendercategoryfragment.checkedIds.size() > 0
							|| addauctioncategoryfragment.checkedIds.size() > 0) {
						// get users by tender type
						// check if id exist ignore
						// if not exist, insert
						// get entire users and check exist id's  and remove
						ArrayList<TenderCat> tenderCats_Class=dbWorker.getUserTenderCat();
						// Stored ids are turned into strings so they can be compared with
						// checkedIds, which holds strings; Id 12 becomes "12".
						ArrayList<String> tenderCats=new ArrayList<>();
						for (TenderCat item:tenderCats_Class)
							tenderCats.add(Integer.toString(item.Id));
						int CatId=0;
						for (int i = 0; i < addtendercategoryfragment.checkedIds
								.size(); i++) {
							// parseInt throws on a non-numeric entry. The catch below shows
							// Command_Failure, leaving earlier inserts and deletes in place with no
							// navigation.
							CatId=Integer.parseInt(addtendercategoryfragment.checkedIds.get(i));
							// Only ids missing from the stored snapshot are inserted, so
							// re-accepting the same selection writes nothing.
							if(!tenderCats.contains(Integer.toString(CatId)))
							{
								ContentValues values=new ContentValues();
								values.put("CatId",CatId);
								dbWorker.InsertRow("UserTenderCat",values);

								// Raised once for every row that changes, so any insert or delete
								// leaves the tender category flag true.
								globalVariable
										.setUserTenderCats(context, true);
							}
						}
						// Deletion pass over the old snapshot: stored {"3","5"} with checked
						// {"5","7"} inserts 7 above and deletes 3 here, while 5 is left alone.
						for (String item:tenderCats)
							if(!addtendercategoryfragment.checkedIds.contains(item))
							{
								dbWorker.DeleteRow("UserTenderCat","CatId",item);
								globalVariable
										.setUserTenderCats(context, true);
							}
						// The auction table goes through the same snapshot, insert and delete
						// steps, using the auction fragment's checkedIds.
						ArrayList<AuctionCat> auctionCats_Class=dbWorker.getUserAuctionCat();
						ArrayList<String> auctionCats=new ArrayList<>();
						for (AuctionCat item:auctionCats_Class)
							auctionCats.add(Integer.toString(item.Id));

						for (int i = 0; i < addauctioncategoryfragment.checkedIds
								.size(); i++) {
							CatId=Integer.parseInt(addauctioncategoryfragment.checkedIds.get(i));
							if(!auctionCats.contains(Integer.toString(CatId)))
							{
								ContentValues values=new ContentValues();
								values.put("CatId",CatId);
								dbWorker.InsertRow("UserAuctionCat",values);

								globalVariable.setUserAuctionCats(
										context, true);
							}
						}
						for (String item:auctionCats)
							if(!addauctioncategoryfragment.checkedIds.contains(item))
							{
								dbWorker.DeleteRow("UserAuctionCat","CatId",item);
								globalVariable.setUserAuctionCats(
										context, true);
							}



						//users for filter
						Filter filter=dbWorker.getFilter();
						// The filter category tables are synced to the same picks only when a
						// filter row exists; otherwise they stay untouched.
						if(filter!=null) {

							ArrayList<FilterTenderCat> filterTenderCat_Class=dbWorker.getFilterTenderCat();
							ArrayList<String> filterTenderCat=new ArrayList<>();
							// Filter rows are keyed by their CatId field, not Id as in the user
							// tables above, so the comparison runs against category ids.
							for (FilterTenderCat item:filterTenderCat_Class)
								filterTenderCat.add(Integer.toString(item.CatId));

							for (int i = 0; i < addtendercategoryfragment.checkedIds
									.size(); i++) {
								CatId=Integer.parseInt(addtendercategoryfragment.checkedIds.get(i));
								if(!filterTenderCat.contains(Integer.toString(CatId)))
								{
									ContentValues values=new ContentValues();
									values.put("CatId",CatId);
									dbWorker.InsertRow("FilterTenderCat",values);

									// Any change to either filter table raises the same single
									// filter flag.
									globalVariable
											.setUserFilter(context, true);
								}
							}
							for (String item:filterTenderCat)
								if(!addtendercategoryfragment.checkedIds.contains(item))
								{
									dbWorker.DeleteRow("FilterTenderCat","CatId",item);
									globalVariable
											.setUserFilter(context, true);
								}
							ArrayList<FilterAuctionCat> filterAuctionCat_Class=dbWorker.getFilterAuctionCat();
							ArrayList<String> filterAuctionCat=new ArrayList<>();
							for (FilterAuctionCat item:filterAuctionCat_Class)
								filterAuctionCat.add(Integer.toString(item.CatId));

							for (int i = 0; i < addauctioncategoryfragment.checkedIds
									.size(); i++) {
								CatId=Integer.parseInt(addauctioncategoryfragment.checkedIds.get(i));
								if(!filterAuctionCat.contains(Integer.toString(CatId)))
								{
									ContentValues values=new ContentValues();
									values.put("CatId",CatId);
									dbWorker.InsertRow("FilterAuctionCat",values);

									globalVariable.setUserFilter(
											context, true);
								}
							}
							for (String item:filterAuctionCat)
								if(!addauctioncategoryfragment.checkedIds.contains(item))
								{
									dbWorker.DeleteRow("FilterAuctionCat","CatId",item);
									globalVariable.setUserFilter(
											context, true);
								}
						}
						// The first-open flag is cleared before leaving, so later accepts go to
						// category management instead of the main screen.
						if (globalVariable.getFirstOpen(context)) {
							globalVariable.setFirstOpen(context, false);
							GotoAnotherActivity(new Intent(context,
									MainActivity.class));
						} else {
							GotoAnotherActivity(new Intent(context,
									CatManagementActivity.class));
						}
					} else {
						ToastHelper
								.Show(getString(R.string.notSelectedCategory),
										context);
					}
				} catch (Exception ex) {
					// A failure part way through leaves the rows already written in place and
					// keeps the user on this screen.
					ToastHelper.Show(getString(R.string.Command_Failure), context);
				}
			}
		});

		PersianTextView title = (PersianTextView) findViewById(R.id.title);
		title.setText(getString(R.string.add_category_title));

		PersianTextView accept = (PersianTextView) findViewById(R.id.accept);
		accept.setText(getString(R.string.add_category_acceptList));

		// The typeface is passed to the tab strip so the tab titles use it.
		font = Typeface.createFromAsset(this.getAssets(), "BYekan.ttf");

		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

		final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabsStrip.setViewPager(pager, font);
		tabsStrip.setTextSize(getResources().getInteger(
				R.integer.PagerTabStrip_text_size));

		// The optional "type" extra picks the starting tab: 0 is auction and 1 is tender, matching
		// the adapter's positions.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("type"))
				pager.setCurrentItem(b.getInt("type"));
			else
				pager.setCurrentItem(0);
			if (b.containsKey("first"))
				firstFlag = b.getBoolean("first");
		}
		// The strip is refreshed after the starting tab is set and again on each page change, so
		// the tab styling follows the current page.
		tabsStrip.notifyDataSetChanged();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tabsStrip.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	void GotoAnotherActivity(Intent intent) {
		RunActivity.GotoAnotherActivity(this, intent);
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fixed at two pages, and tabtitles is built in the same order as the getItem positions.
		 */
		final int PAGE_COUNT = 2;
		private String tabtitles[];
		Context context;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.tabtitles = new String[] {
					getString(R.string.catmanagement_atab),
					getString(R.string.catmanagement_ttab), };
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			// The fields are assigned here when the pager creates the fragment, and in
			// instantiateItem when it restores one after the activity is recreated.
			switch (position) {

			case 0:
				addauctioncategoryfragment = new AddCategoryAuctionFragment();
				return addauctioncategoryfragment;

			case 1:
				addtendercategoryfragment = new AddCategoryTenderFragment();
				return addtendercategoryfragment;

			default:
				return null;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment the FragmentManager already holds when there is one, so
			// the cast keeps the activity fields pointing at the fragments actually on screen.
			Object fragment = super.instantiateItem(container, position);
			if (position == 0)
				addauctioncategoryfragment = (AddCategoryAuctionFragment) fragment;
			else
				addtendercategoryfragment = (AddCategoryTenderFragment) fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabtitles[position];
		}
	}

	@Override
	public void onBackPressed() {
		// Back always goes to category management, even on first open, and nothing checked on this
		// screen is saved.
		GotoAnotherActivity(new Intent(context, CatManagementActivity.class));
	}
}
