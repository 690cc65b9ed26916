/*
 * Shows one tab's list of tender results, read from the local database through DatabaseWorker and
 * filtered either by the category chosen on TACategoryShowActivity or by the saved Filter tables.
 * onCreateView wires two swipe-refresh layouts to onRefresh and starts CreateViewThreadAsyncTask.
 * That task builds the query arguments and runs dbWorker.getTenderList in the background, then on
 * the UI thread binds a MainListAdapter and switches between the empty and filled sections. The
 * list scroll position lives in the application object, in Rooz_state or Rooz_stateTACategory
 * depending on the host activity. The scroll listener writes it, onPostExecute restores it, and
 * onRefresh clears Rooz_state.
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

public class FragmentRooz extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Intent intent;
    Context context;
    Activity activity;
    View v;
    private ListView listView;
    MainListAdapter adapter;
    ArrayList<TenderResultList> tenderResultList;
    DatabaseWorker dbWorker;
    /**
     * Holds the sortable column names from R.array.SortName. The saved sort-dialog index selects
     * an entry from it. It is obtained in onCreateView and recycled in onDestroyView, so each view
     * lifetime uses its own TypedArray.
     */
    TypedArray sortName;
    TenderPhoneApplication globalVariable;
    /**
     * Both refresh layouts send their pull gesture to this fragment's onRefresh, so either one
     * triggers the same reload path.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public SwipeRefreshLayout swipeRefreshLayout1;

    public static FragmentMohlatDaar newInstance() {
        FragmentMohlatDaar tf = new FragmentMohlatDaar();
        return tf;
    }

    /**
     * Keeps the host activity so later code can check its local class name and cast it to
     * MainActivity.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_list, container, false);
        context = getActivity().getApplicationContext();
        globalVariable = ((TenderPhoneApplication) getActivity().getApplicationContext());
        listView = (ListView) v.findViewById(R.id.listView);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(R.color.orange, R.color.green, R.color.blue, R.color.orange);
        // Pull-to-refresh is turned off on API levels above O_MR1 (28 and up) and whenever the
        // host is TACategoryShowActivity. The same rule is repeated for the second layout below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 || activity.getLocalClassName().equals("TACategoryShowActivity")) {
            swipeRefreshLayout.setEnabled(false);
        }

        swipeRefreshLayout1 = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout1);
        swipeRefreshLayout1.setOnRefreshListener(this);
        swipeRefreshLayout1.setColorScheme(R.color.orange, R.color.green, R.color.blue, R.color.orange);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 || activity.getLocalClassName().equals("TACategoryShowActivity")) {
            swipeRefreshLayout1.setEnabled(false);
        }

        dbWorker = new DatabaseWorker();
        sortName = getResources().obtainTypedArray(R.array.SortName);
        // Starts the first load. listView stays without an adapter until onPostExecute runs.
        new CreateViewThreadAsyncTask().execute();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sortName.recycle();
    }



    /**
     * Reloads the list after ConstHelper.TabRefreshTime. The Handler binds to the calling thread's
     * Looper, so this must be called from a thread that has one, such as the UI thread.
     */
    void onRefreshList() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new CreateViewThreadAsyncTask().execute();
            }
        }, ConstHelper.TabRefreshTime);
    }

    /**
     * Called by either swipe layout. Every path sends or hands on the "End_Thread" action, which
     * is the signal used to end the refresh.
     */
    public void onRefresh() {

        // Marks tab 2 as the last one used on both screens. onPostExecute restores a saved scroll
        // state only when LastMainTab or LastTACategoryTab is 2.
        globalVariable.LastMainTab = 2;
        globalVariable.LastTACategoryTab = 2;

        // The category screen does no network work here and only broadcasts "End_Thread".
        if (activity.getLocalClassName().equals("TACategoryShowActivity")) {
            context.sendBroadcast(new Intent("End_Thread"));
        } else {
            if (NetworkHelper.isOnline(context)) {
                ((MainActivity) activity).endLoading = false;
                // checkSyncRequired chooses between a full SyncAsyncTask and a lighter
                // UpdateAsyncTask. Both are given the "End_Thread" action name.
                if (globalVariable.checkSyncRequired(context)) {
                    new SyncAsyncTask(context, false, "End_Thread", true, false, false).execute();
                }
                else {
                    new UpdateAsyncTask(context, false, "End_Thread", false, true).execute();
                }

                if (((MainActivity) activity).endLoading) {
                    context.sendBroadcast(new Intent("End_Thread"));
                }
                // Clearing the saved state means the next onPostExecute on the main screen skips
                // restoring, so the list opens at the top.
                globalVariable.Rooz_state = null;
                ((MainActivity) activity).pager.setCurrentItem(2);
            } else {
                // When offline, the refresh is ended at once and a No_Connection toast is shown.
                context.sendBroadcast(new Intent("End_Thread"));
                ToastHelper.Show(context.getString(R.string.No_Connection), context);
            }
        }
    }

    /**
     * Delegates navigation to RunActivity, using this fragment's current activity as the source.
     */
    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(getActivity(), intent);
    }

    /**
     * Loads the list off the UI thread and binds it on the UI thread. A new instance is created
     * for each load, because an AsyncTask can run only once.
     */
    class CreateViewThreadAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            try {
            } catch (Exception ex) {
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The defaults mean no category, region or buyer restriction and all three kinds
                // turned off. An empty keyword and empty sort fields are also the defaults.
                ArrayList<Integer> _getFilterTender = new ArrayList<>();
                ArrayList<Integer> _getFilterAuction = new ArrayList<>();
                ArrayList<Integer> _getFilterRegion = new ArrayList<>();
                ArrayList<String> _getFilterBuyer = new ArrayList<>();
                boolean _onTender = false;
                boolean _onAuction = false;
                boolean _onInquiry = false;
                // Can be null when no filter row is saved. Both branches check for that.
                Filter filter = dbWorker.getFilter();
                String _keyword = "";
                String _sortName = "";
                String _sortType = "";

                if (activity.getLocalClassName().equals("TACategoryShowActivity")) {

                    // Type 1 puts the chosen ids into the tender list and turns tenders on.
                    // Inquiries follow filter.OnInquiry, or are turned on when there is no filter
                    // row. For example, with a null filter the result is tender and inquiry on and
                    // auction off. Any other type puts the ids into the auction list and turns on
                    // auctions only.
                    if (globalVariable.fromCategory_Type == 1) {
                        for (int item : globalVariable.fromCategory_Ids) {
                            _getFilterTender.add(item);
                        }
                        _onTender = true;
                        if (filter != null) {
                            if (filter.OnInquiry > 0) {
                                _onInquiry = true;
                            } else {
                                _onInquiry = false;
                            }
                        } else {
                            _onInquiry = true;
                        }
                    } else {
                        for (int item : globalVariable.fromCategory_Ids) {
                            _getFilterAuction.add(item);
                        }
                        _onAuction = true;
                    }

                    // The keyword is used only when it is non-empty. Otherwise it stays "".
                    if (globalVariable.getTACategorySearchKey(context).length() > 0) {
                        _keyword = globalVariable.getTACategorySearchKey(context);
                    }
                    // An index of -1 means no sort was chosen, so the query falls back to ordering
                    // by t1.TndrId. Any other value indexes into sortName.
                    if (globalVariable.getTACategorySortDialogIndex(context) != -1) {
                        _sortName = sortName.getText(globalVariable.getTACategorySortDialogIndex(context)).toString();
                    } else {
                        _sortName = "t1.TndrId";
                    }
                    _sortType = globalVariable.getTACategorySortType(context);

                } else {
                    // With a null filter, all three flags stay false and both category lists stay
                    // empty. Only the keyword and sort settings below still apply.
                    if (filter != null) {
                        if (filter.OnTender > 0) {
                            _onTender = true;
                        }
                        else {
                            _onTender = false;
                        }
                        if (filter.OnAuction > 0) {
                            _onAuction = true;
                        }
                        else {
                            _onAuction = false;
                        }
                        if (filter.OnInquiry > 0) {
                            _onInquiry = true;
                        }
                        else {
                            _onInquiry = false;
                        }

                        // Tender categories are loaded when either tenders or inquiries are on, so
                        // both kinds share the same category list.
                        if (_onTender || _onInquiry) {
                            for (FilterTenderCat items : dbWorker.getFilterTenderCat()) {
                                _getFilterTender.add(items.CatId);
                            }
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
                    } else {
                        _sortName = "t1.TndrId";
                    }
                    _sortType = globalVariable.getSortType(context);

                }
                // The region filter applies on both screens.
                for (FilterRegion items : dbWorker.getFilterRegion()) {
                    _getFilterRegion.add(items.RegId);
                }

                // Buyer names are added only when get_isActive returns true. Otherwise the buyer
                // list goes to the query empty.
                if (globalVariable.get_isActive(context)) {
                    for (FilterBuyer tBuyer : dbWorker.getFilterBuyer()) {
                        _getFilterBuyer.add(tBuyer.BuyerName);
                    }
                }

                tenderResultList = dbWorker.getTenderList(_getFilterTender,
                        _getFilterAuction,
                        _getFilterRegion,
                        _getFilterBuyer, _onTender, _onAuction, _onInquiry, _keyword, _sortName, _sortType, null, true, 0);

            } catch (Exception ex) {
                // A failed load shows the empty list, not the previous one.
                tenderResultList = new ArrayList<TenderResultList>();
            }
            // onPostExecute does not read this result. It uses tenderResultList instead.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A failed load left an empty list, which shows the empty-state views.
                adapter = new MainListAdapter(getActivity(), getActivity(), tenderResultList);
                // The adapter count is taken from the list size, so it matches the list just
                // loaded.
                adapter.count = tenderResultList.size();
                // Tags the adapter with 2, the same index this fragment writes into LastMainTab
                // and passes to pager.setCurrentItem.
                adapter.listName = 2;
                adapter.pagerIndex = 2;
                adapter.fromActivity = activity.getLocalClassName();
                // Every slash is stripped so the date string parses as one integer. If parseInt
                // throws, the catch below ends the method before the list is shown.
                adapter.TodayDate = Integer.parseInt(DateHelper.todayShamsi().replaceAll("/", ""));
                listView.setAdapter(adapter);

                // Scroll state is restored only if one was saved and this tab was the last one
                // used on the same screen.
                if (activity.getLocalClassName().equals("TACategoryShowActivity")) {
                    if (globalVariable.Rooz_stateTACategory != null && globalVariable.LastTACategoryTab == 2) {
                        listView.onRestoreInstanceState(globalVariable.Rooz_stateTACategory);
                    }
                }
                else {
                    if (globalVariable.Rooz_state != null && globalVariable.LastMainTab == 2) {
                        listView.onRestoreInstanceState(globalVariable.Rooz_state);
                    }
                }
                listView.setScrollingCacheEnabled(false);
                // Each change in scroll state saves the list position into the application object.
                // This lets a later reload on the same screen return to it.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        if (activity.getLocalClassName().equals("TACategoryShowActivity")) {
                            globalVariable.Rooz_stateTACategory = listView.onSaveInstanceState();
                        }
                        else {
                            globalVariable.Rooz_state = listView.onSaveInstanceState();
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });

                // Empty results show the placeholder image and hide the list section.
                if (tenderResultList.size() < 1) {
                    ((ImageView) v.findViewById(R.id.image_empty)).setImageResource(R.drawable.ic_empty_rooz);
                    v.findViewById(R.id.empty_section).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.fill_section).setVisibility(View.GONE);
                }
                else {
                    v.findViewById(R.id.empty_section).setVisibility(View.GONE);
                    v.findViewById(R.id.fill_section).setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {

            }
        }
    }
}
