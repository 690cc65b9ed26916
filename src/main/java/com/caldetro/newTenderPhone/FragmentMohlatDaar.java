/*
 * Shows a list of tender results read from the local database, filtered and sorted by settings
 * that depend on which activity hosts the fragment. onCreateView wires two swipe-refresh layouts
 * and starts CreateViewThreadAsyncTask. That task builds the filter lists in the background,
 * queries dbWorker.getTenderList, then on the main thread binds a MainListAdapter, restores the
 * saved scroll position and switches between the empty and filled sections. Scroll state is kept
 * in fields of the application object, which outlives this fragment. A swipe refresh either ends
 * the spinner with an "End_Thread" broadcast or starts a sync or update task, and onRefreshList
 * reloads the list after a fixed delay.
 */
package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldetro.newTenderPhone.Adapter.MainListAdapter;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.ConstHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.Database.TenderResultList;
import com.caldetro.newTenderPhone.WebServicesClasses.SyncAsyncTask;
import com.caldetro.newTenderPhone.WebServicesClasses.UpdateAsyncTask;

import ir.elrora.BaseModule.helper.DateHelper;
import ir.elrora.BaseModule.helper.ToastHelper;

import java.util.ArrayList;

public class FragmentMohlatDaar extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	View v;
	Context context;
	TenderPhoneApplication globalVariable;
	MainListAdapter adapter;
	Activity activity;
	private ListView listView;
	public	SwipeRefreshLayout swipeRefreshLayout;
	public	SwipeRefreshLayout swipeRefreshLayout1;
	DatabaseWorker dbWorker;
	/**
	 * Holds the SortName resource array, whose entries are the sort column texts picked by a saved
	 * dialog index; it is obtained in onCreateView and recycled in onDestroyView.
	 */
	TypedArray sortName;
	Intent intent;
	/**
	 * Written by the background task and read in onPostExecute; on a failed load it is replaced by
	 * an empty list.
	 */
	ArrayList<TenderResultList> tenderResultList;
	
	boolean flag = false;
	public static FragmentMohlatDaar newInstance() {
		FragmentMohlatDaar tf = new FragmentMohlatDaar();
		return tf;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the getLocalClassName checks that choose between the two hosting screens, and
		// for the MainActivity casts in onRefresh.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_list, container, false);

		
		context = getActivity().getApplicationContext();
		globalVariable = (TenderPhoneApplication) getActivity().getApplicationContext();
		listView = (ListView) v.findViewById(R.id.listView);

		
		
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(R.color.orange, R.color.green,
				R.color.blue, R.color.orange);
		// Pull-to-refresh is turned off on SDK levels above O_MR1 and inside
		// TACategoryShowActivity, so there the gesture never reaches onRefresh.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 || activity.getLocalClassName().equals("TACategoryShowActivity")){
			swipeRefreshLayout.setEnabled(false);
		}
		
		// The second layout gets the same listener, colours and disabling rule, so either layout
		// leads to the same onRefresh.
		swipeRefreshLayout1 = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout1);
		swipeRefreshLayout1.setOnRefreshListener(this);
		swipeRefreshLayout1.setColorScheme(R.color.orange, R.color.green,
				R.color.blue, R.color.orange);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 || activity.getLocalClassName().equals("TACategoryShowActivity")){
			swipeRefreshLayout1.setEnabled(false);
		}
		
		dbWorker = new DatabaseWorker();
		sortName = getResources().obtainTypedArray(R.array.SortName);
	
		// The query runs off the main thread; the view is returned at once and the list is filled
		// when the task finishes.
		new CreateViewThreadAsyncTask().execute();
		
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sortName.recycle();
	}


	class CreateViewThreadAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{

				
				
				// These lists become the arguments to getTenderList; a list left empty is still
				// passed as is.
				ArrayList<Integer> _getFilterTender = new ArrayList<Integer>(); 
				ArrayList<Integer> _getFilterAuction = new ArrayList<Integer>();
				ArrayList<Integer> _getFilterRegion = new ArrayList<Integer>();
				ArrayList<String> _getFilterBuyer = new ArrayList<String>();

				boolean _onTender = false;
				boolean _onAuction = false;
				boolean _onInquiry = false;
				String _keyword = "";
				// Default sort column, kept when the saved sort dialog index is -1.
				String _sortName = "t1.TndrId";
				String _sortType;


				
				
				
				Filter filter = dbWorker.getFilter();

				
				// Inside TACategoryShowActivity the category ids come from the static
				// fromCategory_Ids, not the saved filter. Type 1 fills the tender list, and any
				// other value fills the auction list. With type 1, inquiries follow the filter's
				// OnInquiry, or are on when no filter row exists. The auction case leaves the
				// tender and inquiry flags false.
				if(activity.getLocalClassName().equals("TACategoryShowActivity")){					
					
					if(TenderPhoneApplication.fromCategory_Type ==1 ){
						for (int item : TenderPhoneApplication.fromCategory_Ids) {
							_getFilterTender.add(item);
						}
						_onTender = true;
						
						if(filter!=null){
							if(filter.OnInquiry>0){
								_onInquiry = true;
							}else{
								_onInquiry = false;
							}
						}else{
							_onInquiry = true;
						}
					}else{
						for (int item : TenderPhoneApplication.fromCategory_Ids) {
							_getFilterAuction.add(item);
						}
						_onAuction = true;
					}
	
					
					if (globalVariable.getTACategorySearchKey(context).length() > 0) {
						_keyword = globalVariable.getTACategorySearchKey(context);
					}
					if (globalVariable.getTACategorySortDialogIndex(context) != -1) {
						// The saved index picks an entry of sortName; index 2, for example, sorts
						// by the third entry's text.
						_sortName = sortName.getText(globalVariable.getTACategorySortDialogIndex(context)).toString();
					}
					_sortType = globalVariable.getTACategorySortType(context);
					
					
					
				}else{

					
					
									
					
					// With no filter row, all three flags stay false and both category lists stay
					// empty, while the keyword and sort are still read below.
					if (filter != null) {
						if (filter.OnTender > 0) {
							_onTender = true;
						} else {
							_onTender = false;
						}

						if (filter.OnAuction > 0) {
							_onAuction = true;
						} else {
							_onAuction = false;
						}
						
						if (filter.OnInquiry > 0) {
							_onInquiry = true;
						} else {
							_onInquiry = false;
						}

						// Tender categories are loaded when either tenders or inquiries are on,
						// since both use that category list.
						if (_onTender || _onInquiry)
							for (FilterTenderCat items : dbWorker.getFilterTenderCat()) {
								_getFilterTender.add(items.CatId);
							}
						
						if (_onAuction) {
							for (FilterAuctionCat items : dbWorker.getFilterAuctionCat()) {
								_getFilterAuction.add(items.CatId);
							}
						}

					} 
					if (globalVariable.getSearchKey(context).length() > 0) {
						_keyword = globalVariable.getSearchKey(context);
					}
					if (globalVariable.getSortDialogIndex(context) != -1) {
						_sortName = sortName.getText(globalVariable.getSortDialogIndex(context)).toString();
					}
					_sortType = globalVariable.getSortType(context);
				
				}
				
				// Region and buyer filters apply on both screens.
				for (FilterRegion items : dbWorker.getFilterRegion()) {
					_getFilterRegion.add(items.RegId);
				}

				// Buyer names are added only when get_isActive returns true; otherwise an empty
				// buyer list is passed.
				if (globalVariable.get_isActive(context)) {
					for (FilterBuyer tBuyer : dbWorker.getFilterBuyer()) {
						_getFilterBuyer.add(tBuyer.BuyerName);
					}
				}
				
				tenderResultList = dbWorker.getTenderList(_getFilterTender,_getFilterAuction, _getFilterRegion, _getFilterBuyer, _onTender, _onAuction,_onInquiry, _keyword, _sortName, _sortType, null,false,0);
				

			}catch (Exception e) {
				// A failed load shows the empty list, not the previous one.
				tenderResultList = new ArrayList<TenderResultList>();
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				
				adapter = new MainListAdapter(getActivity(), getActivity(), tenderResultList);
				// The adapter's count follows the loaded list, so an empty or failed result gives an
				// empty list and the empty section below.
				adapter.count = tenderResultList.size();
				adapter.listName = 1;
				adapter.pagerIndex = 1;
				adapter.fromActivity = activity.getLocalClassName();
				// Slashes are removed from today's date string and the rest is parsed as an int,
				// so a string such as 12/34/56 gives 123456.
				adapter.TodayDate = Integer.parseInt(DateHelper.todayShamsi().replaceAll("/", ""));				
				listView.setAdapter(adapter);				
				
				// A saved position is restored only when the last remembered tab of that screen is
				// 1; onRefresh sets both tab fields to 1.
				if(activity.getLocalClassName().equals("TACategoryShowActivity")){
					if (globalVariable.Mohlatdar_stateTACategory != null)
						if(globalVariable.LastTACategoryTab == 1)
							listView.onRestoreInstanceState(globalVariable.Mohlatdar_stateTACategory);
					
				}else{
					if (globalVariable.Mohlatdar_state != null)
						if(globalVariable.LastMainTab == 1)
							listView.onRestoreInstanceState(globalVariable.Mohlatdar_state);
				}
				
				listView.setScrollingCacheEnabled(false);
				// Each scroll state change saves the list position into the field for the current
				// host, which the restore step above reads back on the next load.
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {
						if(activity.getLocalClassName().equals("TACategoryShowActivity")){
							globalVariable.Mohlatdar_stateTACategory = listView.onSaveInstanceState();							
						}else{
							globalVariable.Mohlatdar_state = listView.onSaveInstanceState();
						}
						
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {


					}


					
				});
				
				// With zero results, the empty section is shown with this list's own image and the
				// filled section is hidden.
				if (tenderResultList.size() < 1) {
					((ImageView)v.findViewById(R.id.image_empty)).setImageResource(R.drawable.ic_empty_mohlatdar);
					v.findViewById(R.id.empty_section).setVisibility(View.VISIBLE);
					v.findViewById(R.id.fill_section).setVisibility(View.GONE);
				} else {
					v.findViewById(R.id.empty_section).setVisibility(View.GONE);
					v.findViewById(R.id.fill_section).setVisibility(View.VISIBLE);
				}
				
				
				// When the user has neither tender nor auction categories, AddCategoryActivity
				// opens with type 1 and first set. Otherwise, outside TACategoryShowActivity, the
				// help screen opens once, and the flag is set before it launches.
				if ((dbWorker.getUserTenderCat().size() < 1 && dbWorker.getUserAuctionCat().size() < 1)) {

					
					GotoAnotherActivity(new Intent(context,
							AddCategoryActivity.class).putExtra("type", 1)
							.putExtra("first", true));
					
					
				} else {
					if(!activity.getLocalClassName().equals("TACategoryShowActivity")){
						if (!globalVariable.getFirstHelpShow(context)) {
							globalVariable.setFirstHelpShow(context, true);
							intent = new Intent(context, HelpActivity.class);
							GotoAnotherActivity(intent);
						}
					}
					
				}

				
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Activity starts go through RunActivity with the current host activity.
	 */
	void GotoAnotherActivity(Intent intent) {
		RunActivity.GotoAnotherActivity(getActivity(), intent);
	}

	
	/**
	 * Reloads after ConstHelper.TabRefreshTime milliseconds; the no-argument Handler posts to the
	 * calling thread's looper, so it must be called on a thread that has one.
	 */
	void onRefreshList() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new CreateViewThreadAsyncTask().execute();
			}
		}, ConstHelper.TabRefreshTime);
	}

	@Override
	public void onRefresh() {
		

		// Both tab fields are set to 1 so the next load on either screen restores this list's
		// saved position.
		globalVariable.LastMainTab = 1;
		globalVariable.LastTACategoryTab = 1;
		// TACategoryShowActivity does no network work; the "End_Thread" broadcast alone ends the
		// refresh. When offline, the same broadcast is sent along with a no-connection toast.
		if(activity.getLocalClassName().equals("TACategoryShowActivity")){			
			context.sendBroadcast(new Intent("End_Thread"));			
		}else{
			if (!NetworkHelper.isOnline(context)) {
				context.sendBroadcast(new Intent("End_Thread"));
				ToastHelper.Show(context.getString(R.string.No_Connection),context);
			} else {
				((MainActivity)activity).endLoading = false;				
	
				// checkSyncRequired chooses between a full SyncAsyncTask and an UpdateAsyncTask,
				// and both are given "End_Thread" as their finishing action. endLoading is reset
				// to false beforehand, and if it reads true right after the start, the broadcast
				// is sent here.
				if (globalVariable.checkSyncRequired(context)) {
					new SyncAsyncTask(context, false, "End_Thread", true, false, false).execute();
				}else {
					new UpdateAsyncTask(context, false, "End_Thread", false, true).execute();
				}
				if(((MainActivity)activity).endLoading)
					context.sendBroadcast(new Intent("End_Thread"));
				
				// Clears the saved position, so the next load starts at the top, and moves the
				// pager to page 1.
				globalVariable.Mohlatdar_state = null;
				((MainActivity) activity).pager.setCurrentItem(1);
			}
		}
	}


	
}
