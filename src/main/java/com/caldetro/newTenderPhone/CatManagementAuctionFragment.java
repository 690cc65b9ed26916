/*
 * Lists the user's auction categories, which it loads from DatabaseWorker when the view is
 * created, and lets the user open or delete each one. The list's scroll state lives on the
 * application object in auctionCategoryManagement. It is restored when the view is built and saved
 * again whenever the scroll state changes, so the position survives moving between activities
 * until the host activity's back action clears it. Tapping a row records the category on the
 * application object, clears the category search and sort preferences, and opens
 * TACategoryShowActivity. Deleting a row removes it from the database tables and from the
 * in-memory list, then rebuilds the adapter.
 */
package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.caldetro.newTenderPhone.Model.Database.AuctionCat;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

public class CatManagementAuctionFragment extends Fragment
{
    TenderPhoneApplication globalVariable;
    Context context;
    Activity activity;
    ListView listView;
    DatabaseWorker dbWorker;
    ArrayList<AuctionCat> userAuctionCat;
    CatManagementListAdapter adapter;

    public CatManagementAuctionFragment()
    {
    }

    /**
     * Puts the flag into the fragment arguments under the key "type"; the host activity passes
     * false for this auction list.
     */
    public static CatManagementAuctionFragment newInstance(boolean type)
    {
        CatManagementAuctionFragment f = new CatManagementAuctionFragment();
        Bundle b = new Bundle();
        b.putBoolean("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.catmanagement_fragment_list, container, false);

        // Variable Initialization
        context = getActivity().getApplicationContext();
        globalVariable = (TenderPhoneApplication) getActivity().getApplicationContext();

        // list view
        listView = (ListView) v.findViewById(R.id.listView);

        // get categories
        dbWorker = new DatabaseWorker();
        // The loaded list is the only data source for the rows; getView indexes into it by
        // position.
        userAuctionCat = dbWorker.getUserAuctionCat();

        // fill list
        adapter = new CatManagementListAdapter(getActivity());
        // count must equal the list size, or getView would read past the end of userAuctionCat; it
        // is reset the same way after each deletion.
        adapter.count = userAuctionCat.size();
        listView.setAdapter(adapter);

        // refresh last scroll situation
        if (globalVariable.auctionCategoryManagement != null)
            listView.onRestoreInstanceState(globalVariable.auctionCategoryManagement);

        // listview scroll
        listView.setScrollingCacheEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {
                // Saves on every scroll state change (start, fling, stop), so the stored state
                // reflects the most recent position seen.
                globalVariable.auctionCategoryManagement = listView.onSaveInstanceState();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2)
            {
            }
        });


        return v;
    }


    // go to another activity
    void GotoAnotherActivity(Intent intent)
    {
        RunActivity.GotoAnotherActivity(getActivity(), intent);
    }


    //----- List adapter for auction categories -----//
    public class CatManagementListAdapter extends BaseAdapter
    {
        Context context;
        public int count;

        public CatManagementListAdapter(Context _context)
        {
            context = _context;
        }

        @Override
        public int getCount()
        {
            // Row count is set from outside through the public count field, not taken from the
            // data list.
            return count;// your list data size
        }

        @Override
        public Object getItem(int pos)        {return pos;}

        @Override
        public long getItemId(int pos)        {return pos;}

        //--------------------- Fill ListViewItems -----------------------//
        @Override
        public View getView(int pos, View v, ViewGroup p)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and the passed-in view is not reused.
            View rowView = inflater.inflate(R.layout.catmanagement_list_item, p, false);

            TableRow tblrow = (TableRow) rowView.findViewById(R.id.tblrow);

            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
            // The separator is 1 pixel high with a right margin of 25, while the row content above
            // uses a right margin of 15.
            TableLayout.LayoutParams line_layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,1);

            // Row Layout Params
            layoutParams.setMargins(0, 0, 15, 0);
            tblrow.setLayoutParams(layoutParams);

            // Separator Layout Params
            line_layoutParams.setMargins(0, 0, 25, 0);
            rowView.findViewById(R.id.line_seprator).setLayoutParams(line_layoutParams);

            // set List Item Fields
            final PersianTextView tv_title = (PersianTextView) rowView.findViewById(R.id.tv_title);
            tv_title.setText(userAuctionCat.get(pos).Name + "");// Title
            tblrow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The id is appended to fromCategory_Ids rather than replacing its contents.
                    globalVariable.fromCategory_Ids.add(userAuctionCat.get(pos).Id);
                    globalVariable.fromCategory_Type = 2; // auction
                    globalVariable.fromCategory_Name = tv_title.getText().toString();

                    // clear category shared pref
                    SharedPreferencesHelper.ClearParent(context, "TACategorySearchKey");
                    SharedPreferencesHelper.ClearParent(context, "TACategorySortType");
                    SharedPreferencesHelper.ClearParent(context, "TACategorySortDialogIndex");

                    GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
                }
            });


            // Remove Category Image Event
            final ImageView ic_catmanagement_remove = (ImageView) rowView.findViewById(R.id.ic_catmanagement_remove);
            if (globalVariable.get_isActive(context))
                ic_catmanagement_remove.setVisibility(View.GONE);
            ic_catmanagement_remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // if there are more than one category remain
                    if ((dbWorker.getUserTenderCat().size() + dbWorker.getUserAuctionCat().size()) > 1)
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                        // Setting Dialog Title
                        alertDialog.setTitle(getText(R.string.DeleteDialogConfirmation_title));
                        // Setting Dialog Message
                        alertDialog.setMessage(getText(R.string.DeleteDialogConfirmation_text));
                        // On pressing yes button
                        alertDialog.setPositiveButton(getText(R.string.DeleteDialogConfirmation_yesButton), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // remove category from database
                                dbWorker.DeleteRow("UserAuctionCat", "CatId", Integer.toString(userAuctionCat.get(pos).Id));
                                dbWorker.DeleteRow("FilterAuctionCat", "CatId", Integer.toString(userAuctionCat.get(pos).Id));

                                // refill list
                                userAuctionCat.remove(pos);
                                adapter = new CatManagementListAdapter(getActivity());
                                adapter.count = userAuctionCat.size();
                                listView.setAdapter(adapter);

                                // update user categories and filter
                                globalVariable.setUserAuctionCats(context, true);
                                globalVariable.setUserFilter(context, true);
                            }
                        });
                        // on pressing cancel button
                        alertDialog.setNegativeButton(getText(R.string.DeleteDialogConfirmation_noButton), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();

                    }
                    else
                        ToastHelper.Show(getString(R.string.NotAccessToDelete), context);

                }
            });

            return rowView;
        }


    }


}
