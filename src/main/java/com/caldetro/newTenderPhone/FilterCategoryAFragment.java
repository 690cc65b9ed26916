/*
 * A fragment inside FilterCategoryActivity that lists the user's auction categories as checkboxes
 * for a filter. When OnAuction is 0 it shows a message instead of the list. Otherwise the starting
 * checks come from the intent's "Alist" extra, else from the saved filter's categories, else all
 * are checked. AllChecked tracks checked state by list index. The host's _auctionCat holds the
 * checked ids as strings, and the select-all row, the deselect-all row and each checkbox update
 * both and set AisChange and FilterModified.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.AuctionCat;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;

import java.util.ArrayList;

public class FilterCategoryAFragment extends Fragment 
{	
	/**
	 * AllChecked[i] is the checked state of userAuctionCat.get(i), and both have the same length.
	 */
	boolean[] AllChecked;
	ArrayList<AuctionCat> userAuctionCat;
	ArrayList<FilterAuctionCat> filterAuctionCat;
	
	FilterListAdapter adapter;
	ListView listView;
	Context context;
	TenderPhoneApplication globalVariable;
	TableRow tbrow_selectall,tbrow_deselectall;
	/**
	 * Category ids passed in the "Alist" extra, as strings.
	 */
	ArrayList<String> Bundle_aCatList;
	DatabaseWorker dbWorker;
	public static FilterCategoryAFragment newInstance() 
	{	
		FilterCategoryAFragment f = new FilterCategoryAFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.filter_list, container, false);
		context = this.getActivity().getApplicationContext();
		// With no auctions, the list container is hidden and the message shown. No adapter or
		// listeners are set up in this case.
		if(TenderPhoneApplication.OnAuction==0)
		{
			v.findViewById(R.id.noTA).setVisibility(View.GONE);
			TextView tv_noTA= (TextView) v.findViewById(R.id.tv_noTA);
			tv_noTA.setVisibility(View.VISIBLE);
			tv_noTA.setText(getString(R.string.filter_list_noA));
		}
		else
		{
		listView = (ListView) v.findViewById(R.id.listView);
		globalVariable = (TenderPhoneApplication) getActivity().getApplicationContext();
		dbWorker = new DatabaseWorker();
		Filter filter = dbWorker.getFilter();
		boolean hasFilter = filter != null;
		adapter = new FilterListAdapter(this.getActivity());
		userAuctionCat = dbWorker.getUserAuctionCat();
		// The row count is fixed from the categories loaded here.
		adapter.count = userAuctionCat.size();

		filterAuctionCat = dbWorker.getFilterAuctionCat();

		AllChecked = new boolean[userAuctionCat.size()];
		for (int i = 0; i < AllChecked.length; i++) {
			AllChecked[i] = false;
		}
		// "Alist" wins over the saved filter even when the list is empty, which leaves everything
		// unchecked. For example, "Alist" of ["3","7"] against categories with ids 3, 5 and 7
		// checks rows 0 and 2.
		Bundle extra = this.getActivity().getIntent().getExtras();
		if (extra != null && extra.containsKey("Alist"))
		{
			if (extra.containsKey("Alist")) {
				Bundle_aCatList = (ArrayList<String>) extra.getSerializable("Alist");
				if (Bundle_aCatList != null && Bundle_aCatList.size() > 0) {
					for (int i = 0; i < userAuctionCat.size(); i++)
						for (int j = 0; j < Bundle_aCatList.size(); j++)
							if (userAuctionCat.get(i).Id == Integer.parseInt(Bundle_aCatList.get(j))) {
								AllChecked[i] = true;
								break;
							}
				}
			}
		} 
		else if(hasFilter)
		{
			// Saved filter rows are matched to categories by CatId.
			for(int i=0; i<userAuctionCat.size(); i++)
			{
				for(int j=0; j<filterAuctionCat.size(); j++)
				{
					if(userAuctionCat.get(i).Id == filterAuctionCat.get(j).CatId)
					{
						AllChecked[i] = true;
						break;
					}
				}
			}
		}
		else
		{
			// With no extra and no saved filter, every category starts checked.
			for (int i = 0; i < AllChecked.length; i++) {
				AllChecked[i] = true;
			}
		}
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);

			((FilterCategoryActivity) this.getActivity())._auctionCat = new ArrayList<String>();
			for (int i = 0; i < AllChecked.length; i++) {
				if (AllChecked[i])
					((FilterCategoryActivity) this.getActivity())._auctionCat.add(Integer
							.toString(userAuctionCat.get(i).Id));
			}

			tbrow_selectall = (TableRow)v.findViewById(R.id.tbrow_selectall);
			tbrow_selectall.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view)
				{
					// Select all sets every flag and rebuilds the host list from the categories in
					// order. notifyDataSetChanged then redraws the rows with their new checks.
					for(int i=0 ; i<AllChecked.length; i++)
						AllChecked[i] = true;
					
					((FilterCategoryActivity) getActivity())._auctionCat.clear();

					for(AuctionCat items : userAuctionCat)
					{
						((FilterCategoryActivity) getActivity())._auctionCat.add(Integer.toString(items.Id));	
					}
					
					((FilterCategoryActivity) getActivity()).AisChange = true;
					// AisChange marks the host's auction filter as changed, and FilterModified
					// does so app-wide.
					TenderPhoneApplication.FilterModified = true;
					adapter.notifyDataSetChanged();
				}
			});
			tbrow_deselectall = (TableRow)v.findViewById(R.id.tbrow_deselectall);
			tbrow_deselectall.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view)
				{
					// Deselect all clears both the flags and the host list.
					for(int i=0 ; i<AllChecked.length; i++)
						AllChecked[i] = false;
					
					((FilterCategoryActivity) getActivity())._auctionCat.clear();
					
					((FilterCategoryActivity) getActivity()).AisChange = true;
					TenderPhoneApplication.FilterModified = true;
					adapter.notifyDataSetChanged();
				}
			});
		}
		return v;
	}
 
    /**
     * Row positions map directly to userAuctionCat indices, and getItem returns the position
     * itself.
     */
    class FilterListAdapter extends BaseAdapter 
    {
    	Context context;
    	public int count;

    	public FilterListAdapter(Context _context) 
    	{
    		context = _context;
    	}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup p) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, and the recycled view v is not used.
			View rowView = inflater.inflate(R.layout.filter_list_item, p, false);
			
			CheckBox tv_title = (CheckBox)rowView.findViewById(R.id.chbox_filterlistitem);

			TableRow tb1 = (TableRow)rowView.findViewById(R.id.tb1);
			TableRow tb2 = (TableRow)rowView.findViewById(R.id.tb2);
			
		    TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
		    TableLayout.LayoutParams line_layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,1);

		    layoutParams.setMargins(0, 0, 15, 0);
		    tb1.setLayoutParams(layoutParams);
		    
		    line_layoutParams.setMargins(0, 0, 25, 0);
		    tb2.setLayoutParams(line_layoutParams);
			
			tv_title.setText(userAuctionCat.get(pos).Name);
			// The check is set before the listener is attached, so setting the starting state does
			// not fire it.
			tv_title.setChecked(AllChecked[pos]);
			
			tv_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					// Checking adds the id as a string to the host list and sets the flag.
					// Unchecking removes the id and clears the flag.
					if (isChecked)
					{
						if(!((FilterCategoryActivity) getActivity())._auctionCat.contains(userAuctionCat.get(pos).Id))
						{
							((FilterCategoryActivity) getActivity())._auctionCat.add(Integer.toString(userAuctionCat.get(pos).Id));
						}
						// The length guard keeps a position beyond the flags array from being
						// written.
						if(AllChecked.length > pos)
							AllChecked[pos] = true;
					}
					else
					{
						// remove every occurrence of this category id
						while(((FilterCategoryActivity) getActivity())._auctionCat.remove(Integer.toString(userAuctionCat.get(pos).Id)))
						{
							
						}
						
						if(AllChecked.length > pos)
							AllChecked[pos] = false;
					}
					
					((FilterCategoryActivity) getActivity()).AisChange = true;
					// Every toggle marks the filter as changed, even one that ends where it began.
					TenderPhoneApplication.FilterModified = true;
					
				}
			});

			return rowView;
		}
	}
 
 	/**
 	 * Navigation is delegated to RunActivity using the host activity.
 	 */
 	void GotoAnotherActivity(Intent intent)
	{
 		RunActivity.GotoAnotherActivity(getActivity(), intent);
	}
}
