/*
 * Shows one tender's stored record in a fragment and, when the local record lacks its full
 * details, fetches them from a web service first. onCreateView reads the tender id from the
 * arguments, binds the views and calls checkDetail, which either renders at once through showOf or
 * starts TenderDetailsAsyncTask. The task queues a Volley GET whose success listener writes the
 * details to the local database and whose error listener records the HTTP status. Both listeners
 * then call showOf, which rereads the row from the database on every call rather than using the
 * response. The id, host activity and DatabaseWorker are fields set during attach and view
 * creation, so they must exist before checkDetail runs.
 */
package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.Tender;
import com.caldetro.newTenderPhone.Model.WebService.PRX_TenderDetails;
import com.caldetro.newTenderPhone.WebServicesClasses.HttpResultStatusCode_Checker;

import ir.elrora.BaseModule.helper.DateHelper;
import ir.elrora.BaseModule.helper.StringHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailFragment extends Fragment {
    View v;
    Context context;
    /**
     * Host activity saved in onAttach. checkDetail and the click handlers cast it to
     * DetailActivity, so this fragment expects that class as its host.
     */
    Activity activity;
    TenderPhoneApplication globalVariable;
    Intent intent;
    /**
     * Tender id read from the fragment arguments. It keys every database lookup and update here
     * and is appended to the request URL.
     */
    int id;
    PersianTextView tv_title,tv_holder,tv_region,tv_deadline,tv_insertdate,tv_publishdate;
    PersianTextView tv_codeh,tv_category,tv_detail,tv_receivedate,tv_proposaldate,tv_opendate,tv_period;
    PersianTextView tv_tndrnum,tv_condition,tv_address,tv_tel,tv_fax,tv_email,tv_site,tv_source,tv_todayflag;
    /**
     * tv_wating is hidden by showOf once the detail view is made visible. alertHeader and
     * alertText_header carry the offline or not-activated banner.
     */
    TextView tv_wating,alertText_header;
    LinearLayout alertHeader;

    DatabaseWorker dbWorker;

    /**
     * The id travels in the arguments bundle under "id" rather than a constructor parameter,
     * because Android restores arguments when it recreates a fragment. onCreateView reads it back
     * with the same key.
     */
    public static DetailFragment newInstance(int id) {
        DetailFragment f = new DetailFragment();

        Bundle b = new Bundle();
        b.putInt("id", id);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Activity activity_obj) {
        super.onAttach(activity_obj);
        // Kept for later use as the source of the application context, the global application
        // object and the DetailActivity cast.
        activity = activity_obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            v = inflater.inflate(R.layout.detail_fragment, container, false);
            context = activity.getApplicationContext();
            globalVariable = (TenderPhoneApplication) activity.getApplicationContext();
            dbWorker = new DatabaseWorker();

            // A fragment built without newInstance has no arguments, so getArguments() would be
            // null here and the rest of this block would not run.
            id = getArguments().getInt("id");

            alertText_header = (TextView) v.findViewById(R.id.alertText_header);
            alertHeader = (LinearLayout) v.findViewById(R.id.alertHeader);
            tv_title = (PersianTextView) v.findViewById(R.id.tv_title);
            tv_holder = (PersianTextView) v.findViewById(R.id.tv_holder);
            tv_region = (PersianTextView) v.findViewById(R.id.tv_region);
            tv_deadline = (PersianTextView) v.findViewById(R.id.tv_deadline);
            tv_insertdate = (PersianTextView) v.findViewById(R.id.tv_insertdate);
            tv_publishdate = (PersianTextView) v.findViewById(R.id.tv_publishdate);
            tv_codeh = (PersianTextView) v.findViewById(R.id.tv_codeh);
            tv_category = (PersianTextView) v.findViewById(R.id.tv_category);
            tv_detail = (PersianTextView) v.findViewById(R.id.tv_detail);
            tv_receivedate = (PersianTextView) v.findViewById(R.id.tv_receivedate);
            tv_proposaldate = (PersianTextView) v.findViewById(R.id.tv_proposaldate);
            tv_opendate = (PersianTextView) v.findViewById(R.id.tv_opendate);
            tv_period = (PersianTextView) v.findViewById(R.id.tv_period);
            tv_tndrnum = (PersianTextView) v.findViewById(R.id.tv_tndrnum);
            tv_condition = (PersianTextView) v.findViewById(R.id.tv_condition);
            tv_address = (PersianTextView) v.findViewById(R.id.tv_address);
            tv_tel = (PersianTextView) v.findViewById(R.id.tv_tel);
            tv_fax = (PersianTextView) v.findViewById(R.id.tv_fax);
            tv_email = (PersianTextView) v.findViewById(R.id.tv_email);
            tv_site = (PersianTextView) v.findViewById(R.id.tv_site);
            tv_source = (PersianTextView) v.findViewById(R.id.tv_source);
            tv_todayflag = (PersianTextView) v.findViewById(R.id.tv_todayflag);
            tv_wating = (TextView) v.findViewById(R.id.tv_wating);

            // Must come after every findViewById above, because showOf writes into all of these
            // views, possibly synchronously from inside this call.
            checkDetail();
        }
        catch (Exception ex){}
        catch (Throwable th){}
        return v;
    }

    void checkDetail(){
        try {
            // Compares the id the host activity currently holds with this fragment's own id. When
            // they differ, nothing is loaded and the detail view keeps its layout visibility.
            if(((DetailActivity)activity).id != id){
                return;
            }
            Tender tenderItem = dbWorker.getTender(id);
            // A network fetch is started only for an existing row that was never marked
            // SeenDetails or whose Description is blank. A missing row, or one already complete,
            // goes straight to showOf.
            if(tenderItem != null && (tenderItem.SeenDetails == 0 || tenderItem.Description == null || tenderItem.Description.trim().isEmpty())){
                new TenderDetailsAsyncTask().execute();
            }
            else{
                showOf();
            }
        }
        catch (Exception e){}
    }

    void showOf(){
        try {
            final Tender tenderItem = dbWorker.getTender(id);

            // At most one banner is shown. Offline takes precedence, and the activation message
            // with its link to ContactUsActivity appears only when online but not active.
            if (!NetworkHelper.isOnline(context)){
                alertHeader.setVisibility(View.VISIBLE);
                alertText_header.setText(getString(R.string.alertTextMessage));
            }
            else if (!TenderPhoneApplication.get_isActive(context)){
                alertHeader.setVisibility(View.VISIBLE);
                alertText_header.setText(getString(R.string.alert_activate_to_unlimited_access));
                alertText_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the name of the activity that opened the detail screen, along
                        // with the tender id, so the contact screen knows where the user came
                        // from.
                        GotoAnotherActivity(new Intent(activity,ContactUsActivity.class).putExtra("fromActivity",((DetailActivity) activity).fromAnotherActivity_name).putExtra("id",tenderItem.TndrId));
                    }
                });
            }

            // The detail container is revealed and the waiting text hidden before the null check.
            // A missing tender therefore still ends the loading state, leaving only the banner and
            // the empty layout.
            v.findViewById(R.id.detailView).setVisibility(View.VISIBLE);
            tv_wating.setVisibility(View.GONE);

            if (tenderItem == null)
                return;

            // Marks the row as generally seen each time it is rendered. The where clause is built
            // by concatenating the integer id, for example TndrId=42.
            ContentValues cv = new ContentValues();
            cv.put("SeenGeneral", 1);
            dbWorker.UpdateRow("Tender",cv,"TndrId=" + id);

            tv_title.setText(Html.fromHtml("<b>"+ getString(R.string.detail_title) +"</b>" + tenderItem.TndrTitle));
            String HolderText = getString(R.string.detail_holder);
            String DetailText = getString(R.string.detail_detail);
            String ConditionText = getString(R.string.detail_condition);
            String NumberText = getString(R.string.detail_tndrnum);
            // Removing every "/" from the Shamsi date string turns its digits into one integer.
            // The "today" flag shows only when that integer equals InsertDate exactly, so both
            // must use the same digit order.
            int TodayDate = Integer.parseInt(DateHelper.todayShamsi().replaceAll("/",""));
            if(tenderItem.InsertDate == TodayDate)
            {
                tv_todayflag.setVisibility(View.VISIBLE);
            }
            else
                tv_todayflag.setVisibility(View.GONE);

            // A blank Description means the full details are not available locally. The holder
            // line then becomes a blue underlined link that opens DetailBlockActivity for this
            // tender instead of showing the buyer.
            if(tenderItem.Description == null || tenderItem.Description.trim().isEmpty()) {
                tv_holder.setText(Html.fromHtml("<b>"+ HolderText +"</b><u><font color='blue'>" + getString(R.string.detail_showdetail) + "</font></u>"));
                tv_holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GotoAnotherActivity(new Intent(activity, DetailBlockActivity.class).putExtra("fromActivity",((DetailActivity) activity).fromAnotherActivity_name).putExtra("id", tenderItem.TndrId));
                    }
                });
            }
            else {
                // A null Buyer is replaced by an empty string so the label is still shown on its
                // own.
                tv_holder.setText(Html.fromHtml("<b>"+ HolderText +"</b>" + (tenderItem.Buyer == null ? "" : tenderItem.Buyer)));
            }

            if(tenderItem.Regions != null) {
                // Adds a space after each comma for display, for example "A,B" becomes "A, B".
                // Categories below gets the same treatment.
                tv_region.setText(Html.fromHtml("<b>" + getString(R.string.detail_region) + "</b>" + tenderItem.Regions.replaceAll(",", ", ")));
            }
            else
                tv_region.setText(Html.fromHtml("<b>" + getString(R.string.detail_region) + "</b>"));

            if(!Integer.toString(tenderItem.Deadline).trim().isEmpty())
                tv_deadline.setText(Html.fromHtml("<b>"+ getString(R.string.detail_deadline) +"</b>" + StringHelper.showIntToDate(tenderItem.Deadline)));

            if(!Integer.toString(tenderItem.InsertDate).trim().isEmpty())
                tv_insertdate.setText(Html.fromHtml("<b>" + getString(R.string.detail_insertdate) + "</b>" + StringHelper.showIntToDate(tenderItem.InsertDate)));

            // Only a positive PublishDate is formatted. Zero or a negative value shows the shared
            // empty-field placeholder instead.
            if(!Integer.toString(tenderItem.PublishDate).trim().isEmpty() && tenderItem.PublishDate > 0)
                tv_publishdate.setText(Html.fromHtml("<b>"+ getString(R.string.detail_publishdate) +"</b>" + StringHelper.showIntToDate(tenderItem.PublishDate)));
            else
                tv_publishdate.setText(Html.fromHtml("<b>"+ getString(R.string.detail_publishdate) +"</b><u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>"));

            tv_codeh.setText(Html.fromHtml("<b>"+ getString(R.string.detail_codeh) +"</b>" + tenderItem.TndrId));

            if(tenderItem.Categories != null)
                tv_category.setText(Html.fromHtml("<b>"+ getString(R.string.detail_category) +"</b>" + tenderItem.Categories.replaceAll(",",", ")));
            else
                tv_category.setText(Html.fromHtml("<b>"+ getString(R.string.detail_category) +"</b>"));

            // Same blank-Description test as for the holder line. Here it turns the detail line
            // into the same DetailBlockActivity link.
            if(tenderItem.Description == null || tenderItem.Description.trim().isEmpty()) {
                tv_detail.setText(Html.fromHtml("<b>"+ DetailText +"</b><u><font color='blue'>" + getString(R.string.detail_showdetail) + "</font></u>"));
                tv_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GotoAnotherActivity(new Intent(activity, DetailBlockActivity.class).putExtra("fromActivity",((DetailActivity) activity).fromAnotherActivity_name).putExtra("id", tenderItem.TndrId));
                    }
                });
            }
            else {
                // Line breaks are turned into <br> because Html.fromHtml treats raw newlines as
                // ordinary whitespace. Condition below is handled the same way.
                tv_detail.setText(Html.fromHtml("<b>" + DetailText + "</b>" + ((tenderItem.Description == null || tenderItem.Description.trim().isEmpty()) ? "" : tenderItem.Description.replace("\n", "<br>"))));
            }

            // Each of the three schedule lines collects up to two parts: the formatted date when
            // showIntToDate returns non-empty text, and the free-text description when it is
            // non-null and non-empty.
            List<String> list_receivedate = new ArrayList<>();
            if(!StringHelper.showIntToDate(tenderItem.ReceiveDate).isEmpty())
                list_receivedate.add(StringHelper.showIntToDate(tenderItem.ReceiveDate));
            if(tenderItem.ReceiveDesc != null && !tenderItem.ReceiveDesc.isEmpty())
                list_receivedate.add(tenderItem.ReceiveDesc);

            List<String> list_proposaldate = new ArrayList<>();
            if(!StringHelper.showIntToDate(tenderItem.ProposalDate).isEmpty())
                list_proposaldate.add(StringHelper.showIntToDate(tenderItem.ProposalDate));
            if(tenderItem.SendDesc != null && !tenderItem.SendDesc.isEmpty())
                list_proposaldate.add(tenderItem.SendDesc);

            List<String> list_opendate = new ArrayList<>();
            if(!StringHelper.showIntToDate(tenderItem.OpenDate).isEmpty())
                list_opendate.add(StringHelper.showIntToDate(tenderItem.OpenDate));
            if(tenderItem.OpenDesc != null && !tenderItem.OpenDesc.isEmpty())
                list_opendate.add(tenderItem.OpenDesc);

            // Parts are joined with " - ". Two parts give "date - desc", one part gives just that
            // part, and an empty list gives "", which selects the placeholder below.
            String joined_receivedate = TextUtils.join(" - ",list_receivedate);
            String joined_proposaldate = TextUtils.join(" - ",list_proposaldate);
            String joined_opendate = TextUtils.join(" - ",list_opendate);

            // Every remaining field uses one pattern: a bold label followed by the value, or by
            // the underlined empty-field placeholder when the value is null or empty.
            tv_receivedate.setText(Html.fromHtml("<b>" +  getString(R.string.detail_receivedate) + "</b>" +  ( (joined_receivedate == null || joined_receivedate.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : joined_receivedate) ));
            tv_proposaldate.setText(Html.fromHtml("<b>" + getString(R.string.detail_proposaldate) + "</b>" + ( (joined_proposaldate == null || joined_proposaldate.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : joined_proposaldate) ));
            tv_opendate.setText(Html.fromHtml("<b>" +  getString(R.string.detail_opendate) +"</b>" + ( (joined_opendate == null || joined_opendate.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : joined_opendate) ));
            tv_period.setText(Html.fromHtml("<b>" + getString(R.string.detail_period) + "</b>" + ( (tenderItem.Period == null || tenderItem.Period.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.Period) ));
            tv_tndrnum.setText(Html.fromHtml("<b>" + NumberText + "</b>" + ( (tenderItem.TndrNum == null || tenderItem.TndrNum.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.TndrNum) ));
            tv_condition.setText(Html.fromHtml("<b>"+ ConditionText +"</b>" + ( (tenderItem.Condition == null || tenderItem.Condition.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.Condition.replace("\n","<br>")) ));
            tv_address.setText(Html.fromHtml("<b>" + getString(R.string.detail_address) + "</b>" + ( (tenderItem.Address == null || tenderItem.Address.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.Address) ));
            tv_tel.setText(Html.fromHtml("<b>" + getString(R.string.detail_tel) +"</b>" + ( (tenderItem.TelNum == null || tenderItem.TelNum.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.TelNum) ));
            tv_fax.setText(Html.fromHtml("<b>" + getString(R.string.detail_fax) +"</b>" + ( (tenderItem.FaxNum == null || tenderItem.FaxNum.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.FaxNum) ));
            tv_email.setText(Html.fromHtml("<b>" + getString(R.string.detail_email) + "</b>" + ( (tenderItem.Email == null || tenderItem.Email.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.Email) ));
            tv_site.setText(Html.fromHtml("<b>" + getString(R.string.detail_site) + "</b>" + ( (tenderItem.WebSite == null || tenderItem.WebSite.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.WebSite) ));
            tv_source.setText(Html.fromHtml("<b>" + getString(R.string.detail_source) + "</b>" + ( (tenderItem.Reference == null || tenderItem.Reference.isEmpty()) ? "<u><font color='#4b4b4b'>" + getString(R.string.detail_emptyfield) + "</font></u>" : tenderItem.Reference) ));

            // Without a Description, the twelve schedule, contact and source lines are hidden,
            // leaving the title, holder, region, dates, code, category and detail link. Nothing in
            // showOf sets these lines back to visible.
            if(tenderItem.Description == null || tenderItem.Description.trim().isEmpty()) {
                tv_receivedate.setVisibility(View.GONE);
                tv_proposaldate.setVisibility(View.GONE);
                tv_opendate.setVisibility(View.GONE);
                tv_period.setVisibility(View.GONE);
                tv_tndrnum.setVisibility(View.GONE);
                tv_condition.setVisibility(View.GONE);
                tv_address.setVisibility(View.GONE);
                tv_tel.setVisibility(View.GONE);
                tv_fax.setVisibility(View.GONE);
                tv_email.setVisibility(View.GONE);
                tv_site.setVisibility(View.GONE);
                tv_source.setVisibility(View.GONE);
            }
        }
        catch (Exception exception){}
    }

    /**
     * Every navigation from this fragment goes through RunActivity with the stored host activity.
     */
    void GotoAnotherActivity(Intent intent)
    {
        RunActivity.GotoAnotherActivity(activity, intent);
    }

    class TenderDetailsAsyncTask extends AsyncTask<Void,Void,String> {
        /**
         * Set on the UI thread in onPreExecute and read later by doInBackground. When false,
         * doInBackground queues nothing.
         */
        boolean isOnline = false;
        @Override
        protected void onPreExecute() {
            // When offline, the locally stored data is rendered at once, and no request is sent.
            if (NetworkHelper.isOnline(context)) {
                isOnline = true;
            }
            else
                showOf();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if(isOnline) {
                    // The tender id is the only query parameter appended to the configured base
                    // URL.
                    String url = getString(R.string.BaseUrl) + "getdetails?Id=" + id;

                    // A queue from the application class rather than a new one per request. Volley
                    // calls the listeners below on the main thread, so they may touch views and
                    // call showOf directly.
                    RequestQueue queue = TenderPhoneApplication.getRequestQueue(activity.getApplicationContext());

                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response_obj) {
                                    // A successful response records status 200 in the shared
                                    // application field before the body is examined.
                                    TenderPhoneApplication.HttpResultStatusCode = 200;
                                    Gson json = new Gson();
                                    PRX_TenderDetails tenderDetails = null;
                                    if (response_obj != null) {
                                        try {
                                            // A body that reads "null" in any letter case is
                                            // treated as no data. A body Gson cannot parse is also
                                            // left as null, because the exception is caught.
                                            if (!response_obj.toLowerCase().equals("null")) {
                                                tenderDetails = json.fromJson(response_obj.toString(), PRX_TenderDetails.class);
                                            }
                                        } catch (Exception ex) {}
                                    }

                                    if (tenderDetails != null) {
                                        // Parsed details are written to the local row first, so
                                        // the showOf call below picks them up by rereading the
                                        // database.
                                        dbWorker.UpdateTender(id,tenderDetails);
                                        // SeenDetails is set only when a non-empty Description
                                        // arrived. That makes a later checkDetail skip the fetch,
                                        // while a response without a description will trigger
                                        // another fetch next time.
                                        if(tenderDetails.Description != null && !tenderDetails.Description.isEmpty()) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("SeenDetails",1);
                                            dbWorker.UpdateRow("Tender", cv, "TndrId=" + id);

                                            TenderPhoneApplication.setUserSeen(context, true);
                                        }
                                    }
                                    else {
                                        // The retrieval-failed toast appears only for an active
                                        // user. Inactive users get no toast, though showOf still
                                        // shows their activation banner.
                                        if(TenderPhoneApplication.get_isActive(context)) {
                                            ToastHelper.Show(getString(R.string.alertRetriveNoticeFailed), context);
                                        }
                                    }
                                    // Runs on both paths, so the fragment always leaves the
                                    // loading state after a response, even when nothing was
                                    // stored.
                                    showOf();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try{
                                // Keeps the error body decoded as UTF-8, or an empty string when
                                // there is no network response or no body.
                                TenderPhoneApplication.HttpGetResponseEntity = (error != null && error.networkResponse != null && error.networkResponse.data != null) ? new String(error.networkResponse.data, "utf-8") : "";
                            }
                            catch (Exception ex){}
                            // A status of 0 marks an error with no HTTP response at all.
                            TenderPhoneApplication.HttpResultStatusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;
                            showOf();
                            // The status code and body are stored before
                            // HttpResultStatusCode_Checker is constructed, and the cached data is
                            // already rendered by then.
                            new HttpResultStatusCode_Checker(context,"Error");
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Starts from the application's general header map and adds the JSON
                            // Accept and Content-type entries on top of it.
                            HashMap<String, String> headers = TenderPhoneApplication.getGeneralHeader(context);
                            headers.put("Accept", "application/json");
                            headers.put("Content-type", "application/json; charset=utf-8");
                            return headers;
                        }
                    };
                    // Uses the retry policy shared by the application.
                    stringRequest.setRetryPolicy(TenderPhoneApplication.retryPolicy);
                    queue.add(stringRequest);
                }
            }
            catch (Exception e){}
            // Returns right after the request is queued. The result arrives later through the
            // Volley listeners, not through this return value.
            return "finish";
        }

        /**
         * Left empty because the Volley listeners do the rendering.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }
}
