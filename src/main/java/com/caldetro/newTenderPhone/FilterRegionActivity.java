/*
 * Shows every region from the database as a checkable list and gathers the user's choice into a
 * list of region id strings that is handed to FilterActivity. onCreate loads the regions and sets
 * the starting check state from one of three sources: an incoming "list" extra, the saved filter
 * regions, or every region checked when no filter exists. It then builds selectedRegions from that
 * state. From then on, the row checkboxes and the select-all and deselect-all rows keep AllChecked
 * and selectedRegions in step. The accept row sends the ids on only when at least one is chosen,
 * and the back key returns to FilterActivity without them.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TableRow;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.Region;

import ir.elrora.BaseModule.helper.ArrayListHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which regions the filter covers. AllChecked and regionNames run parallel to
 * regionList by index. selectedRegions holds the checked region ids as strings, and is what gets
 * sent on when the user accepts.
 */
public class FilterRegionActivity extends BaseActivity {
    ListView listView;
    FilterListAdapter adapter;
    Context context = this;
    DatabaseWorker dbWorker;
    TenderPhoneApplication globalVariable;
    List<Region> regionList;
    ArrayList<FilterRegion> filterRegion;
    /**
     * Holds the id strings received in the "list" extra and is read only in onCreate, to preset
     * AllChecked.
     */
    ArrayList<String> Bundle_regionList;
    ArrayList<String> selectedRegions;
    String[] regionNames;
    boolean[] AllChecked;
    TableRow tbrow_accept, tbrow_selectall, tbrow_deselectall;
    boolean fromAnotherActivity = false;
    /**
     * Name of the screen that opened this one, taken from the "fromActivity" extra and passed
     * unchanged to FilterActivity on both accept and back.
     */
    String fromAnotherActivity_name = "";

    boolean isChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.filter_region_list);

        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.filter_region_title));
        listView = (ListView) findViewById(R.id.listView);
        globalVariable = (TenderPhoneApplication) getApplicationContext();
        dbWorker = new DatabaseWorker();
        Filter filter = dbWorker.getFilter();
        // Whether a saved Filter row exists decides the default below: with one, the saved regions
        // start checked; without one, every region starts checked.
        boolean hasFilter = false;
        if (filter != null) hasFilter = true;
        adapter = new FilterListAdapter(context);
        regionList = dbWorker.getRegion();
        // The adapter's count is fixed here at the number of regions. The list view therefore
        // shows exactly one row per entry of regionList and regionNames.
        regionNames = new String[regionList.size()];
        adapter.count = regionNames.length;
        for (int i = 0; i < regionList.size(); i++) {
            regionNames[i] = regionList.get(i).Name;
        }
        filterRegion = dbWorker.getFilterRegion();
        // Every region starts unchecked, and exactly one of the branches below then marks the ones
        // to show as checked.
        AllChecked = new boolean[regionList.size()];
        for (int i = 0; i < AllChecked.length; i++) {
            AllChecked[i] = false;
        }
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey("fromActivity")) {
                fromAnotherActivity_name = extra.getString("fromActivity");
                if (extra.getString("fromActivity").equals("TACategoryShowActivity")) {
                    fromAnotherActivity = true;
                }
            }
        }
        // An incoming "list" extra takes priority over the database. If the extras are missing or
        // lack that key, the saved filter decides instead.
        if (extra != null && extra.containsKey("list")) {
            if (extra.containsKey("list")) {
                Bundle_regionList = (ArrayList<String>) extra.getSerializable("list");
                // A null or empty list leaves every row unchecked, so the user starts from nothing
                // rather than from the saved filter.
                if (Bundle_regionList != null && Bundle_regionList.size() > 0) {
                    for (int i = 0; i < regionList.size(); i++) {
                        for (int k = 0; k < Bundle_regionList.size(); k++) {
                            // Each id string is parsed with Integer.parseInt, so a non-numeric
                            // entry throws NumberFormatException. Example: for regions with ids 4,
                            // 7 and 9 and a list of "9" and "4", positions 2 and 0 become checked.
                            if (regionList.get(i).Id == Integer.parseInt(Bundle_regionList.get(k))) {
                                AllChecked[i] = true;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (hasFilter) {
                for (int i = 0; i < regionList.size(); i++) {
                    for (int k = 0; k < filterRegion.size(); k++) {
                        // Regions with no matching FilterRegion row stay unchecked, and
                        // FilterRegion rows whose ids are not in regionList are ignored.
                        if (regionList.get(i).Id == filterRegion.get(k).RegId) {
                            AllChecked[i] = true;
                            break;
                        }
                    }
                }
            } else {
                // With no saved filter there is no region restriction, so every box starts
                // checked.
                for (int i = 0; i < AllChecked.length; i++) {
                    AllChecked[i] = true;
                }
            }
        }

        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);

        // Built from AllChecked so that the two start in step; the listeners below keep them in
        // step afterwards.
        selectedRegions = new ArrayList<>();
        for (int i = 0; i < AllChecked.length; i++) {
            if (AllChecked[i])
                selectedRegions.add(Integer.toString(regionList.get(i).Id));
        }
        tbrow_accept = (TableRow) findViewById(R.id.tbrow_accept);
        tbrow_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedRegions == null)
                    selectedRegions = new ArrayList<>();
                // Duplicates are removed before the count check, so the list sent to
                // FilterActivity holds each id once.
                selectedRegions = ArrayListHelper.UniqueArrayList(selectedRegions);
                // At least one region must be checked; otherwise a toast is shown and the screen
                // stays open.
                if (selectedRegions != null && selectedRegions.size() >= 1) {
                    TenderPhoneApplication.FilterModified = true;
                    // FilterActivity receives the ids under "list", with "type" set to "Region" to
                    // mark which selection they are, along with the caller name.
                    GotoAnotherActivity(new Intent(context, FilterActivity.class).putExtra("type", "Region")
                            .putExtra("list", selectedRegions)
                            .putExtra("fromActivity", fromAnotherActivity_name));
                } else
                    ToastHelper.Show(getString(R.string.no_field_selected_reg), context);
            }
        });


        tbrow_selectall = (TableRow) findViewById(R.id.tbrow_selectall);
        tbrow_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < regionList.size(); i++) {
                    AllChecked[i] = true;
                }
                // The list is cleared and then refilled from regionList in list order, so no id
                // appears twice.
                selectedRegions.clear();
                for (Region item : regionList) {
                    selectedRegions.add(Integer.toString(item.Id));
                }
                isChange = true;
                TenderPhoneApplication.FilterModified = true;
                // notifyDataSetChanged makes the list redraw each visible row from AllChecked, so
                // the checkboxes show the new state.
                adapter.notifyDataSetChanged();
            }
        });

        tbrow_deselectall = (TableRow) findViewById(R.id.tbrow_deselectall);
        tbrow_deselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < regionList.size(); i++) {
                    AllChecked[i] = false;
                }
                // Clearing the list means the accept row will refuse to proceed until at least one
                // box is checked again.
                selectedRegions.clear();
                isChange = true;
                TenderPhoneApplication.FilterModified = true;
                adapter.notifyDataSetChanged();
            }
        });

    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(FilterRegionActivity.this, intent);
    }

    @Override
    public void onBackPressed() {
        // Leaves for FilterActivity without a "list" extra, so the selections made here are not
        // handed on.
        GotoAnotherActivity(new Intent(context, FilterActivity.class).putExtra("fromActivity", fromAnotherActivity_name));
    }

    /**
     * Rows are positional. getItem and getItemId both return the position, and pos indexes
     * regionNames, AllChecked and regionList directly.
     */
    class FilterListAdapter extends BaseAdapter {
        Context context;

        public FilterListAdapter(Context _context) {
            context = _context;
        }

        public int count = 0;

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

            View rowView;
            // A new row is inflated on every call and the recycled view v is not reused, so no
            // listener from an earlier position can remain on the row.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.filter_list_item, p, false);
            CheckBox tv_title = (CheckBox) rowView.findViewById(R.id.chbox_filterlistitem);
            tv_title.setText(regionNames[pos]);
            // The check state is set before the listener is attached, so drawing a row neither
            // counts as a change nor touches selectedRegions.
            tv_title.setChecked(AllChecked[pos]);
            tv_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The contains test keeps a region that is checked again from being added
                        // twice.
                        if (!selectedRegions.contains(Integer.toString(regionList.get(pos).Id)))
                            selectedRegions.add(Integer.toString(regionList.get(pos).Id));
                        // The length test guards only the array write; selectedRegions is updated
                        // either way.
                        if (AllChecked.length > pos)
                            AllChecked[pos] = true;
                    } else {
                        // remove every occurrence of this region id
                        while (selectedRegions.remove(Integer.toString(regionList.get(pos).Id))) {
                        }
                        if (AllChecked.length > pos)
                            AllChecked[pos] = false;
                    }

                    isChange = true;
                    TenderPhoneApplication.FilterModified = true;
                }
            });

            return rowView;
        }
    }
}
