/*
 * Runs the activation screen: the user types a code, a Volley GET asks the server to activate it
 * (or to replace the stored code), and on success the code is written to the local profile, the
 * app is marked active and a SyncAsyncTask is started. A BroadcastReceiver listening for
 * "End_Thread" and "Error" closes the progress dialog and, after an accepted code, moves on to
 * category setup or the main screen. The receiver is registered in onCreate and onResume and
 * unregistered on pause, on stop and before every navigation. Which layout is shown depends on
 * whether the stored profile already holds a code.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.UserPofile;
import com.caldetro.newTenderPhone.Model.WebService.GetActivation;
import com.caldetro.newTenderPhone.WebServicesClasses.HttpResultStatusCode_Checker;
import com.caldetro.newTenderPhone.WebServicesClasses.SyncAsyncTask;

import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.spotdialog.SpotsDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivationPopUpActivity extends BaseActivity {

    Context context = this;
    EditText et_activationcode, tv_activatedcode;
    ImageView ic_enter, ic_close;
    DatabaseWorker dbWorker;
    MyReceiver receiver;
    AlertDialog dialog;

    TenderPhoneApplication globalVariable;

    /**
     * Old_ActivationCode is only assigned when the stored profile already has a code, and it is
     * only read by the reactivate request, which runs only in that case. New_ActivationCode starts
     * as "0" and is replaced on every tap of the enter icon.
     */
    String Old_ActivationCode, New_ActivationCode = "0";
    boolean reActivatation = false;
    /**
     * Gates the receiver: "End_Thread" broadcasts are ignored until a server response has accepted
     * the code, while "Error" always gets through.
     */
    boolean activationAccepted = false;


    @Override
    public void onStop() {
        super.onStop();
        // onPause and onStop both unregister; the null check in unregisterReceiverMain makes the
        // second call do nothing.
        unregisterReceiverMain();
    }

    @Override
    public void onPause() {

        super.onPause();
        unregisterReceiverMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiverMain();
    }

    void registerReceiverMain() {
        try {
            // The null check keeps a single receiver instance, so the calls from onCreate and
            // onResume do not register it twice.
            if (receiver == null) {
                receiver = new MyReceiver(new Handler());
                registerReceiver(receiver, new IntentFilter("End_Thread"));
                // The same receiver object is registered once per action, and the single
                // unregisterReceiver call below removes all filters registered for it.
                registerReceiver(receiver, new IntentFilter("Error"));
            }
        } catch (Exception e) {
        }
    }

    void unregisterReceiverMain() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                // Clearing the reference lets the next registerReceiverMain create and register a
                // fresh receiver.
                receiver = null;
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(TenderPhoneApplication.getThemeX(context));
        try {
            dbWorker = new DatabaseWorker();
            globalVariable = (TenderPhoneApplication) getApplicationContext();
            UserPofile userProfile = dbWorker.getUserProfile();

            // A non-empty stored code selects the "activated" layout and switches the enter button
            // to the reactivate endpoint; a null or empty code gives the first-time layout.
            if (userProfile.ActivationCode != null && !userProfile.ActivationCode.equals("")) {
                setContentView(R.layout.activated);
                tv_activatedcode = (EditText) findViewById(R.id.tv_activatedcode);
                Old_ActivationCode = userProfile.ActivationCode;
                tv_activatedcode.setText(getString(R.string.activated_code) + Old_ActivationCode);
                reActivatation = true;
            } else {
                setContentView(R.layout.activate);
                reActivatation = false;
            }


            // The same view id is looked up whichever layout was inflated, so both layouts must
            // contain et_activationcode.
            et_activationcode = (EditText) findViewById(R.id.et_activationcode);


            ic_enter = (ImageView) findViewById(R.id.enter);
            ic_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    hideKeypad();
                    // All spaces are removed and surrounding whitespace trimmed, e.g. " 12 34\n"
                    // becomes "1234", so a code typed in groups is sent as one token.
                    New_ActivationCode = et_activationcode.getText().toString().replace(" ", "").trim();

                    if (!New_ActivationCode.isEmpty()) {
                        if (NetworkHelper.isOnline(context)) {
                            // Reactivation sends both the stored code and the new one; first
                            // activation sends only the new code.
                            if (reActivatation)
                                new ReActivationAsyncTask().execute();
                            else
                                new ActivationAsyncTask().execute();
                        } else {
                            ToastHelper.Show(context.getString(R.string.No_Connection), context);
                        }
                    } else {
                        ToastHelper.Show(getString(R.string.activation_fill_field), context);
                    }
                }
            });


            // Registers here too because the receiver must exist before a request can finish; the
            // later onResume call finds it already set and does nothing.
            registerReceiverMain();

            ic_close = (ImageView) findViewById(R.id.close);
            ic_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Intent toMain = new Intent(context, com.caldetro.newTenderPhone.UserActivity.class);
                    CloseActivationActivity(toMain);
                }
            });
        } catch (Exception e) {

        }

    }

    void GotoAnotherActivity(Intent intent) {
        // Unregistering first stops a late "End_Thread" or "Error" broadcast from reacting on a
        // screen that is being left.
        unregisterReceiverMain();
        RunActivity.GotoAnotherActivity(this, intent);
    }

    void CloseActivationActivity(Intent intent) {
        unregisterReceiverMain();
        RunActivity.CloseActivationActivity(this, intent);
    }

    void hideKeypad() {
        try {
            // Check if no view has focus:
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }

    }

    class MyReceiver extends BroadcastReceiver {

        public MyReceiver(Handler handler) {

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // With an "End_Thread" broadcast before acceptance the method returns here and the
            // progress dialog stays open; "Error" always continues.
            if (!"Error".equals(intent.getAction()) && !activationAccepted)
                return;

            // The dialog is dismissed for both actions, so an "Error" closes the spinner even
            // though no navigation follows.
            if (dialog != null)
                dialog.dismiss();

            if (intent.getAction().equals("End_Thread")) {
                // Only "End_Thread" unregisters; after "Error" the receiver stays registered so
                // the user can correct the code and try again.
                unregisterReceiverMain();
            }

            if (!intent.getAction().equals("Error")) {

                // When both the tender and auction category lists are empty the user is sent to
                // AddCategoryActivity with type 1; if either list has entries, MainActivity opens.
                if (dbWorker.getUserTenderCat().size() <= 0 && dbWorker.getUserAuctionCat().size() <= 0) {
                    Intent toMain = new Intent(context, com.caldetro.newTenderPhone.AddCategoryActivity.class).putExtra("type", 1);
                    GotoAnotherActivity(toMain);
                } else {
                    Intent toMain = new Intent(context, com.caldetro.newTenderPhone.MainActivity.class);
                    GotoAnotherActivity(toMain);
                }


            }

        }
    }

    /*#########################################    Async  ##################################################*/

    public class ActivationAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Dismissing any earlier dialog keeps repeated taps from stacking progress dialogs.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new SpotsDialog(context, getString(R.string.Dialog_ActivatingText));
            dialog.show();
        }


        /**
         * Only builds and queues the request; Volley runs it and calls the listeners on the main
         * thread later, so "finish" is returned at once and the dialog is closed by the receiver,
         * not by onPostExecute.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                if (NetworkHelper.isOnline(getApplicationContext())) {

                    // The code is URL-encoded as UTF-8, so for example "a+b" is sent as "a%2Bb".
                    String url = getString(R.string.BaseUrl) + "activate?code=" + URLEncoder.encode(New_ActivationCode, "UTF-8");

                    RequestQueue queue = TenderPhoneApplication.getRequestQueue(getApplicationContext());
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    // The shared static status field is set to 200 on every parsed
                                    // response, accepted or not.
                                    TenderPhoneApplication.HttpResultStatusCode = 200;

                                    Gson json = new Gson();
                                    // Gson maps the JSON body into GetActivation; Result decides
                                    // acceptance and Deadline supplies the expiry date.
                                    GetActivation act = json.fromJson(response.toString(), GetActivation.class);
                                    if (act != null && act.Result) {

                                        ContentValues cv = new ContentValues();
                                        cv.put("ActivationCode", New_ActivationCode);
                                        cv.put("ExpireDate", act.Deadline);
                                        cv.put("ServerSyncDate", "19000101000001");
                                        // One update on the profile row with Id=1 stores the new
                                        // code, the Deadline as ExpireDate and a fixed
                                        // ServerSyncDate constant.
                                        dbWorker.UpdateRow("UserPofile", cv, "Id=1");
                                        // Set before the sync task starts so that its "End_Thread"
                                        // broadcast is not dropped by the receiver.
                                        activationAccepted = true;

                                        TenderPhoneApplication.set_isActive(context, true);
                                        ToastHelper.Show(getString(R.string.activation_success), context);

                                        try {
                                            // Reuses the open progress dialog and changes its
                                            // title text for the sync phase; the try guards
                                            // against the dialog lacking that view.
                                            TextView messageView = ((TextView) dialog.findViewById(R.id.title));
                                            if (messageView != null)
                                                messageView.setText(getString(R.string.Dialog_LoadingAfterActivationText));
                                        } catch (Exception e) {
                                        }


                                        // The "End_Thread" argument matches the action the
                                        // receiver waits for before navigating.
                                        new SyncAsyncTask(context, true, "End_Thread", true, true, true).execute();

                                    } else {
                                        // A rejected code sends "Error", which closes the dialog
                                        // and leaves the user on this screen.
                                        sendBroadcast(new Intent("Error"));
                                        ToastHelper.Show(getString(R.string.Activation_InvalidCode), context);
                                    }


                                }

                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        // Stores the error body as UTF-8 text, or an empty string
                                        // when there is no network response, as after a timeout.
                                        TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                                    } catch (Exception e) {
                                    }

                                    // The status falls back to 0 when there is no network response
                                    // at all.
                                    TenderPhoneApplication.HttpResultStatusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;

                                    // The shared status and body fields are filled in before the
                                    // checker is constructed with the context and the "Error"
                                    // action name.
                                    HttpResultStatusCode_Checker rc = new HttpResultStatusCode_Checker(context, "Error");

                                }
                            }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Starts from the application's general headers and adds the JSON
                            // accept and content-type headers on each request.
                            HashMap<String, String> headers = TenderPhoneApplication.getGeneralHeader(context);
                            headers.put("Accept", "application/json");
                            headers.put("Content-type", "application/json; charset=utf-8");
                            return headers;
                        }
                    };

                    // Uses the retry policy shared through TenderPhoneApplication.
                    jsonObjReq.setRetryPolicy(TenderPhoneApplication.retryPolicy);
                    queue.add(jsonObjReq);
                } else {
                    // Offline at send time: "Error" closes the dialog here and
                    // "GLOBAL_NetworkIsOffline" is sent for any other listener.
                    sendBroadcast(new Intent("Error"));
                    sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
                }
            } catch (Exception e) {
                // Any exception while building the request, such as an encoding failure, also
                // sends "Error" so the spinner does not stay open.
                sendBroadcast(new Intent("Error"));
            }
            return "finish";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Follows the same flow as ActivationAsyncTask; only the URL and the columns written on
     * success differ.
     */
    public class ReActivationAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new SpotsDialog(context, getString(R.string.Dialog_ActivatingText));
            dialog.show();
        }


        @Override
        protected String doInBackground(Void... params) {
            try {
                if (NetworkHelper.isOnline(getApplicationContext())) {

                    // Both codes are URL-encoded; Old_ActivationCode comes from the stored profile
                    // read in onCreate.
                    String url = getString(R.string.BaseUrl) + "reactivate?oldCode=" + URLEncoder.encode(Old_ActivationCode, "UTF-8") + "&newCode=" + URLEncoder.encode(New_ActivationCode, "UTF-8");

                    RequestQueue queue = TenderPhoneApplication.getRequestQueue(getApplicationContext());
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    TenderPhoneApplication.HttpResultStatusCode = 200;

                                    Gson json = new Gson();
                                    GetActivation act = json.fromJson(response.toString(), GetActivation.class);
                                    if (act != null && act.Result) {

                                        // Unlike first activation, no ExpireDate is written here,
                                        // so the Deadline from the response is not stored.
                                        ContentValues cv = new ContentValues();
                                        cv.put("ActivationCode", New_ActivationCode);
                                        cv.put("ServerSyncDate", "19000101000001");
                                        dbWorker.UpdateRow("UserPofile", cv, "Id=1");
                                        activationAccepted = true;

                                        TenderPhoneApplication.set_isActive(context, true);
                                        ToastHelper.Show(getString(R.string.activation_success), context);

                                        try {
                                            TextView messageView = ((TextView) dialog.findViewById(R.id.title));
                                            if (messageView != null)
                                                messageView.setText(getString(R.string.Dialog_LoadingAfterActivationText));
                                        } catch (Exception e) {
                                        }

                                        // Same sync start as first activation; its "End_Thread"
                                        // argument lets the receiver navigate once the sync task
                                        // ends.
                                        new SyncAsyncTask(context, true, "End_Thread", true, true, true).execute();

                                    } else {
                                        // A rejected new code keeps the old one stored and sends
                                        // "Error" so the dialog closes.
                                        sendBroadcast(new Intent("Error"));
                                        ToastHelper.Show(getString(R.string.Activation_InvalidCode), context);
                                    }


                                }

                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        // Same error capture as in ActivationAsyncTask: the body
                                        // as UTF-8 text, or empty without a network response.
                                        TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                                    } catch (Exception e) {
                                    }

                                    TenderPhoneApplication.HttpResultStatusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;

                                    HttpResultStatusCode_Checker rc = new HttpResultStatusCode_Checker(context, "Error");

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
                    sendBroadcast(new Intent("Error"));
                    sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
                }
            } catch (Exception e) {
                sendBroadcast(new Intent("Error"));
            }
            return "finish";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    @Override
    public void onBackPressed() {

        // Back goes to UserActivity through GotoAnotherActivity, while the close icon reaches the
        // same screen through CloseActivationActivity.
        Intent toMain = new Intent(context, com.caldetro.newTenderPhone.UserActivity.class);
        GotoAnotherActivity(toMain);

    }
}
