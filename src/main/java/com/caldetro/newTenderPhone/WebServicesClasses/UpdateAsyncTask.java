/*
 * Runs one incremental update round against the server and stores the result. The constructor
 * decides whether the round starts from scratch, which sets clearNotSeenData, or continues from
 * the largest stored tender id. doInBackground builds the getupdate URL and enqueues a Volley GET.
 * The success listener hands the JSON to the inner ProcessResultAsyncTask. That task parses the
 * JSON with Gson, writes it in one database transaction and shrinks the database. It then counts
 * the new tenders that match the saved filters and posts the badge and notifications. The round
 * coordinates with the rest of the app through static fields on TenderPhoneApplication:
 * IsUpdating, Signal_UpdateFromStart, HttpResultStatusCode and HttpGetResponseEntity.
 */
package com.caldetro.newTenderPhone.WebServicesClasses;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.Helper.SDKVersionHelper;
import com.caldetro.newTenderPhone.MainActivity;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.WebService.GetUpdate;
import com.caldetro.newTenderPhone.R;
import com.caldetro.newTenderPhone.iMessageActivity;
import com.caldetro.newTenderPhone.iMessageShowActivity;

import ir.elrora.BaseModule.ui.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateAsyncTask extends AsyncTask<Void, Integer, String> {
    private Context context;
    DatabaseWorker dbWorker = new DatabaseWorker();
    /**
     * Both are sent as query parameters; favorited is also forced to true before the follow-up
     * sync on status 432.
     */
    boolean favorited = true, sync = false;
    /**
     * Stays 0 on a from-start round, so the server receives tndrId=0; otherwise it holds the
     * largest tender id already stored.
     */
    int maxNoticeId = 0;
    boolean fromStart = false;
    /**
     * Passed to GetUpdateTransaction, and also decides whether a failed round re-arms
     * Signal_UpdateFromStart.
     */
    boolean clearNotSeenData = false;
    /**
     * Intent action broadcast when the round ends, so listeners can refresh or stop waiting.
     */
    String broadCastMessage;

    public UpdateAsyncTask(Context _context, boolean _fromStart, final String _broadCastMessage, boolean _favorited, boolean _sync) {

        this.context = _context;
        this.favorited = _favorited;
        this.sync = _sync;
        this.broadCastMessage = _broadCastMessage;
        this.fromStart = _fromStart;
        // A round starts from scratch if the caller asks for it or if an earlier from-start round
        // failed and left the global signal set.
        if (fromStart || TenderPhoneApplication.Signal_UpdateFromStart)
            clearNotSeenData = true;
        else
            maxNoticeId = dbWorker.getMaxTenderId();
    }

    @Override
    protected void onPreExecute() {
        // Set on the UI thread before the request is built; it is cleared by the error listener,
        // the offline or exception branches, or the finally block of ProcessResultAsyncTask.
        TenderPhoneApplication.IsUpdating = true;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            // When offline, no request is made and the round ends at once with the broadcast.
            if (NetworkHelper.isOnline(context)) {
                // Example: with maxNoticeId 150, favorited true and sync false, the URL ends in
                // getupdate?tndrId=150&lastUpdate=<ServerUpdateDate>&lastSync=<ServerSyncDate>&favorited=true&sync=false.
                String url = context.getString(R.string.BaseUrl) + "getupdate?tndrId=" + maxNoticeId + "&lastUpdate=" + dbWorker.getUserProfile().ServerUpdateDate + "&lastSync=" + dbWorker.getUserProfile().ServerSyncDate + "&favorited=" + favorited + "&sync=" + sync;

                // The app's one Volley queue; the request is only enqueued here, so doInBackground
                // returns before any response arrives and the result handling happens in the
                // listeners.
                RequestQueue queue = TenderPhoneApplication.getRequestQueue(context);
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                        url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // The server answered, so the from-start signal is cleared here;
                                // ProcessResultAsyncTask sets it again if storing a from-start
                                // round fails.
                                TenderPhoneApplication.HttpResultStatusCode = 200;
                                TenderPhoneApplication.Signal_UpdateFromStart = false;
                                // Volley runs listeners on the main thread, so parsing and
                                // database writes move to a separate task.
                                new ProcessResultAsyncTask().execute(response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TenderPhoneApplication.IsUpdating = false;
                        try {
                            // The error body is decoded as UTF-8 for HttpResultStatusCode_Checker,
                            // or set to empty when no response arrived. If decoding throws, the
                            // previous value is kept.
                            TenderPhoneApplication.HttpGetResponseEntity = error != null && error.networkResponse != null && error.networkResponse.data != null ? new String(error.networkResponse.data, "utf-8") : "";
                        } catch (Exception e) {
                        }
                        // 0 stands for "no HTTP response at all", for example a timeout or a lost
                        // connection.
                        TenderPhoneApplication.HttpResultStatusCode = error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0;

                        // Status 432 does not report an error; it starts a SyncAsyncTask with
                        // favorited set to true.
                        if (TenderPhoneApplication.HttpResultStatusCode == 432) {
                            favorited = true;
                            new SyncAsyncTask(context, false, broadCastMessage, true, false, favorited).execute();
                        } else {
                            // A failed from-start round keeps the signal set, so the next round
                            // also starts from scratch.
                            if (fromStart)
                                TenderPhoneApplication.Signal_UpdateFromStart = true;
                            // Constructed only for the side effects of its constructor; the
                            // instance is not kept.
                            new HttpResultStatusCode_Checker(context, broadCastMessage);
                        }
                    }
                }
                ) {
                    /**
                     * Passing some request headers
                     * */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The application's general headers come first, then the JSON Accept and
                        // Content-type entries are added or overwritten.
                        HashMap<String, String> headers = TenderPhoneApplication.getGeneralHeader(context);
                        headers.put("Accept", "application/json");
                        headers.put("Content-type", "application/json; charset=utf-8");
                        return headers;
                    }
                };

                // Set the retry policy
                jsonObjReq.setRetryPolicy(TenderPhoneApplication.retryPolicy);
                // Only enqueues the request; the response reaches the listeners after
                // doInBackground has already returned.
                queue.add(jsonObjReq);

            } else {
                TenderPhoneApplication.IsUpdating = false;
                context.sendBroadcast(new Intent(broadCastMessage));
            }

        } catch (Exception e) {
            // Any exception while building the request ends the round the same way as being
            // offline.
            TenderPhoneApplication.IsUpdating = false;
            context.sendBroadcast(new Intent(broadCastMessage));
        }
        // onPostExecute ignores this value, so the outcome reaches callers only through the
        // broadcast and the global fields.
        return "finish";
    }

    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * A non-static inner class, so it reads the outer task's context, dbWorker and
     * clearNotSeenData.
     */
    public class ProcessResultAsyncTask extends AsyncTask<JSONObject, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONObject... params) {
            try {

                // Exactly one response object is expected; anything else is treated as null and
                // skips all work, but the finally block still ends the round.
                JSONObject response = params.length == 1 ? params[0] : null;

                if (response != null) {
                    Gson json = new Gson();
                    GetUpdate _updateData = json.fromJson(response.toString(), GetUpdate.class);
                    // The badge and notifications run only when the transaction reports success;
                    // their queries read the rows it just wrote.
                    if (dbWorker.GetUpdateTransaction(_updateData.NewTenders, _updateData.FavoritedTenders, _updateData.UpdatedTenders, _updateData.Notifications, _updateData.UpdateDate, clearNotSeenData)) {
                        dbWorker.Shrink();
                        if (_updateData.NewTenders != null && _updateData.NewTenders.size() > 0) {
                            // The first new tender's id is passed as the last argument of
                            // getTenderCount, together with the saved filter lists.
                            final int firstTndrId = _updateData.NewTenders.get(0).Id;
                            Filter filter = dbWorker.getFilter();
                            ArrayList<Integer> getFilterTender = new ArrayList<Integer>();
                            for (FilterTenderCat items : dbWorker.getFilterTenderCat())
                                getFilterTender.add(items.CatId);

                            ArrayList<Integer> getFilterAuction = new ArrayList<Integer>();
                            for (FilterAuctionCat items : dbWorker.getFilterAuctionCat())
                                getFilterAuction.add(items.CatId);

                            ArrayList<Integer> getFilterRegion = new ArrayList<Integer>();
                            for (FilterRegion items : dbWorker.getFilterRegion())
                                getFilterRegion.add(items.RegId);

                            ArrayList<String> getFilterBuyer = new ArrayList<String>();
                            // Buyer filters apply only when the account is active; otherwise an
                            // empty list is passed.
                            if (TenderPhoneApplication.get_isActive(context))
                                for (FilterBuyer tBuyer : dbWorker.getFilterBuyer())
                                    getFilterBuyer.add(tBuyer.BuyerName);

                            // Each type flag is true when its Filter field is above 0; with no
                            // saved Filter all three are false.
                            int count = dbWorker.getTenderCount(getFilterTender, getFilterAuction, getFilterRegion, getFilterBuyer, filter != null ? filter.OnTender > 0 : false, filter != null ? filter.OnAuction > 0 : false, filter != null ? filter.OnInquiry > 0 : false, "", null, null, firstTndrId);

                            if (count > 0) {
                                // The count is stored first and then read back for the launcher
                                // badge; errors from the launcher badge are ignored.
                                TenderPhoneApplication.setBadgeNumber(context, count);
                                try {
                                    ShortcutBadger.setBadge(context, TenderPhoneApplication.getBadgeNumber(context));
                                } catch (Exception ex) {
                                }

                                // The same id serves as the PendingIntent request code and the
                                // notification id. FLAG_UPDATE_CURRENT lets a later round reuse
                                // that PendingIntent with the new Intent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, TenderPhoneApplication.Notification_TendersID(context), new Intent(context,
                                        MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                                SDKVersionHelper.Notification_createNew(TenderPhoneApplication.Notification_TendersID(context), context
                                        .getString(R.string.app_name), context
                                        .getString(R.string.UpdateTenders, count), SDKVersionHelper.getNotificationIcon(), context, pendingIntent);
                            }
                        }
                        if (_updateData.Notifications != null && _updateData.Notifications.size() > 0) {
                            // A single message opens iMessageShowActivity for its Id with its own
                            // subject and text. Several messages open iMessageActivity with a
                            // count, so 3 messages fill NewNotification with "3".
                            if (_updateData.Notifications.size() == 1) {
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, TenderPhoneApplication.get_Notification_MessageID(context),
                                        new Intent(context,
                                                iMessageShowActivity.class).putExtra("Id", _updateData.Notifications.get(0).Id), PendingIntent.FLAG_UPDATE_CURRENT);

                                SDKVersionHelper.Notification_createNew(TenderPhoneApplication.get_Notification_MessageID(context), _updateData.Notifications.get(0).Subject,
                                        _updateData.Notifications.get(0).Message, SDKVersionHelper.getNotificationIcon(), context, pendingIntent);
                            } else {
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, TenderPhoneApplication.get_Notification_MessageID(context), new Intent(context,
                                        iMessageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                                SDKVersionHelper.Notification_createNew(TenderPhoneApplication.get_Notification_MessageID(context), context
                                        .getString(R.string.app_name), context
                                        .getString(R.string.NewNotification, Integer.toString(_updateData.Notifications.size())), SDKVersionHelper.getNotificationIcon(), context, pendingIntent);
                            }
                        }
                    } else if (clearNotSeenData)
                        TenderPhoneApplication.Signal_UpdateFromStart = true;
                }
            } catch (Exception ex) {
                // A failed from-start round keeps the flag, as a failed request does, so the next
                // round also starts from the beginning.
                if (clearNotSeenData)
                    TenderPhoneApplication.Signal_UpdateFromStart = true;
            } finally {
                // The finally block clears the flag and sends the broadcast even after a null
                // response or an exception.
                TenderPhoneApplication.IsUpdating = false;
                context.sendBroadcast(new Intent(broadCastMessage));
            }

            return "finish";
        }

        @Override
        protected void onPostExecute(String result) {


        }
    }
}
