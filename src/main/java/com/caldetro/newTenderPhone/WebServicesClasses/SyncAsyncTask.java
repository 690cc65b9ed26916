/*
 * Sends the user's locally changed data to the server's sync endpoint and applies what comes back.
 * doInBackground builds a PRX_SyncRequestModel with createSyncRequestModel, which fills each
 * section only when its changed flag in TenderPhoneApplication is set, then POSTs it as JSON
 * through the shared Volley queue. A successful reply is parsed and handed to
 * ProcessSyncResultAsyncTask, which clears the six flags, writes the reply in one
 * DatabaseWorker.SyncTransaction, applies theme and update period, then starts UpdateAsyncTask or
 * broadcasts broadCastMessage. A failed request stores its status and passes control to
 * HttpResultStatusCode_Checker, which may start another SyncAsyncTask. Being offline, a null
 * request model or an exception ends in an immediate broadcast.
 */
package com.caldetro.newTenderPhone.WebServicesClasses;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.Model.Database.AuctionCat;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.Database.TenderCat;
import com.caldetro.newTenderPhone.Model.Database.UserPofile;
import com.caldetro.newTenderPhone.Model.WebService.PRX_BuyerPair;
import com.caldetro.newTenderPhone.Model.WebService.PRX_CategoryPair;
import com.caldetro.newTenderPhone.Model.WebService.PRX_RegionPair;
import com.caldetro.newTenderPhone.Model.WebService.PRX_SyncRequestModel;
import com.caldetro.newTenderPhone.Model.WebService.PRX_SyncResponseModel;
import com.caldetro.newTenderPhone.Model.WebService.PRX_UserFilter;
import com.caldetro.newTenderPhone.Model.WebService.PRX_UserSettings;
import com.caldetro.newTenderPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SyncAsyncTask extends AsyncTask<Void, Integer, String> {
    //region Fields
    DatabaseWorker dbWorker = new DatabaseWorker();
    /**
     * Set by the caller; in ProcessSyncResultAsyncTask it and UpdateMode pick one of four
     * branches, and in each of them the next step depends only on UpdateMode.
     */
    Boolean ActivationMode = false;
    /**
     * Only passed on to UpdateAsyncTask.
     */
    boolean favorited = false;
    /**
     * True chains an UpdateAsyncTask after a processed reply; false broadcasts broadCastMessage
     * right away.
     */
    boolean UpdateMode = false;
    /**
     * Like favorited, only forwarded to UpdateAsyncTask.
     */
    boolean fromStart = false;
    /**
     * Intent action sent to signal the end of the sync, whether it succeeds, fails or sends no
     * request; it is also handed to UpdateAsyncTask and HttpResultStatusCode_Checker.
     */
    String broadCastMessage;
    private Context context;
    //endregion

    //region Constructor
    public SyncAsyncTask(Context context, boolean _fromStart, String _broadCastMessage, boolean _UpdateMode, boolean _ActivationMode, boolean _favorited) {
        this.context = context;
        ActivationMode = _ActivationMode;
        favorited = _favorited;
        UpdateMode = _UpdateMode;
        broadCastMessage = _broadCastMessage;
        fromStart = _fromStart;
    }
    //endregion

    //region Process sync Result
    public class ProcessSyncResultAsyncTask extends AsyncTask<JSONObject, Integer, String> {
        //region Task Members
        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on its own background task with the parsed reply. The reply may be null when the
         * body was missing, was the literal null or was not JSON, and the flags are still cleared
         * and the follow-up still runs in that case.
         */
        @Override
        protected String doInBackground(JSONObject... params) {
            try {
                // Flags are cleared before anything is read, so the next createSyncRequestModel
                // sends these sections only if something sets them again after this point.
                TenderPhoneApplication.setUserTenderCats(context, false);
                TenderPhoneApplication.setUserAuctionCats(context, false);
                TenderPhoneApplication.setUserSetting(context, false);
                TenderPhoneApplication.setUserFilter(context, false);
                TenderPhoneApplication.setUserFavorited(context, false);
                TenderPhoneApplication.setUserSeen(context, false);

                // Exactly one argument is expected; none, or several, count as no reply.
                JSONObject jobj = (params != null && params.length == 1) ? params[0] : null;
                if (jobj!=null) {
                    Gson json = new Gson();
                    PRX_SyncResponseModel _prxSyncResponseModel = json.fromJson(jobj.toString(), PRX_SyncResponseModel.class);
                    if (_prxSyncResponseModel!=null) {
                        // Profile, categories, filter, settings, favorites and sync date are all
                        // written in one DatabaseWorker call.
                        dbWorker.SyncTransaction(_prxSyncResponseModel.Profile,
                                _prxSyncResponseModel.TenderCats,
                                _prxSyncResponseModel.AuctionCats,
                                _prxSyncResponseModel.Filter,
                                _prxSyncResponseModel.Settings,
                                _prxSyncResponseModel.FavoritedList,
                                _prxSyncResponseModel.SyncDate);

                        if (_prxSyncResponseModel.Settings != null) {
                            // FontType 1, 2 and 3 map to Theme_minusDefault, Theme_Deafult and
                            // Theme_plusDefault; any other value leaves the theme as it is.
                            switch (_prxSyncResponseModel.Settings.FontType) {
                                case 1: {
                                    TenderPhoneApplication.setThemeX(context, R.style.Theme_minusDefault);
                                    break;
                                }
                                case 2: {
                                    TenderPhoneApplication.setThemeX(context, R.style.Theme_Deafult);
                                    break;
                                }
                                case 3: {
                                    TenderPhoneApplication.setThemeX(context, R.style.Theme_plusDefault);
                                    break;
                                }
                            }

                            //Local Attributes
                            TenderPhoneApplication.setServiceTime(context, _prxSyncResponseModel.Settings.UpdatePeriod);
                        }
                    }
                }

                // For example, ActivationMode true with UpdateMode false broadcasts
                // broadCastMessage now; UpdateMode true in either branch starts UpdateAsyncTask
                // with its last argument false and passes broadCastMessage on to it.
                if (ActivationMode) {
                    if (UpdateMode) {
                        new UpdateAsyncTask(context, fromStart, broadCastMessage, favorited, false).execute();
                    } else {
                        context.sendBroadcast(new Intent(broadCastMessage));
                    }
                } else {
                    if (UpdateMode) {
                        new UpdateAsyncTask(context, fromStart, broadCastMessage, favorited, false).execute();
                    } else {
                        context.sendBroadcast(new Intent(broadCastMessage));
                    }
                }

            } catch (Exception ex) {
                // A parse or database failure ends in this broadcast, and UpdateAsyncTask is not
                // started.
                context.sendBroadcast(new Intent(broadCastMessage));
            }
            return "finish";
        }

        //endregion

        @Override
        protected void onPostExecute(String result) {

        }
    }
    //endregion

    //region helpers
    PRX_SyncRequestModel createSyncRequestModel() {
        // Returns the request model, or null when any step throws; doInBackground treats null as
        // nothing to send and answers with a broadcast.
        try {
            PRX_SyncRequestModel modl = new PRX_SyncRequestModel();
            // The profile is used below for settings and lastSync; if it is null, the first use
            // throws and the method returns null.
            UserPofile _userProfile = dbWorker.getUserProfile();

            // A section is filled only when its changed flag is set; otherwise it is set to null,
            // which the Gson serializer in doInBackground leaves out of the JSON.
            if (TenderPhoneApplication.getUserTenderCats(context)) {
                // fill TenderCats
                for (TenderCat items : dbWorker.getUserTenderCat()) {
                    PRX_CategoryPair prx_cats = new PRX_CategoryPair();
                    // Each pair carries the category Id and its SyncId.
                    prx_cats.CatId = items.Id;
                    prx_cats.SyncId = items.SyncId;
                    modl.TenderCats.add(prx_cats);
                }
            } else {
                modl.TenderCats = null;
            }

            if (TenderPhoneApplication.getUserAuctionCats(context)) {
                // fill AuctionCats
                for (AuctionCat items : dbWorker.getUserAuctionCat()) {
                    PRX_CategoryPair prx_cats = new PRX_CategoryPair();
                    prx_cats.CatId = items.Id;
                    prx_cats.SyncId = items.SyncId;
                    modl.AuctionCats.add(prx_cats);
                }
            } else {
                modl.AuctionCats = null;
            }

            // _filter stays null unless the filter flag is set; when it is set, the four lists are
            // filled from the filter tables.
            PRX_UserFilter _filter = null;
            if (TenderPhoneApplication.getUserFilter(context)) {
                _filter = new PRX_UserFilter();

                // fill TenderCat_Filter
                for (FilterTenderCat items : dbWorker.getFilterTenderCat()) {
                    PRX_CategoryPair prx_cats = new PRX_CategoryPair();
                    prx_cats.CatId = items.CatId;
                    prx_cats.SyncId = items.SyncId;
                    _filter.TenderCats.add(prx_cats);
                }

                // fill AuctionCat_Filter
                for (FilterAuctionCat items : dbWorker.getFilterAuctionCat()) {
                    PRX_CategoryPair prx_cats = new PRX_CategoryPair();
                    prx_cats.CatId = items.CatId;
                    prx_cats.SyncId = items.SyncId;
                    _filter.AuctionCats.add(prx_cats);
                }

                //fill Buyer_Filter
                for (FilterBuyer items : dbWorker.getFilterBuyer()) {
                    PRX_BuyerPair prx_buyers = new PRX_BuyerPair();
                    prx_buyers.Name = items.BuyerName;
                    prx_buyers.SyncId = items.SyncId;
                    _filter.Buyers.add(prx_buyers);
                }

                // fill Region_Filter
                for (FilterRegion items : dbWorker.getFilterRegion()) {
                    PRX_RegionPair prx_regions = new PRX_RegionPair();
                    prx_regions.RegId = items.RegId;
                    prx_regions.SyncId = items.SyncId;
                    _filter.Regions.add(prx_regions);
                }

                //fill FilterModle
                Filter _tmpfilter = dbWorker.getFilter();
                // Without a Filter row, the three On flags and SyncId keep the defaults of a new
                // PRX_UserFilter.
                if (_tmpfilter != null) {
                    // Stored ints become booleans: 1 gives true and 0 gives false.
                    _filter.OnTender = _tmpfilter.OnTender > 0;
                    _filter.OnAuction = _tmpfilter.OnAuction > 0;
                    _filter.OnInquiry = _tmpfilter.OnInquiry > 0;

                    _filter.SyncId = _tmpfilter.SyncId;
                }
            }

            PRX_UserSettings _settings = null;
            if (TenderPhoneApplication.getUserSetting(context)) {
                //fill PRX_UserSettings
                _settings = new PRX_UserSettings();
                // NotificationAlert follows the same rule, so any value above 0 is true.
                _settings.NotificationAlert = _userProfile.NotificationAlert > 0;
                _settings.UpdatePeriod = _userProfile.UpdatePeriod;
                _settings.FontType = _userProfile.FontType;
            }

            ArrayList<Integer> FavoritedList = null;
            if (TenderPhoneApplication.getUserFavorited(context))
                // fill FavoritedList
                FavoritedList = dbWorker.getFavoritedTenders();

            ArrayList<Integer> SeenList = null;
            if (TenderPhoneApplication.getUserSeen(context))
                // fill SeenList
                SeenList = dbWorker.getSeenTenders();

            modl.Filter = _filter;
            modl.Settings = _settings;
            modl.FavoritedList = FavoritedList;
            modl.SeenList = SeenList;
            // lastSync is included on every request, whatever the flags say.
            modl.lastSync = _userProfile.ServerSyncDate;
            return modl;
        } catch (Exception ex) {
            return null;
        }
    }
    //endregion

    //region AsyncTask Members
    @Override
    protected void onPreExecute() {

    }

    /**
     * Returns "finish" once the request is queued; the sync result arrives later through the
     * Volley listeners below.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            if (NetworkHelper.isOnline(context)) {
                String jsonUrl = context.getString(R.string.BaseUrl) + "sync";
                PRX_SyncRequestModel prx_SyncRequestModel = createSyncRequestModel();
                if (prx_SyncRequestModel!=null) {
                    // disableHtmlEscaping keeps characters such as < and = literal instead of
                    // writing unicode escapes, and a default Gson omits null fields such as
                    // skipped sections.
                    String js_param = new GsonBuilder().disableHtmlEscaping().create().toJson(prx_SyncRequestModel);
                    // throws if the serialized model is not valid JSON
                    new JSONObject(js_param);
                    // The body is encoded once as UTF-8 and captured as a final array, which
                    // getBody returns on every send, retries included.
                    final byte[] bodyContent = js_param.getBytes("UTF-8");
                    RequestQueue queue = TenderPhoneApplication.getRequestQueue(context);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, jsonUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    //Success Callback
                                    TenderPhoneApplication.HttpResultStatusCode = 200;
                                    JSONObject jobj = null;
                                    if (response != null) {
                                        try {
                                            // A body of "null" in any letter case, or text that is
                                            // not JSON, leaves jobj null.
                                            if (!response.toLowerCase().equals("null")) {
                                                jobj = new JSONObject(response);
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                    // Processing runs on its own AsyncTask, since Volley calls
                                    // this listener on the main thread.
                                    new ProcessSyncResultAsyncTask().execute(jobj);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                                    } catch (Exception ex) {
                                    }
                                    // 0 means no HTTP response was received.
                                    TenderPhoneApplication.HttpResultStatusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;
                                    // The checker acts in its constructor; the instance itself is
                                    // not kept.
                                    new HttpResultStatusCode_Checker(context, broadCastMessage);
                                }
                            }
                    ) {
                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=utf-8";
                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            return bodyContent;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = TenderPhoneApplication.getGeneralHeader(context);
                            headers.put("Accept", "application/json");
                            headers.put("Content-type", "application/json; charset=utf-8");
                            return headers;
                        }
                    };
                    stringRequest.setRetryPolicy(TenderPhoneApplication.retryPolicy);
                    queue.add(stringRequest);
                }
                else{
                    // A null model, which comes from an exception while reading local data, sends
                    // no request.
                    context.sendBroadcast(new Intent(broadCastMessage));
                }
            } else {
                // Offline: no request is made.
                context.sendBroadcast(new Intent(broadCastMessage));
            }
        } catch (Exception ex) {
            context.sendBroadcast(new Intent(broadCastMessage));
        }
        return "finish";
    }

    @Override
    protected void onPostExecute(String result) {

    }
    //endregion
}
