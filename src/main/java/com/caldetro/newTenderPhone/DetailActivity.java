/*
 * Shows a swipeable pager of tender details, one DetailFragment per id in
 * TenderPhoneApplication.tenderResultList, opening on the page whose id matches the "id" extra.
 * onCreate reads the extras and calls createPager. createPager builds the adapter, loads the
 * current Tender through DatabaseWorker and wires the header icons; onPageSelected reloads that
 * tender and refreshes the icons and the visible fragment. The document icon either offers to
 * re-download an existing zip or downloads it with getUrlContent_ThreadAsyncTask. That task runs
 * getUrlContent in the background while the progress dialog built in onCreateDialog shows
 * progress, and the fields isCancelled, pDialog, tender and tenderForDoc tie these steps together.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseFragmentActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.Tender;

import ir.elrora.BaseModule.helper.ReminderHelper;
import ir.elrora.BaseModule.helper.ShareContentHelper;
import ir.elrora.BaseModule.helper.StringHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailActivity extends BaseFragmentActivity {
    ViewPager pager;
    /**
     * Mirrors tenderResultList.length and is what ViewPagerAdapter.getCount returns, so it must be
     * set before the adapter is attached.
     */
    int PAGE_COUNT = 0;
    Context context = this;
    /**
     * Tender id of the page on screen: it starts from the "id" extra and is replaced by
     * tenderResultList[position] on every page change.
     */
    int id = 0;
    /**
     * True only when the "fromActivity" extra equals "TACategoryShowActivity"; it picks the back
     * target between TACategoryShowActivity and MainActivity.
     */
    boolean fromAnotherActivity = false;
    String fromAnotherActivity_name = "";
    /**
     * Row for the page currently shown, re-read from the database on each page change; most click
     * handlers read its TndrId.
     */
    Tender tender;
    /**
     * Snapshot taken when the document icon is tapped; the background download reads its DocUrl.
     */
    Tender tenderForDoc;
    int[] tenderResultList;
    TenderPhoneApplication globalVariable;
    DatabaseWorker dbWorker;
    PersianTextView title;
    ImageView ic_star;
    private ProgressDialog pDialog;
    public static final int progress_bar_type = 0;
    /**
     * Set by the progress dialog's Cancel button and read by the download loop on the worker
     * thread and by onPostExecute; each download start resets it to false.
     */
    boolean isCancelled = false;
    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout inflates with it.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.detail);
        try {
            ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
            ic_header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromAnotherActivity)
                        GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
                    else
                        GotoAnotherActivity(new Intent(context, MainActivity.class));
                }
            });
            title = (PersianTextView) findViewById(R.id.title);
            title.setText(getString(R.string.detail_toptitle));
            globalVariable = (TenderPhoneApplication) getApplicationContext();
            dbWorker = new DatabaseWorker();


            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("fromActivity")) {
                    fromAnotherActivity_name = getIntent().getExtras().getString("fromActivity");
                    // Any other "fromActivity" value is only kept in fromAnotherActivity_name,
                    // which is forwarded to DetailShowImageActivity.
                    if (getIntent().getExtras().getString("fromActivity").equals("TACategoryShowActivity"))
                        fromAnotherActivity = true;
                }
                // Bundle.getInt yields 0 when the key is absent, which matches no page, so the
                // pager then stays on item 0.
                id = getIntent().getExtras().getInt("id");
                tenderResultList = TenderPhoneApplication.tenderResultList;
            }
            PAGE_COUNT = tenderResultList.length;
            createPager();
        } catch (Exception ex) {
        }
    }

    void createPager() {
        try {

            pager = null;
            pager = (ViewPager) findViewById(R.id.viewPager);
            final PersianTextView tv_pagenumber = (PersianTextView) findViewById(R.id.tv_pagenumber);
            PAGE_COUNT = tenderResultList.length;
            // The adapter is attached before the loop below, because setCurrentItem needs an
            // adapter that knows the page count.
            pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
            // Scans the whole list and calls setCurrentItem on every match. For example, with the
            // list {12, 40, 7} and id 40 the pager opens on item 1 and the label reads page 2 of
            // 3.
            for (int i = 0; i < tenderResultList.length; i++) {
                if (tenderResultList[i] == id)
                    pager.setCurrentItem(i);
            }
            tender = dbWorker.getTender(tenderResultList[pager.getCurrentItem()]);
            // The label is 1-based: item index plus one, out of PAGE_COUNT.
            tv_pagenumber.setText(getString(R.string.detail_pagenumber, pager.getCurrentItem() + 1, PAGE_COUNT));
            title.setText(getString(R.string.detail_toptitle));
            ic_star = (ImageView) findViewById(R.id.ic_star);
            // This first check only sets the filled star; onPageSelected handles both states.
            if (tender.Favorited > 0)
                ic_star.setImageResource(R.drawable.ic_stared);
            final ImageView ic_asnad = (ImageView) findViewById(R.id.ic_asnad);
            final ImageView ic_sefareshasnad = (ImageView) findViewById(R.id.ic_sefareshasnad);
            // DocFlg equal to 1 shows ic_asnad and hides ic_sefareshasnad; any other value shows
            // the reverse. onPageSelected repeats the same rule.
            if (tender.DocFlg != 1) {
                ic_asnad.setVisibility(View.GONE);
                ic_sefareshasnad.setVisibility(View.VISIBLE);
            } else {
                ic_asnad.setVisibility(View.VISIBLE);
                ic_sefareshasnad.setVisibility(View.GONE);
            }
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    tv_pagenumber.setText(getString(R.string.detail_pagenumber, position + 1, PAGE_COUNT));
                    // pager.getCurrentItem() equals position here, so this loads the newly
                    // selected tender.
                    tender = dbWorker.getTender(tenderResultList[pager.getCurrentItem()]);
                    if (tender.Favorited > 0)
                        ic_star.setImageResource(R.drawable.ic_stared);
                    else
                        ic_star.setImageResource(R.drawable.ic_star);
                    title.setText(getString(R.string.detail_toptitle));
                    if (tender.DocFlg != 1) {
                        ic_asnad.setVisibility(View.GONE);
                        ic_sefareshasnad.setVisibility(View.VISIBLE);
                    } else {
                        ic_asnad.setVisibility(View.VISIBLE);
                        ic_sefareshasnad.setVisibility(View.GONE);
                    }
                    id = tenderResultList[position];
                    // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
                    // view id>:<position>", so this finds the shown page. The result is null if
                    // that page has not been created yet, and the cast holds because getItem only
                    // returns DetailFragment.
                    Fragment frag = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem());
                    if (frag != null)
                        ((DetailFragment) frag).checkDetail();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            final ImageView ic_picture = (ImageView) findViewById(R.id.ic_picture);
            ic_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row fresh to decide. The extra passed to the viewer is the field
                    // tender's TndrId, which onPageSelected keeps on the same page.
                    Tender tender = dbWorker.getTender(tenderResultList[pager.getCurrentItem()]);
                    // A stored image opens the viewer at once. Otherwise the viewer opens only
                    // when online and an ImageUrl exists, and a toast shows in the remaining case.
                    if (tender.Image != null && !tender.Image.trim().isEmpty())
                        GotoAnotherActivity(new Intent(context, DetailShowImageActivity.class).putExtra("fromActivity", fromAnotherActivity_name).putExtra("id", DetailActivity.this.tender.TndrId));
                    else {
                        // When offline, the GLOBAL_NetworkIsOffline action is broadcast instead of
                        // opening the viewer.
                        if (!NetworkHelper.isOnline(getApplicationContext()))
                            sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
                        else {
                            if (tender.ImageUrl != null && !tender.ImageUrl.trim().isEmpty())
                                GotoAnotherActivity(new Intent(context, DetailShowImageActivity.class).putExtra("fromActivity", fromAnotherActivity_name).putExtra("id", DetailActivity.this.tender.TndrId));
                            else {
                                if (TenderPhoneApplication.get_isActive(context))
                                    ToastHelper.Show(getString(R.string.AccessDenied), context);
                                else
                                    ToastHelper.Show(getString(R.string.AccessDenied), context);
                            }
                        }
                    }
                }
            });
            ic_sefareshasnad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the request screen for the tender of the current page.
                    GotoAnotherActivity(new Intent(context, DetailDocRequestActivity.class).putExtra("id", tender.TndrId));
                }
            });

            ImageView ic_share = (ImageView) findViewById(R.id.ic_share);
            ic_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the localized labels with title, id, regions, both dates formatted by
                    // StringHelper.showIntToDate, and a notice link ending in the tender id, each
                    // on its own line.
                    String share_text = getString(R.string.detail_title) + tender.TndrTitle + "\n" +
                            getString(R.string.detail_codeh)
                            + tender.TndrId + "\n" + getString(R.string.detail_region) + tender.Regions + "\n" +
                            getString(R.string.detail_insertdate) + StringHelper.showIntToDate(tender.InsertDate) + "\n" +
                            getString(R.string.detail_deadline) + StringHelper.showIntToDate(tender.Deadline)
                            + "\n\n" + getString(R.string.detail_url) + "https://www.tenderapp.example/notice/" + tender.TndrId + "\n\n" +
                            getString(R.string.ShareBody_detail);

                    startActivity(Intent.createChooser(ShareContentHelper.Share_Text(tender.TndrTitle, share_text),
                            getString(R.string.ShareVia)));
                }
            });
            ImageView ic_reminder = (ImageView) findViewById(R.id.ic_reminder);
            ic_reminder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ReminderHelper.ReminderTA builds the intent from the tender title only.
                    startActivity(ReminderHelper.ReminderTA(tender.TndrTitle));
                }
            });
            ic_asnad.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tender is captured here so the background task keeps this DocUrl even if
                    // the user swipes to another page during the download.
                    tenderForDoc = dbWorker.getTender(tenderResultList[pager.getCurrentItem()]);
                    if (tenderForDoc.DocFlg == 1) {
                        // Path is external storage root plus the TenderPhone_folder string plus
                        // TndrId plus ".zip", e.g. id 5021 gives <root><folder>5021.zip.
                        // getUrlContent writes this same path and onPostExecute opens it.
                        String filePath = Environment.getExternalStorageDirectory() +
                                getString(R.string.TenderPhone_folder) + tenderForDoc.TndrId + ".zip";
                        final File file = new File(filePath);
                        if (file.exists()) {
                            // Even the "no" choice, which only opens the local file, is offered
                            // only when online; offline shows the No_Connection toast.
                            if (NetworkHelper.isOnline(context)) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle(getText(R.string.detail_doc_file_exist_title));
                                alertDialog.setMessage(getText(R.string.detail_doc_file_exist_content));
                                // "Yes" re-downloads over the existing file: it resets the cancel
                                // flag, shows the dialog so pDialog exists, then starts the task.
                                alertDialog.setPositiveButton(getText(R.string.DeleteDialogConfirmation_yesButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        isCancelled = false;
                                        showDialog(progress_bar_type);
                                        new getUrlContent_ThreadAsyncTask().execute();
                                    }
                                });
                                alertDialog.setNegativeButton(getText(R.string.DeleteDialogConfirmation_noButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        // "No" hands the existing zip to whatever app handles
                                        // ACTION_VIEW for application/zip.
                                        Intent it = new Intent();
                                        it.setAction(android.content.Intent.ACTION_VIEW);
                                        it.setDataAndType(Uri.fromFile(file), "application/zip");
                                        startActivity(it);

                                    }
                                });
                                // The dialog cannot be dismissed without choosing one of the two
                                // buttons.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            } else
                                ToastHelper.Show(context.getString(R.string.No_Connection), context);

                        } else {
                            if (!NetworkHelper.isOnline(getApplicationContext()))
                                sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
                            else {
                                // With no local file, a download needs a non-empty DocUrl; without
                                // one the AccessDenied toast shows.
                                if (tenderForDoc.DocUrl != null && !tenderForDoc.DocUrl.isEmpty()) {
                                    if (NetworkHelper.isOnline(context)) {
                                        // Resets the flag left by an earlier cancelled download,
                                        // as the re-download path above does.
                                        isCancelled = false;
                                        showDialog(progress_bar_type);
                                        new getUrlContent_ThreadAsyncTask().execute();
                                    } else
                                        ToastHelper.Show(context.getString(R.string.No_Connection), context);
                                } else
                                    ToastHelper.Show(getString(R.string.AccessDenied), context);
                            }

                        }
                    }

                }
            });


            ic_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only exactly 0 counts as not favorited, so any other value is cleared to 0
                    // on tap. The database row, the in-memory object and the icon are updated
                    // together.
                    if (tender.Favorited == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("Favorited", 1);
                        // UpdateRow is given the Tender table, the new values and the where clause
                        // "TndrId=<id>".
                        dbWorker.UpdateRow("Tender", cv, "TndrId=" + tender.TndrId);
                        tender.Favorited = 1;
                        ic_star.setImageResource(R.drawable.ic_stared);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("Favorited", 0);
                        dbWorker.UpdateRow("Tender", cv, "TndrId=" + tender.TndrId);
                        tender.Favorited = 0;
                        ic_star.setImageResource(R.drawable.ic_star);
                    }
                    // Runs on both add and remove.
                    TenderPhoneApplication.setUserFavorited(context, true);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Builds pages on demand: the count comes from the outer PAGE_COUNT and each page is a
     * DetailFragment for the id at that position.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        Context context;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return DetailFragment.newInstance(tenderResultList[position]);
        }
    }

    void GotoAnotherActivity(Intent i) {
        // All navigation on this screen goes through RunActivity.GotoAnotherActivity.
        RunActivity.GotoAnotherActivity(this, i);
    }

    @Override
    public void onBackPressed() {
        // Same target rule as the header back icon.
        if (fromAnotherActivity)
            GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
        else
            GotoAnotherActivity(new Intent(context, MainActivity.class));
    }


    /**
     * Progress is not published through AsyncTask; getUrlContent sets it on pDialog directly. The
     * dialog must already be shown before execute, which both callers do.
     */
    class getUrlContent_ThreadAsyncTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
         * first finishes.
         */
        boolean downloadComplete = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Connectivity is checked again because it may have changed since the tap.
                if (NetworkHelper.isOnline(context))
                    downloadComplete = getUrlContent(tenderForDoc.DocUrl);
                else
                    sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
            } catch (Exception ex) {
            }
            // The return value is always 0; the outcome travels in downloadComplete.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                pDialog.dismiss();
                // On success a toast shows, the docdownload call is sent, and the saved zip is
                // opened.
                if (downloadComplete) {
                    ToastHelper.Show(getString(R.string.detail_doc_download_complete), context);
                    try {
                        RequestQueue mRequestQueue = TenderPhoneApplication.getRequestQueue(getApplicationContext());
                        // GET to BaseUrl plus "docdownload?id=" plus TndrId. Both listeners are
                        // empty, so the reply and any error are ignored and the zip opens
                        // regardless.
                        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                                getString(R.string.BaseUrl) + "docdownload?id=" + tender.TndrId, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Starts from the app's general headers and adds JSON Accept and
                                // Content-type.
                                HashMap<String, String> headers = TenderPhoneApplication.getGeneralHeader(context);
                                headers.put("Accept", "application/json");
                                headers.put("Content-type", "application/json; charset=utf-8");
                                return headers;
                            }
                        };
                        jsonObjReq.setRetryPolicy(TenderPhoneApplication.retryPolicy);
                        mRequestQueue.add(jsonObjReq);
                    } catch (Exception ex) {
                    }

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() +
                            getString(R.string.TenderPhone_folder) + tender.TndrId + ".zip")), "application/zip");

                    startActivity(intent);
                } else {
                    // A failure without cancel leads to NoDocumentActivity. After a cancel, the
                    // partly written zip at the same path is deleted.
                    if (!isCancelled) {
                        GotoAnotherActivity(new Intent(context, NoDocumentActivity.class).putExtra("id", tender.TndrId));
                    } else {
                        File file = new File(Environment.getExternalStorageDirectory() +
                                getString(R.string.TenderPhone_folder) +
                                tender.TndrId + ".zip");
                        if (file.exists())
                            file.delete();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                // Horizontal bar from 0 to 100, not cancellable by Back. Its Cancel button only
                // sets isCancelled and closes the dialog, and the download loop stops at its next
                // check.
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.Dialog_LoadingText));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
                pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.Dialog_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCancelled = true;
                        dialog.dismiss();
                    }
                });
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Returns true only for an HTTP 200 response when the user did not cancel; an exception while
     * opening, reading or writing the file returns false.
     */
    public boolean getUrlContent(String urlstring) throws IOException {
        boolean success = false;
        URL url = new URL(urlstring);
        // The connection is opened first only to read the content length and response code.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setUseCaches(false);
        urlConnection.connect();
        // Returns -1 when the server sends no length.
        int lenghtOfFile = urlConnection.getContentLength();

        // Any status other than 200 skips the download and leaves success false.
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try {
                // The body is read through a new url.openStream() call, in 8192-byte buffered
                // reads.
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
// Output stream to write file
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() +
                        getString(R.string.TenderPhone_folder) + tender.TndrId + ".zip");
                // Copies in 1024-byte chunks.
                byte data[] = new byte[1024];
                long total = 0;

                int c;
                while ((c = input.read(data)) != -1) {
                    // total is a long so that total * 100 cannot overflow. For example, a length
                    // of 2,000,000 with 500,000 bytes read sets the progress to 25.
                    total += c;
                    // content length is unknown (-1) or zero for some responses
                    if (lenghtOfFile > 0)
                        pDialog.setProgress((int) ((total *
                                100) / lenghtOfFile));
                    output.write(data, 0, c);
                    // The cancel check comes after the write, so the chunk already read still
                    // lands in the file before the loop stops.
                    if (isCancelled)
                        break;
                }

                output.flush();
                output.close();
                input.close();
                urlConnection.disconnect();
            } catch (Exception ex) {
                // The finally block still runs, but this return makes the result false.
                return false;
            } finally {
                success = !isCancelled;
            }
            // A completed copy succeeds unless the user cancelled during it.
            success = !isCancelled;
        }
        return success;
    }
}
