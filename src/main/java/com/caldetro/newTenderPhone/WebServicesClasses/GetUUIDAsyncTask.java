/*
 * Asks the server for a UUID and stores it in the local profile table, filling only rows that have
 * none yet. doInBackground checks connectivity, then builds a Volley JSON request for the BaseUrl
 * resource plus "getuuid" and adds it to the application's shared queue. The reply is handled
 * later in the request's listeners, not in the task itself. Success sets the shared
 * TenderPhoneApplication.HttpResultStatusCode to 200 and writes the UUID, while failure stores the
 * error body and status code in the same shared fields. When offline, no request is made and a
 * GLOBAL_NetworkIsOffline broadcast is sent instead.
 */
package com.caldetro.newTenderPhone.WebServicesClasses;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.Model.WebService.GetUUID;
import com.caldetro.newTenderPhone.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUUIDAsyncTask extends AsyncTask<Void, Integer, String> {
    //region Fields
    DatabaseWorker dbWorker = new DatabaseWorker();
    private Context context;
    //endregion

    //region Constructors
    public GetUUIDAsyncTask(Context context) {
        this.context = context;
    }
    //endregion

    //region AsyncTask Members
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (NetworkHelper.isOnline(context)) {
                // The path is appended directly, with no separator added, so the BaseUrl resource
                // has to carry its own trailing slash.
                String jsonUrl = context.getString(R.string.BaseUrl) + "getuuid";
                // Every run of this task uses the app's one request queue.
                RequestQueue queue = TenderPhoneApplication.getRequestQueue(context);
                // A null request body makes Volley send this as a GET.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(jsonUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                //Success Callback
                                TenderPhoneApplication.HttpResultStatusCode = 200;
                                Gson json = new Gson();
                                GetUUID uuidObject = json.fromJson(response.toString(), GetUUID.class);
                                // A missing object, a missing Result or an empty string skips the
                                // write and leaves the table as it was.
                                if (uuidObject != null && uuidObject.Result != null && !uuidObject.Result.isEmpty()) {
                                    String uuid = uuidObject.Result;
                                    ContentValues value = new ContentValues();
                                    value.put("UUID", uuid);
                                    // The where clause limits the update to rows whose UUID is
                                    // null or empty, so a UUID already stored is never replaced
                                    // and running the task again changes nothing.
                                    dbWorker.UpdateRow("UserPofile", value, "UUID IS NULL OR UUID IS ''");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                                } catch (Exception ex) {
                                }
                                // 0 stands for no HTTP response at all, such as after a timeout;
                                // it is the code HttpResultStatusCode_Checker treats as no
                                // response received.
                                TenderPhoneApplication.HttpResultStatusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = TenderPhoneApplication.getGeneralHeader(context);
                        headers.put("Accept", "application/json");
                        headers.put("Content-type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                jsonObjReq.setRetryPolicy(TenderPhoneApplication.retryPolicy);
                queue.add(jsonObjReq);

            } else {
                context.sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
            }
        } catch (Exception ex) {

        }
        // The value is returned as soon as the request is queued, before any reply arrives;
        // swallowed exceptions also end here.
        return "finish";
    }

    @Override
    protected void onPostExecute(String result) {

    }
    //endregion

}
