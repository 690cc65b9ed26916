/*
 * Shows tenders from the local database in a swipe-to-refresh list, in one of two modes chosen by
 * whether the host activity's local class name is "TACategoryShowActivity". onCreateView wires the
 * views and starts CreateViewThreadAsyncTask. That task builds filter, keyword and sort arguments
 * off the UI thread, calls dbWorker.getTenderList, and in onPostExecute binds the result to a new
 * MainListAdapter. The adapter draws rows, opens DetailActivity on a row click, and toggles the
 * Favorited column on a star click, which reruns the same task. Scroll positions are shared
 * through the application object and restored only when the matching last-tab field is 0.
 */
package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;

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
import ir.elrora.BaseModule.helper.StringHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

public class FragmentSetareDaar extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
	TenderPhoneApplication globalVariable;
	DatabaseWorker dbWorker;
	Context context;
	Activity activity;
	Intent intent;
	
	/**
	 * Both layouts route their gesture to onRefresh. In onCreateView both are disabled when
	 * SDK_INT is above O_MR1 (API 27) or when the host is TACategoryShowActivity.
	 */
	public SwipeRefreshLayout swipeRefreshLayout;
	public SwipeRefreshLayout swipeRefreshLayout1;
	
	/**
	 * Holds the R.array.SortName entries; a saved sort-dialog index selects one of them as the
	 * sort column. It is obtained in onCreateView and recycled in onDestroyView, so each created
	 * view gets its own copy.
	 */
	TypedArray sortName;
	
	/**
	 * Written on the background thread by doInBackground and read on the UI thread by
	 * onPostExecute. Each run of the task replaces it.
	 */
	ArrayList<TenderResultList> tenderResultList;
	MainListAdapter adapter;
	
	private ListView listView;
	View v;



	public static FragmentSetareDaar newInstance()
	{
		FragmentSetareDaar tf = new FragmentSetareDaar();
	    return tf;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept here because onCreateView, onRefresh and the task all test getLocalClassName() on
		// it to choose their mode.
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		v = inflater.inflate(R.layout.fragment_list, container,false);
		
		// The application context is used from here on, so broadcasts from onRefresh and toasts
		// are sent through it.
		context = getActivity().getApplicationContext();
		globalVariable = (TenderPhoneApplication) getActivity().getApplicationContext();
		
		listView = (ListView) v.findViewById(R.id.listView);

		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(R.color.orange
				, R.color.green
				, R.color.blue
				, R.color.orange);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 || activity.getLocalClassName().equals("TACategoryShowActivity"))
			swipeRefreshLayout.setEnabled(false);
				
		swipeRefreshLayout1 = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout1);
		swipeRefreshLayout1.setOnRefreshListener(this);
		swipeRefreshLayout1.setColorScheme(R.color.orange
				, R.color.green
				, R.color.blue
				, R.color.orange);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 || activity.getLocalClassName().equals("TACategoryShowActivity"))
			swipeRefreshLayout1.setEnabled(false);
		
		dbWorker = new DatabaseWorker();
		sortName = getResources().obtainTypedArray(R.array.SortName);
		
		// The list stays empty until this task's onPostExecute sets the adapter.
		new CreateViewThreadAsyncTask().execute();
		
		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		sortName.recycle();
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called from a thread that
	 * has one, such as the main thread. The reload then runs after ConstHelper.TabRefreshTime.
	 */
	void onRefreshList()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new CreateViewThreadAsyncTask().execute();
			}
		}, ConstHelper.TabRefreshTime);
	}
	
	@Override
	public void onRefresh()
	{
		// Resetting both markers to 0 satisfies the condition onPostExecute checks before
		// restoring a saved scroll state, since this list uses pager index 0.
		globalVariable.LastMainTab = 0;
		globalVariable.LastTACategoryTab = 0;
		
		// Inside the category host the gesture only broadcasts "End_Thread" and does nothing else.
		if(activity.getLocalClassName().equals("TACategoryShowActivity"))
		{
			context.sendBroadcast(new Intent("End_Thread"));
			return;
		}
		
		if(!NetworkHelper.isOnline(context))
		{
			context.sendBroadcast(new Intent("End_Thread"));
			ToastHelper.Show(context.getString(R.string.No_Connection), context);
		}
		else
		{
			((MainActivity) activity).endLoading = false;
			// The app decides between a full sync and an update. Both tasks receive "End_Thread"
			// as the broadcast name.
			if(TenderPhoneApplication.checkSyncRequired(context))
			{
				new SyncAsyncTask(context, false, "End_Thread", true, false, false).execute();
			}
			else
			{
				new UpdateAsyncTask(context, false, "End_Thread", false, true).execute();
			}
			
			// endLoading is read right after the task is started. If it is already true at that
			// point, End_Thread is also broadcast here.
			if(((MainActivity) activity).endLoading)
			{
				context.sendBroadcast(new Intent("End_Thread"));
			}
		
			// Clearing the saved state means the next load starts from the top, not from the old
			// scroll position.
			globalVariable.Setaredar_state = null;
			((MainActivity) activity).pager.setCurrentItem(0);
		}
	}
	
	void GotoAnotherActivity(Intent intent)
	{
		RunActivity.GotoAnotherActivity(getActivity(), intent);
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Builds the query in two modes. In the category host, the static fromCategory_Ids go to the
	 * tender list when fromCategory_Type is 1 and to the auction list otherwise, and only that
	 * kind is enabled. Otherwise the saved Filter flags decide the kinds. When no Filter is saved,
	 * all three flags stay false and both category lists stay empty. Region filters apply in both
	 * modes.
	 */
	class CreateViewThreadAsyncTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			try
			{			
				ArrayList<Integer> _getFilterTender = new ArrayList<>();
				ArrayList<Integer> _getFilterAuction = new ArrayList<>();
				ArrayList<Integer> _getFilterRegion = new ArrayList<>();
				ArrayList<String> _getFilterBuyer = new ArrayList<>();
				boolean _onTender = false;
				boolean _onAuction = false;
				boolean _onInquiry = false;
				String _keyword;
				String _sortName;
				String _sortType;
				
				Filter filter = dbWorker.getFilter();

				if(activity.getLocalClassName().equals("TACategoryShowActivity"))
				{
					if(TenderPhoneApplication.fromCategory_Type == 1)
					{						
						for (int item : TenderPhoneApplication.fromCategory_Ids)
							_getFilterTender.add(item);
						
						_onTender = true;
						// Inquiries follow the saved filter but default to on when no filter
						// exists. This happens only for type 1; the auction branch leaves
						// inquiries off.
						if(filter != null)
						{
							if(filter.OnInquiry > 0)
								_onInquiry = true;
							else
								_onInquiry = false;
						}
						else
							_onInquiry = true;
					}
					else
					{
						for (int item : TenderPhoneApplication.fromCategory_Ids)
							_getFilterAuction.add(item);
						
						_onAuction = true;
					}
					
					if(globalVariable.getTACategorySearchKey(context).length() > 0)
						_keyword = globalVariable.getTACategorySearchKey(context);
					else
						_keyword = "";
					
					// An index of -1 means no sort was chosen, and the task falls back to
					// "t1.TndrId". For example, index 2 passes the third string of
					// R.array.SortName as the sort column.
					if(globalVariable.getTACategorySortDialogIndex(context) != -1)
					{
						_sortName = sortName.getText(globalVariable.getTACategorySortDialogIndex(context)).toString();
					}
					else
					{
						_sortName = "t1.TndrId";
					}
					_sortType = globalVariable.getTACategorySortType(context);
				}
				else
				{
					if (filter != null)
					{
						if(filter.OnTender > 0)
							_onTender = true;
						else
							_onTender = false;

						if(filter.OnAuction > 0)
							_onAuction = true;
						else
							_onAuction = false;
						
						if(filter.OnInquiry > 0)
							_onInquiry = true;
						else
							_onInquiry = false;

						
						
						// Tender categories serve both tenders and inquiries, so they are loaded
						// when either flag is on.
						if(_onTender || _onInquiry)
							for (FilterTenderCat items : dbWorker.getFilterTenderCat())
								_getFilterTender.add(items.CatId);
						
						if(_onAuction)
							for (FilterAuctionCat items : dbWorker.getFilterAuctionCat())
								_getFilterAuction.add(items.CatId);
					}
					
					if(globalVariable.getSearchKey(context).length() > 0)
						_keyword = globalVariable.getSearchKey(context);
					else
						_keyword = "";
					
					if(globalVariable.getSortDialogIndex(context) != -1)
					{
						_sortName = sortName.getText(globalVariable.getSortDialogIndex(context)).toString();
					}
					else
					{
						_sortName = "t1.TndrId";
					}
					_sortType = globalVariable.getSortType(context);
				}
					
				for (FilterRegion items : dbWorker.getFilterRegion())
					_getFilterRegion.add(items.RegId);
				
				// Buyer names filter the query only when get_isActive is true. This matches the
				// adapter, which hides the buyer row otherwise.
				if (globalVariable.get_isActive(context))
				{
					for (FilterBuyer tBuyer : dbWorker.getFilterBuyer())
						_getFilterBuyer.add(tBuyer.BuyerName);
				}
				
				// Runs on the background thread and replaces tenderResultList. If anything above
				// throws, the list is set empty.
				tenderResultList = dbWorker.getTenderList(_getFilterTender, _getFilterAuction, _getFilterRegion, _getFilterBuyer, _onTender, _onAuction , _onInquiry , _keyword , _sortName , _sortType , true, null , 0);
			}
			catch (Exception e)
			{
				tenderResultList = new ArrayList<TenderResultList>();
			}
			
			return 0;
		}
		
		
		/**
		 * Runs on the UI thread and builds a fresh adapter on every load. The whole body sits in a
		 * try with an empty catch, so a failure leaves the screen as it was.
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				adapter = new MainListAdapter(getActivity(), getActivity(), tenderResultList);
				// The adapter's getCount returns this field, not tenders.size(), so it must be set
				// whenever the adapter is built.
				adapter.count = tenderResultList.size();
				adapter.listName = 0;
				adapter.pagerIndex = 0;
				adapter.fromActivity = activity.getLocalClassName();
				
				// Today's date string, with its slashes removed, is parsed as an integer. getView
				// compares it with each item's InsertDate to show the today flag.
				adapter.TodayDate = Integer.parseInt(DateHelper.todayShamsi().replaceAll("/", ""));
				
				listView.setAdapter(adapter);
				
				// The saved position is restored only when the last-tab marker is 0, this list's
				// pager index. Row and star clicks set the marker to pagerIndex.
				if(activity.getLocalClassName().equals("TACategoryShowActivity"))
				{
					if(globalVariable.Setaredar_stateTACategory != null && globalVariable.LastTACategoryTab == 0)
						listView.onRestoreInstanceState(globalVariable.Setaredar_stateTACategory);
				}
				else
				{
					if(globalVariable.Setaredar_state != null && globalVariable.LastMainTab == 0)
						listView.onRestoreInstanceState(globalVariable.Setaredar_state);
				}

				listView.setScrollingCacheEnabled(false);
				// Each scroll state change saves the position into the field for the current host,
				// and that is the field the restore step above reads.
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
						if(activity.getLocalClassName().equals("TACategoryShowActivity"))
							globalVariable.Setaredar_stateTACategory = listView.onSaveInstanceState();
						else
							globalVariable.Setaredar_state = listView.onSaveInstanceState();
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {}
				});

				// An empty result shows empty_section with this list's empty image and hides
				// fill_section.
				if(tenderResultList.size() < 1)
				{
					((ImageView)v.findViewById(R.id.image_empty)).setImageResource(R.drawable.ic_empty_setaredar);
					v.findViewById(R.id.empty_section).setVisibility(View.VISIBLE);
					v.findViewById(R.id.fill_section).setVisibility(View.GONE);
				}
				else
				{
					v.findViewById(R.id.empty_section).setVisibility(View.GONE);
					v.findViewById(R.id.fill_section).setVisibility(View.VISIBLE);
				}				
			}catch (Exception e) {}
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * Renders tender rows with a ViewHolder cache. getItem and getItemId return the position
	 * itself, not the tender.
	 */
	class MainListAdapter extends BaseAdapter 
	{
		Context context;
		Activity activity;
		LayoutInflater inflater;
		DatabaseWorker dbWorker;
		TenderPhoneApplication globalVariable;

		public ArrayList<TenderResultList> tenders;
		public int count;
		public int listName;
		public int pagerIndex;
		public String fromActivity;
		public int TodayDate;

		/**
		 * Copies the ids in list order. A row click stores the array in the application object
		 * before opening the detail screen.
		 */
		public int[] TndrIds()
		{
			int[] ret = new int[tenders.size()];

			for (int i = 0; i < tenders.size(); i++)
				ret[i] = tenders.get(i).TndrId;

			return ret;
		}

		
		public MainListAdapter(Context _context, Activity _activity, ArrayList<TenderResultList> _tenders)
		{
			context = _context;
			activity = _activity;
			tenders = _tenders;
			globalVariable = (TenderPhoneApplication) activity.getApplicationContext();
			dbWorker = new DatabaseWorker();

			inflater = LayoutInflater.from(context);
		}
		
		private class ViewHolder
		{
			PersianTextView tv_title, tv_holder, tv_region, tv_deadline, tv_publishdate, tv_todayflag;	
			ImageView ic_listitem_star, ic_listitem_asnad;
			TableRow tbrow_holder, tbrow_clickitem, tbrow_staritem;
		}


		@Override
		public int getCount()
		{
			return count;
		}

		@Override
		public Object getItem(int pos)
		{
			return pos;
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup p)
		{
			ViewHolder holder;
			final TenderResultList item = tenders.get(pos);
			if (view == null)
			{
				view = inflater.inflate(R.layout.list_item, p, false);
				holder = new ViewHolder();
				holder.tv_title = (PersianTextView) view.findViewById(R.id.tv_title);
				holder.tv_todayflag = (PersianTextView) view.findViewById(R.id.tv_todayflag);
				holder.tv_holder = (PersianTextView) view.findViewById(R.id.tv_holder);
				holder.tv_region = (PersianTextView) view.findViewById(R.id.tv_region);
				holder.tv_deadline = (PersianTextView) view.findViewById(R.id.tv_deadline);
				holder.tv_publishdate = (PersianTextView) view.findViewById(R.id.tv_insertdate);
				holder.ic_listitem_star = (ImageView) view.findViewById(R.id.ic_listitem_star);
				holder.ic_listitem_asnad = (ImageView) view.findViewById(R.id.ic_listitem_asnad);
				holder.tbrow_holder = (TableRow) view.findViewById(R.id.tbrow_holder);
				holder.tbrow_clickitem = (TableRow) view.findViewById(R.id.tbrow_clickitem);
				holder.tbrow_staritem = (TableRow) view.findViewById(R.id.tbrow_staritem);
				
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			Spanned spanned = null;
			// A row counts as unseen only when both SeenGeneral and SeenDetails are 0. Such rows
			// get a bold title and the unseen colors. The TndrType values 1, 2 and 3 pick the
			// title prefix. For example, position 4 with type 2 becomes "5. " plus the Atitle
			// string plus the title. Any other type leaves spanned null.
			if(item.SeenGeneral == 0 && item.SeenDetails == 0)
			{
				if(item.TndrType == 1)		spanned = Html.fromHtml("<b>" + (pos + 1) + ". " + context.getString(R.string.list_item_Ttitle) + item.TndrTitle + "</b>");
				if(item.TndrType == 2)		spanned = Html.fromHtml("<b>" + (pos + 1) + ". " + context.getString(R.string.list_item_Atitle) + item.TndrTitle + "</b>");
				if(item.TndrType == 3)		spanned = Html.fromHtml("<b>" + (pos + 1) + ". " + context.getString(R.string.list_item_Etitle) + item.TndrTitle + "</b>");
				
				holder.tv_title.setTextColor(activity.getResources().getColor(R.color.list_item_title_text));
				holder.tv_title.setText(spanned);
				holder.tv_todayflag.setTextColor(context.getResources().getColor(R.color.list_item_todayflag_text));
			}
			else
			{
				if(item.TndrType == 1)		spanned = Html.fromHtml((pos + 1) + ". " + context.getString(R.string.list_item_Ttitle) + item.TndrTitle);
				if(item.TndrType == 2)		spanned = Html.fromHtml((pos + 1) + ". " + context.getString(R.string.list_item_Atitle) + item.TndrTitle);
				if(item.TndrType == 3)		spanned = Html.fromHtml((pos + 1) + ". " + context.getString(R.string.list_item_Etitle) + item.TndrTitle);
				
				holder.tv_title.setTextColor(activity.getResources().getColor(R.color.list_item_holder_text));
				holder.tv_title.setText(spanned);
				holder.tv_todayflag.setTextColor(context.getResources().getColor(R.color.list_item_todayflag_text_seen));
			}
			
			// Both values are integers, so the flag shows only on an exact match with the parsed
			// date.
			if(item.InsertDate == TodayDate)
				holder.tv_todayflag.setVisibility(View.VISIBLE);
			else
				holder.tv_todayflag.setVisibility(View.GONE);

			holder.tv_holder.setText(context.getString(R.string.list_item_holder) + (item.Buyer == null ? "" : item.Buyer));

			// For inactive users, both the buyer text and its table row are hidden.
			if (!globalVariable.get_isActive(context))
			{
				holder.tv_holder.setVisibility(View.GONE);
				holder.tbrow_holder.setVisibility(View.GONE);
			}

			if (item.Favorited == 0)
				holder.ic_listitem_star.setImageResource(R.drawable.ic_listitem_star);
			else
				holder.ic_listitem_star.setImageResource(R.drawable.ic_listitem_stared);

			if (item.DocFlg == 0)
				holder.ic_listitem_asnad.setVisibility(View.GONE);
			else
				holder.ic_listitem_asnad.setVisibility(View.VISIBLE);

			// Regions arrive comma-separated, so "a,b" is shown as "a, b". When Regions is null,
			// only the label is shown.
			if (item.Regions != null)
				holder.tv_region.setText(context.getString(R.string.list_item_region) + item.Regions.replaceAll(",", ", "));
			else
				holder.tv_region.setText(context.getString(R.string.list_item_region));

			// A non-zero DeadlineUndFlg replaces the formatted deadline with the detail_toDetails
			// text.
			holder.tv_deadline.setText(context.getString(R.string.list_item_deadline) + (item.DeadlineUndFlg != 0 ? context.getString(R.string.detail_toDetails) : StringHelper.showIntToDate(item.Deadline)));
			holder.tv_publishdate.setText(context.getString(R.string.list_item_insertdate) + StringHelper.showIntToDate(item.InsertDate));

			holder.tbrow_clickitem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Recording pagerIndex lets the list restore its scroll position when it
					// reloads after returning.
					globalVariable.LastMainTab = pagerIndex;
					
					Intent intent = new Intent(activity, DetailActivity.class);
					intent.putExtra("fromActivity", fromActivity);
					intent.putExtra("id", item.TndrId);
					globalVariable.tenderResultList = TndrIds();
					GotoAnotherActivity(intent);
				}
			});
			
			// A final copy, so the click listener can update this row's icon.
			final ViewHolder starHolder = holder;
			holder.ic_listitem_star.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					globalVariable.LastMainTab = pagerIndex;
					
					// Writes the new Favorited value to the Tender row for this TndrId, then
					// updates the in-memory item and icon right away. After either branch it
					// broadcasts "receiverFavorited", sets the user-favorited flag and reloads the
					// whole list with a new task.
					if (item.Favorited == 0)  //set
					{
						ContentValues cv = new ContentValues();
						cv.put("Favorited", 1);
						dbWorker.UpdateRow("Tender", cv, "TndrId=" + item.TndrId);
						item.Favorited = 1;
						starHolder.ic_listitem_star.setImageResource(R.drawable.ic_listitem_stared);
					}
					else 								//unset
					{
						ContentValues cv = new ContentValues();
						cv.put("Favorited", 0);
						dbWorker.UpdateRow("Tender", cv, "TndrId=" + item.TndrId);
						item.Favorited = 0;
						starHolder.ic_listitem_star.setImageResource(R.drawable.ic_listitem_star);
					}
					
					activity.sendBroadcast(new Intent("receiverFavorited"));
					globalVariable.setUserFavorited(context, true);
					
					new CreateViewThreadAsyncTask().execute();
				}
			});

			return view;
		}
	}
}
