/*
 * Runs the contact form. It checks the mobile number and required fields, copies the inputs into
 * PRX_ContactUsRequestModel, and POSTs that model as JSON to BaseUrl plus "contactus" through
 * Volley. Both Volley callbacks and the offline branch record the outcome in static fields of
 * TenderPhoneApplication and then call SendMessage_onPostExecute. That method reads those fields
 * and prx_contactUsResponseModel, shows a message, clears the form and closes the progress dialog.
 * The hardware back button and the header back icon both go to MainActivity.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.WebService.PRX_ContactUsRequestModel;
import com.caldetro.newTenderPhone.Model.WebService.PRX_ContactUsResponseModel;
import com.caldetro.newTenderPhone.WebServicesClasses.HttpResultStatusCode_Checker;

import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;
import ir.elrora.BaseModule.ui.spotdialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity {
    TenderPhoneApplication globalVariable;
    DatabaseWorker dbWorker;
    Context context = this;
    EditText et_message, et_name, et_mobile, et_phone, et_mail;
    TableRow tbrow_sendmessage;

    PRX_ContactUsRequestModel prx_contactUsRequestModel;
    PRX_ContactUsResponseModel prx_contactUsResponseModel;
    /**
     * Progress dialog shown before sending; only SendMessage_onPostExecute dismisses it.
     */
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.contactus);

        ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoAnotherActivity(new Intent(context, MainActivity.class));
            }
        });
        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.contactus_title));

        globalVariable = (TenderPhoneApplication) getApplicationContext();
        dbWorker = new DatabaseWorker();

        et_message = (EditText) findViewById(R.id.et_message);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_mail = (EditText) findViewById(R.id.et_mail);

        tbrow_sendmessage = (TableRow) findViewById(R.id.tbrow_sendmessage);

        dialog = new SpotsDialog(context, getString(R.string.Dialog_ContactusText));

        tbrow_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires 09 followed by exactly nine digits, 11 characters in all: "09123456789"
                // passes, while "9123456789" and "+989123456789" fail.
                String regexStr = "^09[0-9]{9}$";
                String mobileNumber = et_mobile.getText().toString();
                if (mobileNumber.length() == 11 && mobileNumber.matches(regexStr)) {
                    // Message, name and mobile are required; phone and email may be empty and are
                    // sent as empty strings.
                    if (!et_message.getText().toString().isEmpty() &&
                            !et_name.getText().toString().isEmpty() &&
                            !et_mobile.getText().toString().isEmpty()) {

                        prx_contactUsRequestModel = new PRX_ContactUsRequestModel();
                        prx_contactUsRequestModel.Message = et_message.getText().toString();
                        prx_contactUsRequestModel.Name = et_name.getText().toString();
                        prx_contactUsRequestModel.Mobile = et_mobile.getText().toString();
                        prx_contactUsRequestModel.Phone = et_phone.getText().toString();
                        prx_contactUsRequestModel.Email = et_mail.getText().toString();

                        if (NetworkHelper.isOnline(context)) {
                            // The dialog is shown before the request so it covers the whole round
                            // trip.
                            dialog.show();
                            SendMessage_OP();
                        } else {
                            ToastHelper.Show(context.getString(R.string.No_Connection), context);
                        }
                    } else {
                        ToastHelper.Show(getString(R.string.contactus_fieldisEmpty), context);
                    }
                } else {
                    ToastHelper.Show(context.getString(R.string.contactus_invalidMobile), context);
                }
            }
        });
    }


    void SendMessage_OP() {
        try {
            // Connectivity is checked again here. When offline, status 0 is recorded and the
            // post-execute step still runs, so the dialog is closed.
            if (NetworkHelper.isOnline(getApplicationContext())) {
                String url = getString(R.string.BaseUrl) + "contactus";
                // HTML escaping is turned off so characters such as < > & ' in the message are
                // written literally rather than as unicode escapes.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String js_param = gson.toJson(prx_contactUsRequestModel);
                // The JSON string is parsed into a JSONObject because JsonObjectRequest takes its
                // body in that form.
                JSONObject json = new JSONObject(js_param);
                RequestQueue queue = TenderPhoneApplication.getRequestQueue(getApplicationContext());
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Volley calls this listener only for successful responses, so the status
                        // is set to 200 for the post-execute check.
                        TenderPhoneApplication.HttpResultStatusCode = 200;
                        Gson json = new Gson();
                        prx_contactUsResponseModel = json.fromJson(response.toString(), PRX_ContactUsResponseModel.class);
                        SendMessage_onPostExecute();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            // Keeps the error body decoded as UTF-8, or an empty string when the
                            // server sent none.
                            TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                        } catch (Exception ignored) {
                        }
                        // Status 0 is recorded when there is no network response, such as after a
                        // timeout or a failed connection.
                        TenderPhoneApplication.HttpResultStatusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                        SendMessage_onPostExecute();
                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Starts from the application's general header map and adds JSON Accept
                        // and Content-type entries.
                        HashMap<String, String> headers = globalVariable.getGeneralHeader(context);
                        headers.put("Accept", "application/json");
                        headers.put("Content-type", "application/json; charset=utf-8");
                        return headers;
                    }
                };

                // Uses the retry policy held on the application object.
                jsonObjReq.setRetryPolicy(globalVariable.retryPolicy);
                queue.add(jsonObjReq);

            } else {
                TenderPhoneApplication.HttpResultStatusCode = 0;
                TenderPhoneApplication.HttpGetResponseEntity = "";
                SendMessage_onPostExecute();
            }
        } catch (Exception ignored) {
        }
    }

    void SendMessage_onPostExecute() {
        try {
            // Status 200 with Result true shows success, clears every field and hides the
            // keyboard. Status 200 with Result false shows nothing, and 200 with no parsed model
            // shows the failure toast. Any other status goes to HttpResultStatusCode_Checker.
            if (TenderPhoneApplication.HttpResultStatusCode == 200) {
                if (prx_contactUsResponseModel != null) {
                    if (prx_contactUsResponseModel.Result) {
                        ToastHelper.Show(getString(R.string.contactus_sendMessageisOK), context);
                        et_message.setText("");
                        et_name.setText("");
                        et_mobile.setText("");
                        et_phone.setText("");
                        et_mail.setText("");

                        hideKeyboard();
                    }
                } else {
                    ToastHelper.Show(getString(R.string.Command_Failure), context);
                }
            } else {
                new HttpResultStatusCode_Checker(context, "End_Thread");
            }
            // Dismissed after whichever branch above completes without throwing.
            dialog.dismiss();
        } catch (Exception ignored) {
        }

    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    void hideKeyboard() {
        try {
            // Uses the focused view's window token; with nothing focused, the keyboard is left as
            // it is.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to MainActivity through RunActivity instead of the default finish.
        GotoAnotherActivity(new Intent(this, MainActivity.class));
    }
}
