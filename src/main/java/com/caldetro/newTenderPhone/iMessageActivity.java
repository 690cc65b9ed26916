/*
 * Lists the stored in-app messages and sends taps and back presses through RunActivity. onCreate
 * wires the views and listeners once. onResume reloads the notifications field from DatabaseWorker
 * and installs a fresh adapter, which reads that same field for its count and rows. The click
 * listener indexes the same field, so a tapped position matches the list that was last loaded.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.Notification;

import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

/**
 * The message list: every stored Notification row, newest first. Unread ones are bold with a
 * "new" mark; a tap opens the message in iMessageShowActivity. Back returns to MainActivity.
 */
public class iMessageActivity extends BaseActivity {

    Context context = this;
    DatabaseWorker dbWorker;
    ListView listView;
    /**
     * Null until the first onResume; both the adapter and the item click listener read it.
     */
    ArrayList<Notification> notifications;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout inflates with the theme chosen by the
        // application.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.imessage);

        ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoAnotherActivity(new Intent(context, MainActivity.class));
            }
        });

        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.imessage_title));

        dbWorker = new DatabaseWorker();
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the message's database Id rather than its list position, so the detail
                // screen does not depend on the list order.
                GotoAnotherActivity(new Intent(context, iMessageShowActivity.class).putExtra("Id", notifications.get(position).Id));
            }
        });
    }

    /**
     * The list is loaded on every return, so a message read in iMessageShowActivity shows as
     * read here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        notifications = dbWorker.getNotifications();
        // A new adapter is made each time because the field now holds a new list, and the adapter
        // reads it directly.
        listView.setAdapter(new MessageAdapter());
        // With zero rows the empty-state text replaces the list, and the two visibilities are
        // always opposite.
        findViewById(R.id.tv_imessage_empty).setVisibility(notifications.size() < 1 ? View.VISIBLE : View.GONE);
        listView.setVisibility(notifications.size() < 1 ? View.GONE : View.VISIBLE);
    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity explicitly instead of just finishing, matching the header back
        // button.
        GotoAnotherActivity(new Intent(context, MainActivity.class));
    }

    /**
     * One row per message: the subject (or the title when there is no subject), the title under
     * it when both exist, and the receive date.
     */
    class MessageAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int i) {
            return notifications.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the Notification Id, so the id that AdapterView passes matches the one sent as
            // the "Id" extra.
            return notifications.get(i).Id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so every branch below sets tv_title and tv_new visibility and a
            // reused row keeps no stale state.
            if (view == null) {
                view = inflater.inflate(R.layout.imessage_item, viewGroup, false);
            }
            Notification item = notifications.get(i);
            PersianTextView tv_subject = (PersianTextView) view.findViewById(R.id.tv_imessage_subject);
            PersianTextView tv_title = (PersianTextView) view.findViewById(R.id.tv_imessage_title);
            PersianTextView tv_date = (PersianTextView) view.findViewById(R.id.tv_imessage_date);
            PersianTextView tv_new = (PersianTextView) view.findViewById(R.id.tv_imessage_new);

            // Text that is only whitespace counts as missing; for example, Subject "  " with Title
            // "Offer" shows "Offer" as the subject line and hides the title line.
            boolean hasSubject = item.Subject != null && item.Subject.trim().length() > 0;
            boolean hasTitle = item.Title != null && item.Title.trim().length() > 0;
            String subject = hasSubject ? item.Subject : (hasTitle ? item.Title : "");
            // The second line appears only when both fields exist and differ; an identical title
            // would just repeat the subject.
            if (hasSubject && hasTitle && !item.Title.equals(item.Subject)) {
                tv_title.setText(item.Title);
                tv_title.setVisibility(View.VISIBLE);
            } else {
                tv_title.setVisibility(View.GONE);
            }
            tv_date.setText(item.ReceiveDate != null ? item.ReceiveDate : "");

            // Unread: bold, dark title colour and the "new" mark; read: plain and grey, as the
            // tender list shows seen rows.
            if (item.Seen == 0) {
                // htmlEncode escapes characters such as "<" or "&" in the subject, so they show
                // literally inside the bold markup instead of being parsed as HTML.
                tv_subject.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(subject) + "</b>"));
                tv_subject.setTextColor(getResources().getColor(R.color.list_item_title_text));
                tv_new.setVisibility(View.VISIBLE);
            } else {
                tv_subject.setText(subject);
                tv_subject.setTextColor(getResources().getColor(R.color.list_item_holder_text));
                tv_new.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
