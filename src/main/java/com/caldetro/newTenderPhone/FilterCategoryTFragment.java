/*
 * Shows the user's tender categories as a checkable two-level list in the tender tab of
 * FilterCategoryActivity and keeps the activity's _tenderCat in step with the checks. onCreateView
 * loads the categories and any saved filter through DatabaseWorker and orders them into parent
 * rows, each followed by its children. It sets AllChecked from the incoming "Tlist" extra, the
 * saved filter or all-true, then seeds _tenderCat from the checked rows. Row checkboxes and the
 * select-all and deselect-all rows then update AllChecked and _tenderCat together and set
 * TisChange and FilterModified. When neither tender nor inquiry is enabled, only a message is
 * shown and no list is built.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.Database.TenderCat;
import com.caldetro.newTenderPhone.Model.Database.TenderCat_WithChild;

import java.util.ArrayList;

public class FilterCategoryTFragment extends Fragment {
    public static FilterCategoryTFragment newInstance(){
        FilterCategoryTFragment f = new FilterCategoryTFragment();
        return f;
    }
    ListView listView;
    FilterListAdapter adapter;
    Context context;
    DatabaseWorker dbWorker;
    ArrayList<TenderCat> userTenderCat,userTenderCat_Parent;
    ArrayList<TenderCat_WithChild> userTenderCat_withChild;
    ArrayList<FilterTenderCat> filterTenderCat;
    ArrayList<String> Bundle_tCatList;
    TenderPhoneApplication globalVariable;

    /**
     * Indexed like userTenderCat_withChild, one entry per displayed row; getView reads each row's
     * check state from here.
     */
    boolean [] AllChecked;
    TableRow tbrow_deselectall,tbrow_selectall;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_list, container, false);
        context = getActivity().getApplicationContext();


        // In this branch listView, adapter and AllChecked stay null, so the activity's _tenderCat
        // is not set by this fragment.
        if (TenderPhoneApplication.OnTender == 0 && TenderPhoneApplication.OnInquiry == 0) {
            v.findViewById(R.id.noTA).setVisibility(View.GONE);
            TextView tv_noTA = (TextView) v.findViewById(R.id.tv_noTA);
            tv_noTA.setVisibility(View.VISIBLE);
            tv_noTA.setText(getString(R.string.filter_list_noT));
        }
        else
        {

            listView = (ListView) v.findViewById(R.id.listView);
            globalVariable = (TenderPhoneApplication) getActivity().getApplicationContext();
            dbWorker = new DatabaseWorker();
            Filter filter=dbWorker.getFilter();
            boolean hasFilter=false;
            if(filter!=null)
                hasFilter=true;
            userTenderCat = dbWorker.getUserTenderCat();
            // categories whose parent is not among the user's categories are shown as top-level rows
            userTenderCat_Parent=new ArrayList<TenderCat>();
            userTenderCat_withChild=new ArrayList<TenderCat_WithChild>();
            // Example: with ids 5 (ParentId null), 7 (ParentId "5") and 9 (ParentId "3", and 3 not
            // in the list), rows 5 and 9 become top-level; ParentId is parsed with
            // Integer.parseInt, so a non-numeric value throws.
            for (int i = 0; i < userTenderCat.size(); i++) {
                boolean _found=false;
                for (int j = 0; j < userTenderCat.size(); j++) {
                    if (userTenderCat.get(i).ParentId != null && Integer.parseInt(userTenderCat.get(i).ParentId) == userTenderCat.get(j).Id) {
                        _found=true;
                        break;
                    }
                }
                if(!_found)
                    userTenderCat_Parent.add(userTenderCat.get(i));
            }
            // Each top-level row is appended and immediately followed by its direct children, so
            // the example above yields rows 5, 7 as a child, then 9.
            for (int i = 0; i < userTenderCat_Parent.size(); i++) {
                TenderCat_WithChild item=new TenderCat_WithChild();
                item.item=userTenderCat_Parent.get(i);
                item.isChild=false;
                userTenderCat_withChild.add(item);
                for (int j = 0; j < userTenderCat.size(); j++) {
                    if (userTenderCat.get(j).ParentId != null && Integer.parseInt(userTenderCat.get(j).ParentId) == userTenderCat_Parent.get(i).Id) {
                        TenderCat_WithChild item2=new TenderCat_WithChild();
                        item2.item=userTenderCat.get(j);
                        item2.isChild=true;
                        userTenderCat_withChild.add(item2);
                    }
                }
            }
            adapter = new FilterListAdapter(getActivity());
            // The row count is fixed here; getView reads row data straight from the fragment's
            // fields rather than from the adapter.
            adapter.count = userTenderCat_withChild.size();

            filterTenderCat = dbWorker.getFilterTenderCat();

            AllChecked = new boolean[userTenderCat_withChild.size()];
            for (int i = 0; i < AllChecked.length; i++)
                AllChecked[i] = false;

            // Initial check state comes from the first source present: the "Tlist" extra passed
            // back to this screen, then the saved filter's CatId entries, and otherwise every row
            // checked.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null && extras.containsKey("Tlist")) {
                if (extras.containsKey("Tlist")) {
                    Bundle_tCatList = (ArrayList<String>) extras.getSerializable("Tlist");

                    if (Bundle_tCatList != null && Bundle_tCatList.size() > 0)
                        for (int i = 0; i < userTenderCat_withChild.size(); i++) {
                            for (int j = 0; j < Bundle_tCatList.size(); j++) {
                                // Ids in the extra are strings parsed per comparison; a
                                // non-numeric entry throws NumberFormatException.
                                if (userTenderCat_withChild.get(i).item.Id == Integer.parseInt(Bundle_tCatList.get(j))) {
                                    AllChecked[i] = true;
                                    break;
                                }
                            }
                        }
                }
            } else {
                if (hasFilter) {
                    for (int i = 0; i < userTenderCat_withChild.size(); i++) {
                        for (int j = 0; j < filterTenderCat.size(); j++) {
                            if (userTenderCat_withChild.get(i).item.Id == filterTenderCat.get(j).CatId) {
                                AllChecked[i] = true;
                                break;
                            }
                        }
                    }
                } else
                    for (int i = 0; i < AllChecked.length; i++) {
                        AllChecked[i] = true;
                    }
            }

            listView.setAdapter(adapter);
            listView.setScrollingCacheEnabled(false);

            ((FilterCategoryActivity) getActivity())._tenderCat = new ArrayList<String>();

            // The activity's _tenderCat was just replaced, so after this loop it holds exactly the
            // ids of the checked rows, in display order.
            for (int i = 0; i < AllChecked.length; i++) {
                if (AllChecked[i])
                    ((FilterCategoryActivity) getActivity())._tenderCat.add(Integer.toString(userTenderCat_withChild.get(i).item.Id));
            }

            tbrow_selectall = (TableRow) v.findViewById(R.id.tbrow_selectall);
            tbrow_selectall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < AllChecked.length; i++)
                        AllChecked[i] = true;

                    ((FilterCategoryActivity) getActivity())._tenderCat.clear();
                    // Fills _tenderCat from userTenderCat rather than from the display rows, then
                    // redraws so every checkbox shows checked.
                    for (TenderCat items : userTenderCat)
                        ((FilterCategoryActivity) getActivity())._tenderCat.add(Integer.toString(items.Id));

                    ((FilterCategoryActivity) getActivity()).TisChange = true;
                    TenderPhoneApplication.FilterModified = true;
                    adapter.notifyDataSetChanged();
                }
            });

            tbrow_deselectall = (TableRow) v.findViewById(R.id.tbrow_deselectall);
            tbrow_deselectall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks every row and empties _tenderCat; the change still counts, so a
                    // later accept with no auction ids shows the empty-selection toast.
                    for (int i = 0; i < AllChecked.length; i++)
                        AllChecked[i] = false;

                    ((FilterCategoryActivity) getActivity())._tenderCat.clear();

                    ((FilterCategoryActivity) getActivity()).TisChange = true;
                    TenderPhoneApplication.FilterModified = true;
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return v;
    }

    class FilterListAdapter extends BaseAdapter {
        Context context;

        public int count;

        public FilterListAdapter(Context _context) {
            context=_context;
        }
        @Override
        public int getCount() {
            return count;
        }
        @Override
        public Object getItem(int pos) {
            // Returns the position itself; rows are looked up by position in
            // userTenderCat_withChild.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int pos, View v, ViewGroup p) {

            // A new row is inflated on every call and the recycled view v is ignored, so each
            // checkbox gets its own listener and no old listener stays on a reused row.
            LayoutInflater inflater = (LayoutInflater)context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.filter_list_item, p, false);

            CheckBox tv_title = (CheckBox) rowView.findViewById(R.id.chbox_filterlistitem);

            TableRow tb1=(TableRow)rowView.findViewById(R.id.tb1);
            TableRow tb2=(TableRow)rowView.findViewById(R.id.tb2);


            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableLayout.LayoutParams line_layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);


            // Child rows are indented with a larger right margin (60 for content, 70 for the
            // divider line) than parents (15 and 25); parent names are also shown in bold through
            // Html.fromHtml.
            if (userTenderCat_withChild.get(pos).isChild)
            {
                layoutParams.setMargins(0, 0, 60, 0);
                tb1.setLayoutParams(layoutParams);
                line_layoutParams.setMargins(0, 0, 70, 0);
                tb2.setLayoutParams(line_layoutParams);

                tv_title.setText(""+userTenderCat_withChild.get(pos).item.Name);
            }
            else
            {
                layoutParams.setMargins(0, 0, 15, 0);
                tb1.setLayoutParams(layoutParams);
                line_layoutParams.setMargins(0, 0, 25, 0);
                tb2.setLayoutParams(line_layoutParams);

                tv_title.setText(Html.fromHtml("<b>"+userTenderCat_withChild.get(pos).item.Name+"</b>"));
            }



            // The state is set before the listener is attached, and the row is new, so restoring
            // the check does not fire the listener or mark a change.
            tv_title.setChecked(AllChecked[pos]);
            tv_title.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if(isChecked)
                    {
                        // The contains check keeps the same id from being added twice when a row
                        // is rechecked.
                        if(!((FilterCategoryActivity) getActivity())._tenderCat.contains(Integer.toString(userTenderCat_withChild.get(pos).item.Id)))
                            ((FilterCategoryActivity) getActivity())._tenderCat.add(Integer.toString(userTenderCat_withChild.get(pos).item.Id));
                        if(AllChecked.length>pos)
                            AllChecked[pos] = true;
                    }
                    else
                    {
                        // remove is repeated until it returns false, so every copy of the id is
                        // taken out, not only the first.
                        while(((FilterCategoryActivity) getActivity())._tenderCat.remove(Integer.toString(userTenderCat_withChild.get(pos).item.Id)))
                        {}
                        if(AllChecked.length>pos)
                            AllChecked[pos] = false;

                    }
                    ((FilterCategoryActivity) getActivity()).TisChange = true;
                    TenderPhoneApplication.FilterModified = true;
                }
            });

            return rowView;

        }

    }

    /**
     * Navigates through RunActivity using the host activity as the source.
     */
    void GotoAnotherActivity(Intent i)
    {
        RunActivity.GotoAnotherActivity(getActivity(), i);
    }
}
