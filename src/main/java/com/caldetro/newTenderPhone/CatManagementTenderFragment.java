/*
 * Shows the user's saved tender categories as an indented two-level list and lets the user open or
 * delete one. onCreateView loads the categories from DatabaseWorker. Parents are the categories
 * whose parent Id matches no loaded category, and the code flattens them into
 * userTenderCat_withChild, each parent followed by its direct children. The inner adapter reads
 * that list by position. Clicking a row stores the chosen Ids and name on the application object
 * and opens TACategoryShowActivity; the remove icon deletes the category from two tables and binds
 * a new adapter.
 */
package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.TenderCat;
import com.caldetro.newTenderPhone.Model.Database.TenderCat_WithChild;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

public class CatManagementTenderFragment extends Fragment {
    CatManagementListAdapter adapter;
    ListView listView;
    TenderPhoneApplication globalVariable;
    Context context;
    Activity activity;
    DatabaseWorker dbWorker;
    /**
     * All categories returned by getUserTenderCat; both the parent scan and the child lookup read
     * from it.
     */
    ArrayList<TenderCat> userTenderCat;
    ArrayList<TenderCat> userTenderCat_Parent;
    /**
     * Flattened display rows, each parent then its children. getView, the click handler and the
     * delete handler all index it by list position, so it must stay in step with adapter.count.
     */
    ArrayList<TenderCat_WithChild> userTenderCat_withChild;


    /**
     * Stores the flag under the key "type" in the arguments bundle, which Android keeps when it
     * recreates the fragment.
     */
    public static CatManagementTenderFragment newInstance(boolean type) {
        CatManagementTenderFragment fragment = new CatManagementTenderFragment();
        Bundle args = new Bundle();
        args.putBoolean("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.catmanagement_fragment_list, container, false);
        // This field holds the application context; the adapter below is given the activity
        // instead.
        context = getActivity().getApplicationContext();
        globalVariable = (TenderPhoneApplication) getActivity().getApplicationContext();
        listView = (ListView) v.findViewById(R.id.listView);
        dbWorker = new DatabaseWorker();
        userTenderCat = dbWorker.getUserTenderCat();
        userTenderCat_Parent = new ArrayList<TenderCat>();
        userTenderCat_withChild = new ArrayList<TenderCat_WithChild>();

        // A category counts as a parent when its parent is not among the user's categories
        for (int i = 0; i < userTenderCat.size(); i++) {
            // Example: categories {Id 3, ParentId null}, {Id 8, ParentId "3"} and {Id 12, ParentId
            // "40"} give parents 3 and 12, because 40 is not loaded. A non-null ParentId must be a
            // decimal string, or parseInt throws NumberFormatException.
            boolean _found = false;
            for (int j = 0; j < userTenderCat.size(); j++) {
                if (userTenderCat.get(i).ParentId != null) {
                    if (Integer.parseInt(userTenderCat.get(i).ParentId) == userTenderCat.get(j).Id) {
                        _found = true;
                        break;
                    }
                }
            }
            if (!_found) {
                userTenderCat_Parent.add(userTenderCat.get(i));
            }
        }

        // Flatten into a list of each parent followed by its children
        for (int i = 0; i < userTenderCat_Parent.size(); i++) {
            TenderCat_WithChild item = new TenderCat_WithChild();
            item.item = userTenderCat_Parent.get(i);
            item.isChild = false;
            userTenderCat_withChild.add(item);

            // Scans the whole list for each parent, so the example above yields rows 3, 8, 12 in
            // the order the database returned them.
            for (int j = 0; j < userTenderCat.size(); j++) {
                if (userTenderCat.get(j).ParentId != null) {
                    if (Integer.parseInt(userTenderCat.get(j).ParentId) == userTenderCat_Parent.get(i).Id) {
                        TenderCat_WithChild item2 = new TenderCat_WithChild();
                        item2.item = userTenderCat.get(j);
                        item2.isChild = true;
                        userTenderCat_withChild.add(item2);
                    }
                }
            }
        }

        adapter = new CatManagementListAdapter(getActivity());
        // count is not derived from the list, so it must be set again whenever
        // userTenderCat_withChild changes, as the delete handler does.
        adapter.count = userTenderCat_withChild.size();
        listView.setAdapter(adapter);

        if (globalVariable.tenderCategoryManagement != null) {
            // Restores the position saved by the scroll listener; this runs after setAdapter so
            // the state applies to the rows just bound.
            listView.onRestoreInstanceState(globalVariable.tenderCategoryManagement);
        }

        listView.setScrollingCacheEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saves on every scroll state change, including when scrolling stops, so the
                // latest position is on the application object when the fragment is rebuilt.
                globalVariable.tenderCategoryManagement = listView.onSaveInstanceState();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        TableRow tbrow_addcategory = (TableRow) v.findViewById(R.id.tbrow_addcategory);
        tbrow_addcategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoAnotherActivity(new Intent(getActivity(), AddCategoryActivity.class).putExtra("type", 1));
            }
        });
        return v;
    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(getActivity(), intent);
    }

    /**
     * Its own context field holds the activity passed in and shadows the fragment's application
     * context inside getView, so the delete dialog is built on the activity.
     */
    public class CatManagementListAdapter extends BaseAdapter {
        public int count;
        Context context;

        public CatManagementListAdapter(Context _context) {
            context = _context;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position itself rather than a row object; row data is looked up in
            // userTenderCat_withChild.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call, so the margins and listeners below are set on a
            // fresh view every time.
            View rowView = inflater.inflate(R.layout.catmanagement_list_item, parent, false);

            final PersianTextView tv_title = (PersianTextView) rowView.findViewById(R.id.tv_title);
            final TableRow tblrow = (TableRow) rowView.findViewById(R.id.tblrow);

            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableLayout.LayoutParams line_layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);

            // Children get right margins of 60 for the row and 70 for the separator, against 15
            // and 25 for parents, which indents them from the right. Parent titles are bolded
            // through Html.fromHtml.
            if (userTenderCat_withChild.get(pos).isChild) {
                layoutParams.setMargins(0, 0, 60, 0);
                tblrow.setLayoutParams(layoutParams);

                line_layoutParams.setMargins(0, 0, 70, 0);
                rowView.findViewById(R.id.line_seprator).setLayoutParams(line_layoutParams);

                tv_title.setText("" + userTenderCat_withChild.get(pos).item.Name);
            } else {
                layoutParams.setMargins(0, 0, 15, 0);
                tblrow.setLayoutParams(layoutParams);

                line_layoutParams.setMargins(0, 0, 25, 0);
                rowView.findViewById(R.id.line_seprator).setLayoutParams(line_layoutParams);

                tv_title.setText(Html.fromHtml("<b>" + userTenderCat_withChild.get(pos).item.Name + "</b>"));
            }

            tblrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collect the clicked category and its direct children
                    ArrayList<Integer> Ids = new ArrayList<Integer>();
                    for (TenderCat_WithChild items : userTenderCat_withChild) {

                        // Example: clicking parent 3 collects 3 and 8; clicking child 8 collects
                        // only 8 unless some row has ParentId "8".
                        if (userTenderCat_withChild.get(pos).item.Id == items.item.Id ||
                                (items.item.ParentId != null
                                        && userTenderCat_withChild.get(pos).item.Id == Integer.parseInt(items.item.ParentId))) {
                            Ids.add(items.item.Id);
                        }

                    }
                    globalVariable.fromCategory_Ids = Ids;
                    globalVariable.fromCategory_Type = 1;
                    // The name is read from the displayed text, so a parent's bold markup is not
                    // included.
                    globalVariable.fromCategory_Name = tv_title.getText().toString();

                    // Clears three category-screen keys before that screen opens.
                    SharedPreferencesHelper.ClearParent(context, "TACategorySearchKey");
                    SharedPreferencesHelper.ClearParent(context, "TACategorySortType");
                    SharedPreferencesHelper.ClearParent(context, "TACategorySortDialogIndex");

                    GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
                }
            });

            final ImageView ic_catmanagement_remove = (ImageView) rowView.findViewById(R.id.ic_catmanagement_remove);

            // The remove icon is hidden when get_isActive returns true.
            if (globalVariable.get_isActive(context)) {
                ic_catmanagement_remove.setVisibility(View.GONE);
            }

            ic_catmanagement_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At least one tender or auction category must remain
                    if (dbWorker.getUserTenderCat().size() + dbWorker.getUserAuctionCat().size() > 1) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle(getText(R.string.DeleteDialogConfirmation_title));
                        alertDialog.setMessage(getText(R.string.DeleteDialogConfirmation_text));
                        alertDialog.setPositiveButton(getText(R.string.DeleteDialogConfirmation_yesButton), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletes the category's rows from UserTenderCat and
                                // FilterTenderCat by CatId, then drops only this display row; pos
                                // is the position captured when the row was drawn.
                                dbWorker.DeleteRow("UserTenderCat", "CatId", Integer.toString(userTenderCat_withChild.get(pos).item.Id));
                                dbWorker.DeleteRow("FilterTenderCat", "CatId", Integer.toString(userTenderCat_withChild.get(pos).item.Id));
                                userTenderCat_withChild.remove(pos);

                                // A fresh adapter is bound with the new count because count is a
                                // plain field that getCount returns.
                                adapter = new CatManagementListAdapter(getActivity());
                                adapter.count = userTenderCat_withChild.size();
                                listView.setAdapter(adapter);

                                globalVariable.setUserTenderCats(context, true);
                                globalVariable.setUserFilter(context, true);
                            }
                        });

                        alertDialog.setNegativeButton(getText(R.string.DeleteDialogConfirmation_noButton), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {
                        // Reached when tender and auction categories together number 1 or fewer,
                        // for example one tender category and no auction categories.
                        ToastHelper.Show(getString(R.string.NotAccessToDelete), context);
                    }
                }
            });

            return rowView;
        }
    }
}
