/*
 * Lets the user enter an activation code and checks it with the server. First-time activation or
 * reactivation is chosen by whether the stored user profile already holds a code. The accept row
 * cleans the input, checks connectivity and starts one of two AsyncTasks, each of which queues a
 * Volley GET. On a positive result the task updates profile row Id=1, marks the app active and
 * starts a SyncAsyncTask. Results come back as broadcasts to MyReceiver, which dismisses the
 * shared waiting dialog and, on End_Thread, moves to MainActivity. Back leads to
 * DetailBlockActivity or MainActivity, depending on the launching extras.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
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
import ir.elrora.BaseModule.ui.PersianTextView;
import ir.elrora.BaseModule.ui.spotdialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivationActivity extends BaseActivity {
    /**
     * The shared waiting dialog. Each task's onPreExecute creates it, replacing any earlier one,
     * and MyReceiver dismisses it when a result broadcast arrives.
     */
    AlertDialog dialog = null;
    Context context = this;
    EditText tv_activatedcode;
    EditText et_activationcode;
    TableRow tbrow_accept;
    TableRow tbrow_cancel;
    DatabaseWorker dbWorker;
    TenderPhoneApplication globalVariable;

    /**
     * The code already stored in the profile. It is set only when that code is non-empty, and is
     * sent as oldCode on reactivation.
     */
    String Old_ActivationCode;
    /**
     * The code typed by the user, with spaces removed. It is overwritten on each accept click
     * before a task starts, and is the value written to the profile on success.
     */
    String New_ActivationCode = "0";
    /**
     * Decided once in onCreate from the profile. When true, ReActivationAsyncTask is used instead
     * of ActivationAsyncTask.
     */
    boolean reActivatation = false;
    /**
     * True only when the fromActivity extra equals TACategoryShowActivity. Back then returns to
     * DetailBlockActivity instead of MainActivity.
     */
    boolean fromAnotherActivity = false;
    String fromAnotherActivity_name = "";
    /**
     * The item id sent back to DetailBlockActivity. getInt yields 0 when the extra is absent.
     */
    int id;

    @Override
    public void onStop() {
        super.onStop();
        // onPause and onStop both unregister. The second call finds receiver null and does
        // nothing.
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

    /**
     * Registers only when no receiver exists, so the calls from onCreate and onResume never create
     * a second one. Exceptions from registration are swallowed.
     */
    void registerReceiverMain() {
        try {
            if (receiver == null) {
                receiver = new MyReceiver(new Handler());
                registerReceiver(receiver, new IntentFilter("End_Thread"));
                registerReceiver(receiver, new IntentFilter("Error"));
            }
        } catch (Exception e) {
        }
    }

    void unregisterReceiverMain() {
        try {
            if (receiver != null) {
                // Clearing the field lets a later onResume register again. It also stops a
                // repeated call from unregistering twice, which would throw
                // IllegalArgumentException.
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    MyReceiver receiver;

    class MyReceiver extends BroadcastReceiver {

        /**
         * The Handler argument is accepted but not stored.
         */
        public MyReceiver(Handler threadHandler) {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every broadcast this receiver gets, whether success or Error, ends the waiting
            // dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (intent.getAction().equals("End_Thread")) {
                // Stops listening once the sync reports completion, before navigating away.
                unregisterReceiverMain();
            }
            // Error keeps the user on this screen to retry. End_Thread goes to MainActivity.
            if (!intent.getAction().equals("Error")) {
                GotoAnotherActivity(new Intent(context, MainActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(TenderPhoneApplication.getThemeX(context));

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            // Any fromActivity value is kept for the return trip, but only TACategoryShowActivity
            // switches back navigation.
            if (getIntent().getExtras().containsKey("fromActivity")) {
                fromAnotherActivity_name = getIntent().getExtras().getString("fromActivity");
                if ((getIntent().getExtras().containsKey("fromActivity")) && ((getIntent().getExtras().getString("fromActivity")).equals("TACategoryShowActivity")))
                {
                    fromAnotherActivity = true;
                }
            }

            id = getIntent().getExtras().getInt("id");
        }


        dbWorker = new DatabaseWorker();
        UserPofile userProfile = dbWorker.getUserProfile();
        globalVariable = (TenderPhoneApplication) getApplicationContext();

        // A null or empty stored code means first activation. Otherwise the activated layout is
        // shown together with the old code.
        if (userProfile.ActivationCode != null && !userProfile.ActivationCode.equals("")) {
            setContentView(R.layout.activated_old);
            tv_activatedcode = (EditText) findViewById(R.id.tv_activatedcode);
            Old_ActivationCode = userProfile.ActivationCode;
            tv_activatedcode.setText(getString(R.string.activated_code) + "\u200E" + Old_ActivationCode);
            reActivatation = true;
        } else {
            setContentView(R.layout.activate_old);
            reActivatation = false;
        }


        ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backDo();
            }
        });

        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.activate_title));


        et_activationcode = (EditText) findViewById(R.id.et_activationcode);
        tbrow_accept = (TableRow) findViewById(R.id.tbrow_accept);
        tbrow_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeypad();

                // Spaces are removed anywhere and other edge whitespace is trimmed, so " AB 12 "
                // becomes "AB12". An entry of only spaces becomes empty and is rejected below.
                New_ActivationCode = et_activationcode.getText().toString().replace(" ", "").trim();

                if (!New_ActivationCode.isEmpty()) {
                    // Checking connectivity here means no dialog opens while offline. Each task
                    // checks again in the background.
                    if (NetworkHelper.isOnline(context)) {

                        if (reActivatation) {
                            new ReActivationAsyncTask().execute();
                        } else {

                            new ActivationAsyncTask().execute();
                        }
                    } else {

                        ToastHelper.Show(context.getString(R.string.No_Connection), context);

                    }

                } else {
                    ToastHelper.Show(getString(R.string.activation_fill_field), context);
                }


            }
        });
        // Registers here as well as in onResume. The null guard makes the second call a no-op.
        registerReceiverMain();
        tbrow_cancel = (TableRow) findViewById(R.id.tbrow_cancel);
        tbrow_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GotoAnotherActivity(new Intent(context, MainActivity.class));
            }
        });
    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    /**
     * Hides the soft keyboard of the focused view before the dialog appears. It does nothing when
     * no view has focus, and any exception is ignored.
     */
    void hideKeypad() {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ee) {
        }
    }

    /**
     * super is not called, so back never just finishes the activity; it follows backDo.
     */
    public void onBackPressed() {
        backDo();
    }

    void backDo() {
        if (fromAnotherActivity) {
            // Forwards the original fromActivity name and id to DetailBlockActivity.
            GotoAnotherActivity(new Intent(context, DetailBlockActivity.class).putExtra("fromActivity", fromAnotherActivity_name).putExtra("id", id));
        } else {
            GotoAnotherActivity(new Intent(context, MainActivity.class));
        }
    }

    /**
     * Reactivation sends both the old and the new code. Unlike first activation, it stores no
     * expiry date.
     */
    public class ReActivationAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {

            // Dismisses any dialog left from an earlier attempt so only one is showing.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            //نمایش نوار انتظار در زمان انجام عملیات
            dialog = new SpotsDialog(context, getString(R.string.Dialog_ActivatingText));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (NetworkHelper.isOnline(getApplicationContext())) {

                    // Both codes pass through Uri.encode so characters such as & cannot split the
                    // query. For example, a new code "A&B" is sent as A%26B.
                    String API_URL = getString(R.string.BaseUrl) + "reactivate?oldCode=" + Uri.encode(Old_ActivationCode) + "&newCode=" + Uri.encode(New_ActivationCode);

                    RequestQueue queue = TenderPhoneApplication.getRequestQueue(getApplicationContext());
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                            API_URL, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Any successful HTTP response records 200 in the shared
                                    // status before the body is checked.
                                    TenderPhoneApplication.HttpResultStatusCode = 200;
                                    Gson json = new Gson();
                                    GetActivation act = json.fromJson(response.toString(), GetActivation.class);
                                    // A null parse or a false Result counts as an invalid code.
                                    // The Error broadcast then closes the dialog and leaves the
                                    // user here.
                                    if (act != null && act.Result) {

                                        ContentValues cv = new ContentValues();

                                        cv.put("ActivationCode", New_ActivationCode);
                                        cv.put("ServerSyncDate", "19000101000001");
                                        // Writes the new code and the fixed ServerSyncDate
                                        // constant together in one update of row Id=1.
                                        dbWorker.UpdateRow("UserPofile", cv, "Id=1");

                                        //وضعیت فعال بودن برنامه تنظیم میشود
                                        globalVariable.set_isActive(context, true);

                                        ToastHelper.Show(getString(R.string.activation_success), context);


                                        //Loading user info SyncAsync Task
                                        try {
                                            // Switches the dialog to the post-activation loading
                                            // text. Failures are ignored so the sync still starts.
                                            TextView messageView = (TextView) dialog.findViewById(R.id.title);
                                            if (messageView != null)
                                                messageView.setText(getString(R.string.Dialog_LoadingAfterActivationText));
                                        } catch (Exception ee) {
                                        }

                                        // The sync is given End_Thread, the action MyReceiver
                                        // treats as completion and follows to MainActivity.
                                        SyncAsyncTask t = new SyncAsyncTask(context, true, "End_Thread", true, true, true);
                                        t.execute();
                                    } else {
                                        sendBroadcast(new Intent("Error"));
                                        ToastHelper.Show(getString(R.string.Activation_InvalidCode), context);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Keeps the error body as UTF-8 text, or an empty string when no
                                // network response exists, as with a timeout.
                                TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                            } catch (Exception ee) {
                            }

                            // The status is 0 when no HTTP response arrived, which sets transport
                            // failures apart from server status codes.
                            TenderPhoneApplication.HttpResultStatusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;
                            // Built with the action name Error, the same action MyReceiver treats
                            // as a failure.
                            new HttpResultStatusCode_Checker(context, "Error");
                        }
                    }
                    ) {
                        /**
                         * Passing some request headers
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Starts from the app's general headers. put replaces any Accept or
                            // Content-type already in the map.
                            HashMap<String, String> headers = globalVariable.getGeneralHeader(context);
                            headers.put("Accept", "application/json");
                            headers.put("Content-type", "application/json; charset=utf-8");
                            return headers;
                        }

                    };
                    // Uses the app-wide retry policy held on the application object.
                    jsonObjReq.setRetryPolicy(globalVariable.retryPolicy);
                    queue.add(jsonObjReq);

                } else {
                    // Offline at background time: Error closes the dialog, and
                    // GLOBAL_NetworkIsOffline is sent for other listeners.
                    sendBroadcast(new Intent("Error"));
                    sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
                }

            } catch (Exception e) {
                // Any exception while building or queuing the request is reported as Error so the
                // dialog closes.
                sendBroadcast(new Intent("Error"));
            }
            // The return value is fixed. The real outcome arrives later through the Volley
            // callbacks and broadcasts, so onPostExecute has nothing to do.
            return "finish";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * First activation sends only the new code. On success it also stores the server's Deadline as
     * ExpireDate.
     */
    public class ActivationAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            //نمایش نوار انتظار در زمان انجام عملیات
            dialog = new SpotsDialog(context, getString(R.string.Dialog_ActivatingText));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (NetworkHelper.isOnline(getApplicationContext())) {

                    // Uri.encode keeps a code containing & or spaces inside the single code
                    // parameter.
                    String API_URL = getString(R.string.BaseUrl) + "activate?code=" + Uri.encode(New_ActivationCode);

                    RequestQueue queue = TenderPhoneApplication.getRequestQueue(getApplicationContext());
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                            API_URL, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    TenderPhoneApplication.HttpResultStatusCode = 200;
                                    Gson json = new Gson();
                                    GetActivation act = json.fromJson(response.toString(), GetActivation.class);
                                    // A null parse or a false Result takes the invalid-code
                                    // branch, which broadcasts Error.
                                    if (act != null && act.Result) {

                                        ContentValues cv = new ContentValues();

                                        cv.put("ActivationCode", New_ActivationCode);
                                        // The Deadline from the response becomes ExpireDate.
                                        // Reactivation leaves this column unchanged.
                                        cv.put("ExpireDate", act.Deadline);
                                        cv.put("ServerSyncDate", "19000101000001");

                                        // The code, ExpireDate and the fixed ServerSyncDate
                                        // constant are written in one update of row Id=1.
                                        dbWorker.UpdateRow("UserPofile", cv, "Id=1");

                                        //وضعیت فعال بودن برنامه تنظیم میشود
                                        globalVariable.set_isActive(context, true);

                                        ToastHelper.Show(getString(R.string.activation_success), context);

                                        //Loading user info SyncAsync Task
                                        try {
                                            // Changes the dialog text if the dialog has a title
                                            // view. Failures are ignored so the sync still starts.
                                            TextView messageView = (TextView) dialog.findViewById(R.id.title);
                                            if (messageView != null)
                                                messageView.setText(getString(R.string.Dialog_LoadingAfterActivationText));
                                        } catch (Exception ee) {
                                        }

                                        // Passes End_Thread so the sync's completion reaches
                                        // MyReceiver and leads to MainActivity.
                                        SyncAsyncTask t = new SyncAsyncTask(context, true, "End_Thread", true, true, true);
                                        t.execute();
                                    }
                                    else{
                                        sendBroadcast(new Intent("Error"));
                                        ToastHelper.Show(getString(R.string.Activation_InvalidCode), context);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // The error body is read as UTF-8 text, or left empty when the
                                // error carries no response data.
                                TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                            } catch (Exception ee) {
                            }

                            // The status is 0 when no HTTP response arrived at all.
                            TenderPhoneApplication.HttpResultStatusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;
                            new HttpResultStatusCode_Checker(context, "Error");
                        }
                    }
                    ) {
                        /**
                         * Passing some request headers
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // The general headers come first, and the two JSON headers are added
                            // or replaced on top.
                            HashMap<String, String> headers = globalVariable.getGeneralHeader(context);
                            headers.put("Accept", "application/json");
                            headers.put("Content-type", "application/json; charset=utf-8");
                            return headers;
                        }

                    };
                    // Uses the same shared retry policy as reactivation.
                    jsonObjReq.setRetryPolicy(globalVariable.retryPolicy);
                    queue.add(jsonObjReq);

                } else {
                    // Error closes the dialog when the device went offline after the click.
                    sendBroadcast(new Intent("Error"));
                    sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
                }

            } catch (Exception e) {
                // Exceptions before queuing still broadcast Error, so the dialog is dismissed.
                sendBroadcast(new Intent("Error"));
            }
            // A constant result. Completion is signalled only by the broadcasts above.
            return "finish";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
