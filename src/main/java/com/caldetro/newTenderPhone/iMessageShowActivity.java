/*
 * Loads one Notification row and renders it, then flags it as read. onCreate does all the work in
 * one pass: it looks the row up by the intent extra, then fills or hides each text view depending
 * on which fields are non-blank. It wires a tap on the link to an external viewer, and finally
 * updates the row in the database if Seen is still 0. Both back paths reach the list screen
 * through RunActivity with an explicit intent rather than by finishing this activity.
 */
package com.caldetro.newTenderPhone;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.Notification;

import ir.elrora.BaseModule.helper.DateHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

/**
 * Shows one message, the Notification row whose id comes in the int extra "Id" (from the list or
 * from a message notification), and marks it read. Back returns to the message list.
 */
public class iMessageShowActivity extends BaseActivity {

    Context context = this;
    DatabaseWorker dbWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks up its styles.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.imessage_show);

        ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backDo();
            }
        });

        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.imessage_show_title));

        dbWorker = new DatabaseWorker();
        // With no extra the id is -1, which is passed to the lookup like any other id; the null
        // check below covers a lookup that returns no row.
        int id = getIntent().getIntExtra("Id", -1);
        final Notification item = dbWorker.getNotification(id);

        PersianTextView tv_subject = (PersianTextView) findViewById(R.id.tv_imessage_subject);
        PersianTextView tv_title = (PersianTextView) findViewById(R.id.tv_imessage_title);
        PersianTextView tv_date = (PersianTextView) findViewById(R.id.tv_imessage_date);
        PersianTextView tv_message = (PersianTextView) findViewById(R.id.tv_imessage_message);
        PersianTextView tv_url = (PersianTextView) findViewById(R.id.tv_imessage_url);

        if (item == null) {
            // A removed message, or an id that was never stored.
            tv_subject.setText(getString(R.string.imessage_notfound));
            tv_title.setVisibility(View.GONE);
            tv_date.setVisibility(View.GONE);
            tv_message.setVisibility(View.GONE);
            tv_url.setVisibility(View.GONE);
            return;
        }

        // The subject view falls back to Title when Subject is blank, e.g. Subject "  " and Title
        // "Notice" shows "Notice"; with both blank it is empty.
        tv_subject.setText(notEmpty(item.Subject) ? item.Subject : (notEmpty(item.Title) ? item.Title : ""));
        // The title line appears only as a second, different line: Subject "A" with Title "B"
        // shows both, but Title "A" or a blank Subject hides it, since the subject view already
        // holds that text.
        if (notEmpty(item.Title) && notEmpty(item.Subject) && !item.Title.equals(item.Subject)) {
            tv_title.setText(item.Title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        if (notEmpty(item.ReceiveDate)) {
            // The label string is prefixed to ReceiveDate, which is shown exactly as stored.
            tv_date.setText(getString(R.string.imessage_receivedate) + item.ReceiveDate);
        } else {
            tv_date.setVisibility(View.GONE);
        }
        // A null body is shown as empty text; unlike the other fields the body view is never
        // hidden.
        tv_message.setText(item.Message != null ? item.Message : "");

        if (notEmpty(item.Url)) {
            final String url = item.Url.trim();
            // htmlEncode escapes the address, so characters such as < or & appear as written
            // instead of being read as markup inside the underlined blue span.
            tv_url.setText(Html.fromHtml(getString(R.string.imessage_url) + " <u><font color='blue'>" + TextUtils.htmlEncode(url) + "</font></u>"));
            tv_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An address without a scheme is opened as a web address.
                        String address = url.contains("://") ? url : "http://" + url;
                        // If starting the viewer throws, for example when no app handles the
                        // address, the exception is dropped and the tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
                    } catch (Exception ex) {
                    }
                }
            });
        } else {
            tv_url.setVisibility(View.GONE);
        }

        // Marks the message read once; a message read before keeps its first SeenDate.
        if (item.Seen == 0) {
            ContentValues cv = new ContentValues();
            cv.put("Seen", 1);
            // SeenDate is local time as text in yyyy-MM-dd HH:mm:ss with ASCII digits.
            cv.put("SeenDate", DateHelper.nowDateTime("yyyy-MM-dd HH:mm:ss").toString());
            // The row is matched by its numeric Id, written straight into the where clause.
            dbWorker.UpdateRow("Notification", cv, "Id=" + item.Id);
        }
    }

    static boolean notEmpty(String text) {
        // Blank means null, empty or only whitespace, so "  " counts as empty.
        return text != null && text.trim().length() > 0;
    }

    void backDo() {
        // Opens the list screen through RunActivity with a new intent instead of calling finish.
        GotoAnotherActivity(new Intent(context, iMessageActivity.class));
    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    @Override
    public void onBackPressed() {
        // Overriding back keeps the system key on the same path as the header icon.
        backDo();
    }
}
