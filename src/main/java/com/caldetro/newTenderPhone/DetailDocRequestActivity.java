/*
 * Shows a document-request form for one tender and posts it to a web service. The tender id
 * arrives as an intent extra and is used to load the tender from the local database, whose title,
 * buyer, region and id fill the header labels. The accept row checks the five contact fields,
 * fills a request model and sends it as JSON through the shared Volley queue. The success
 * listener, the error listener and the offline branch all record the outcome in static application
 * fields and then call DocRequest_onPostExecute, which reports the result and dismisses the
 * progress dialog. The back icon, the system back key and the cancel row all return to
 * DetailActivity with the same tender id.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.caldetro.newTenderPhone.Model.Database.Tender;
import com.caldetro.newTenderPhone.Model.WebService.PRX_DocRequestModel;
import com.caldetro.newTenderPhone.Model.WebService.PRX_DocResponseModel;
import com.caldetro.newTenderPhone.WebServicesClasses.HttpResultStatusCode_Checker;

import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;
import ir.elrora.BaseModule.ui.spotdialog.SpotsDialog;

import java.util.Map;

import org.json.JSONObject;

public class DetailDocRequestActivity extends BaseActivity {
    /**
     * Tender id read from the "id" extra; it stays 0 if that extra is absent, and it is both sent
     * as TndrId and passed back to DetailActivity.
     */
    int id;
    Context context = this;
    TenderPhoneApplication globalVariable;
    PersianTextView tv_title;
    PersianTextView tv_buyer;
    PersianTextView tv_region;
    PersianTextView tv_codeh;
    EditText et_flname;
    EditText et_companyname;
    EditText et_tel;
    EditText et_fax;
    EditText et_mob;
    TableRow tbrow_accept;
    TableRow tbrow_cancel;

    /**
     * Set true only when the "fromActivity" extra equals "TACategoryShowActivity"; the raw extra
     * value is kept separately below and forwarded by backDo.
     */
    boolean fromAnotherActivity = false;
    String fromAnotherActivity_name = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout is inflated with the
        // chosen theme.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.orderdocuments);

        final ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backDo();
            }
        });

        final PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.orderdocument_title));

        // The application object supplies the active-status check and the base request headers
        // used further down.
        globalVariable = (TenderPhoneApplication) getApplicationContext();

        DatabaseWorker dbWorker = new DatabaseWorker();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("fromActivity")) {
                fromAnotherActivity_name = getIntent().getExtras().getString("fromActivity");
                if (getIntent().getExtras().containsKey("fromActivity") && getIntent().getExtras().getString("fromActivity").equals("TACategoryShowActivity"))
                    fromAnotherActivity = true;
            }
            // The progress dialog is created only when extras exist; the accept handler shows it
            // and DocRequest_onPostExecute dismisses it.
            dialog = new SpotsDialog(context, getString(R.string.Dialog_DocRequestText));
            if (extras.containsKey("id")) {
                id = extras.getInt("id");
                Tender tender = dbWorker.getTender(id);
                // The labels, fields and both row listeners are bound only when a tender with this
                // id exists in the database.
                if (tender != null) {

                    tv_title = (PersianTextView) findViewById(R.id.tv_title);
                    tv_title.setText(getString(R.string.detail_title) + tender.TndrTitle);

                    String HolderText = getString(R.string.detail_holder);
                    tv_buyer = (PersianTextView) findViewById(R.id.tv_buyer);
                    // The buyer label is hidden when get_isActive returns false, but its text is
                    // still filled in below.
                    if (!globalVariable.get_isActive(context)) {
                        tv_buyer.setVisibility(View.GONE);
                    }
                    // A null, empty or whitespace-only buyer is replaced by an underlined blue
                    // "..." placeholder, rendered through Html.fromHtml.
                    if (tender.Buyer == null || tender.Buyer.trim().equals("")) {
                        tv_buyer.setText(Html.fromHtml(HolderText + "<u><font color='blue'>...</font></u>"));
                    } else
                        tv_buyer.setText(HolderText + tender.Buyer);

                    tv_region = (PersianTextView) findViewById(R.id.tv_region);
                    tv_region.setText(getString(R.string.detail_region) + tender.Regions);

                    tv_codeh = (PersianTextView) findViewById(R.id.tv_codeh);
                    // Shows the numeric id after the label; for example, id 123 gives the label
                    // text followed by "123".
                    tv_codeh.setText(getString(R.string.detail_codeh) + id);

                    et_flname = (EditText) findViewById(R.id.et_flname);
                    et_companyname = (EditText) findViewById(R.id.et_companyname);
                    et_tel = (EditText) findViewById(R.id.et_tel);
                    et_fax = (EditText) findViewById(R.id.et_fax);
                    et_mob = (EditText) findViewById(R.id.et_mob);

                    tbrow_accept = (TableRow) findViewById(R.id.tbrow_accept);
                    tbrow_cancel = (TableRow) findViewById(R.id.tbrow_cancel);

                    tbrow_accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String flname = et_flname.getText().toString();
                            String companyname = et_companyname.getText().toString();
                            String tel = et_tel.getText().toString();
                            String fax = et_fax.getText().toString();
                            String mob = et_mob.getText().toString();
                            // Every field is required, and whitespace counts as empty, so a fax of
                            // "  " only shows the toast and nothing is sent.
                            if (flname.trim().isEmpty() || companyname.trim().isEmpty() || tel.trim().isEmpty() || fax.trim().isEmpty() || mob.trim().isEmpty())
                                ToastHelper.Show(DetailDocRequestActivity.this.getString(R.string.orderdocuments_fill_all_fields), context);
                            else {
                                // The dialog is shown before the connectivity check, which is why
                                // the offline branch below has to dismiss it itself.
                                dialog.show();
                                prx_docRequestModel = new PRX_DocRequestModel();
                                prx_docRequestModel.TndrId = id;
                                prx_docRequestModel.FullName = flname;
                                prx_docRequestModel.Company = companyname;
                                prx_docRequestModel.Tel = tel;
                                prx_docRequestModel.Fax = fax;
                                prx_docRequestModel.Mobile = mob;
                                // send the request
                                if (NetworkHelper.isOnline(context))
                                    DocRequest_OP();
                                else {
                                    dialog.dismiss();
                                    ToastHelper.Show(context.getString(R.string.No_Connection), context);
                                }


                            }
                        }
                    });
                    tbrow_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike backDo, cancel opens DetailActivity with only the id and does
                            // not forward the "fromActivity" name.
                            Intent detail_Intent = new Intent(DetailDocRequestActivity.this.context, DetailActivity.class);
                            detail_Intent.putExtra("id", id);
                            GotoAnotherActivity(detail_Intent);
                        }
                    });


                }
            }


        }
    }


    AlertDialog dialog;
    PRX_DocRequestModel prx_docRequestModel;
    PRX_DocResponseModel prx_docResponseModel;
    void DocRequest_OP() {
        try {
        if (NetworkHelper.isOnline(context)) {
            String URL = getString(R.string.BaseUrl) + "docrequest";
            Gson gsonSer = new GsonBuilder().disableHtmlEscaping().create();
            String js_param = gsonSer.toJson(prx_docRequestModel);

            JSONObject json = new JSONObject(js_param);

            RequestQueue queue = TenderPhoneApplication.getRequestQueue(getApplicationContext());


            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    URL, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Volley's success listener does not expose the status code, so 200 is stored
                    // by hand because DocRequest_onPostExecute branches on this static field.
                    TenderPhoneApplication.HttpResultStatusCode = 200;

                    Gson gson = new Gson();
                    // The parsed response's Result flag decides between the success toast and the
                    // failure toast.
                    prx_docResponseModel = gson.fromJson(response.toString(),PRX_DocResponseModel.class);

                    DocRequest_onPostExecute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The error body is decoded as UTF-8 into an application-wide field, or
                        // set to an empty string when there is no response body; decoding
                        // exceptions are swallowed.
                        TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                    }catch (Exception e){}
                    // A status of 0 means no HTTP response was received, as on a timeout or a
                    // connection failure.
                    TenderPhoneApplication.HttpResultStatusCode  =  (error.networkResponse!=null)?error.networkResponse.statusCode:0;
                    DocRequest_onPostExecute();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Starts from the application's general header map and adds the JSON Accept
                    // and Content-type headers to it.
                    Map<String, String> headers = globalVariable.getGeneralHeader(context);
                    headers.put("Accept", "application/json");
                    headers.put("Content-type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Uses the retry policy shared across the application rather than Volley's default.
            jsonObjReq.setRetryPolicy(TenderPhoneApplication.retryPolicy);

            // Adding request to request queue
            queue.add(jsonObjReq);
        } else {
            // Offline fallback: status 0 and an empty body go through the same post-execute path,
            // so the dialog is dismissed.
            TenderPhoneApplication.HttpResultStatusCode = 0;
            TenderPhoneApplication.HttpGetResponseEntity = "";
            DocRequest_onPostExecute();
        }
        }catch(Exception e){}
    }
    /**
     * Treats the request as successful only when the status is 200 and the response's Result is
     * true, and clears the fields only in that case. That way, after a failure the user can retry
     * without retyping. Any other status is handed to HttpResultStatusCode_Checker with
     * "End_Thread". The keyboard is hidden and the dialog dismissed at the end unless an earlier
     * step throws.
     */
    void DocRequest_onPostExecute() {
        try {
            if (TenderPhoneApplication.HttpResultStatusCode == 200) {
                if (prx_docResponseModel != null && prx_docResponseModel.Result) {
                    ToastHelper.Show(getString(R.string.orderdocuments_sendMessageisOK), context);
                    et_flname.setText("");
                    et_companyname.setText("");
                    et_tel.setText("");
                    et_fax.setText("");
                    et_mob.setText("");
                } else {
                    ToastHelper.Show(getString(R.string.Command_Failure), context);
                }
            } else {
                new HttpResultStatusCode_Checker(context, "End_Thread");
            }
            hideKeyboard();
            dialog.dismiss();
        }catch(Exception e){}
    }
    void hideKeyboard() {
        // getCurrentFocus returns null when no view has focus, and a focused view is needed for
        // the window token.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns to DetailActivity with the same tender id and the original "fromActivity" name.
     */
    void backDo() {
        Intent intent =new Intent(context, DetailActivity.class);
        intent.putExtra("fromActivity", fromAnotherActivity_name);
        intent.putExtra("id", id);

        GotoAnotherActivity(intent);
    }

    /**
     * The system back key takes the same route as the header back icon.
     */
    @Override
    public void onBackPressed() {
        backDo();
    }


    /**
     * All screen changes go through RunActivity.GotoAnotherActivity with this activity and the
     * prepared intent.
     */
    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }
}
