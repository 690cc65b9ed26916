/*
 * Binds a list of tender records to rows, one per position, and lets each row open the tender's
 * details or toggle its favourite flag. The caller hands over the backing list in the constructor
 * and sets the public fields before the list is drawn. getView reuses rows through a ViewHolder
 * and fills them from the item's flags and fields. The star handler writes the new flag to the
 * Tender table and also updates the in-memory item, so later redraws agree with the database.
 */
package com.caldetro.newTenderPhone.Adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;

import com.caldetro.newTenderPhone.DetailActivity;
import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.TenderResultList;
import com.caldetro.newTenderPhone.R;

import ir.elrora.BaseModule.helper.StringHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter {
    Context context;
    Activity activity;
    DatabaseWorker dbWorker;
    LayoutInflater inflater;
    TenderPhoneApplication globalVariable;

    /**
     * Backing data, indexed directly by the position passed to getView.
     */
    public ArrayList<TenderResultList> tenders;
    public int pagerIndex;
    /**
     * Date in the same int form as InsertDate; a row shows the today flag only when the two are
     * equal.
     */
    public int TodayDate;
    public int listName;
    public String fromActivity;
    /**
     * Row count reported to the list, set by the caller and not derived from tenders, so it must
     * never exceed tenders.size() or getView fails on the missing index.
     */
    public int count;

    public MainListAdapter(Context _context, Activity _activity, ArrayList<TenderResultList> tenderResultListArrayList) {
        context = _context;
        activity = _activity;
        tenders = tenderResultListArrayList;

        globalVariable = (TenderPhoneApplication) activity.getApplicationContext();
        dbWorker = new DatabaseWorker();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the tender ids in list order, so index i matches position i; an empty list gives an
     * empty array.
     */
    public int[] TndrIds() {
        int[] ret = new int[tenders.size()];
        for (int i = 0; i < tenders.size(); i++) {
            ret[i] = tenders.get(i).TndrId;
        }
        return ret;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final TenderResultList item = tenders.get(position);
        ViewHolder holder;

        // inflate a new row only when there is no view to reuse
        if (view == null) {
            // Inflates with the parent but without attaching, so the parent's layout params apply
            // and the list view adds the row itself.
            view = inflater.inflate(R.layout.list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_title = (PersianTextView) view.findViewById(R.id.tv_title);
            holder.tv_todayflag = (PersianTextView) view.findViewById(R.id.tv_todayflag);
            holder.tv_holder = (PersianTextView) view.findViewById(R.id.tv_holder);
            holder.tv_region = (PersianTextView) view.findViewById(R.id.tv_region);
            holder.tv_deadline = (PersianTextView) view.findViewById(R.id.tv_deadline);
            holder.tv_publishdate = (PersianTextView) view.findViewById(R.id.tv_insertdate);
            holder.ic_listitem_star = (ImageView) view.findViewById(R.id.ic_listitem_star);
            holder.ic_listitem_asnad = (ImageView) view.findViewById(R.id.ic_listitem_asnad);
            holder.tbrow_holder = (TableRow) view.findViewById(R.id.tbrow_holder);
            holder.tbrow_clickitem = (TableRow) view.findViewById(R.id.tbrow_clickitem);
            holder.tbrow_staritem = (TableRow) view.findViewById(R.id.tbrow_staritem);
            // Caching the looked-up views on the row means findViewById runs once per inflated
            // row, not on every bind.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //Set Item Title
        Spanned TName = null;
        // A row counts as unseen only when both seen flags are 0; unseen titles are wrapped in
        // bold and get their own title and today-flag colours.
        if (item.SeenGeneral == 0 && item.SeenDetails == 0) {
            // TndrType 1, 2 and 3 pick the prefix string; for any other type TName stays null.
            // Example: position 0, type 1 gives "1. " + prefix + title.
            if (item.TndrType == 1) {
                TName = Html.fromHtml("<b>" + (position + 1) + ". " + context.getString(R.string.list_item_Ttitle) + item.TndrTitle + "</b>");
            }
            if (item.TndrType == 2) {
                TName = Html.fromHtml("<b>" + (position + 1) + ". " + context.getString(R.string.list_item_Atitle) + item.TndrTitle + "</b>");
            }
            if (item.TndrType == 3) {
                TName = Html.fromHtml("<b>" + (position + 1) + ". " + context.getString(R.string.list_item_Etitle) + item.TndrTitle + "</b>");
            }
            holder.tv_title.setTextColor(activity.getResources().getColor(R.color.list_item_title_text));
            holder.tv_title.setText(TName);
            holder.tv_todayflag.setTextColor(context.getResources().getColor(R.color.list_item_todayflag_text));


        } else {
            // Same titles as above without the bold tags, using the seen colours.
            if (item.TndrType == 1) {
                TName = Html.fromHtml((position + 1) + ". " + context.getString(R.string.list_item_Ttitle) + item.TndrTitle);
            }
            if (item.TndrType == 2) {
                TName = Html.fromHtml((position + 1) + ". " + context.getString(R.string.list_item_Atitle) + item.TndrTitle);
            }
            if (item.TndrType == 3) {
                TName = Html.fromHtml((position + 1) + ". " + context.getString(R.string.list_item_Etitle) + item.TndrTitle);
            }
            holder.tv_title.setTextColor(activity.getResources().getColor(R.color.list_item_holder_text));
            holder.tv_title.setText(TName);
            holder.tv_todayflag.setTextColor(context.getResources().getColor(R.color.list_item_todayflag_text_seen));
        }

        // show or unshow today icon.
        if (item.InsertDate == TodayDate) {
            holder.tv_todayflag.setVisibility(View.VISIBLE);
        } else {
            holder.tv_todayflag.setVisibility(View.GONE);
        }

        // Set Buyer
        holder.tv_holder.setText(context.getString(R.string.list_item_holder) + (item.Buyer == null ? "" : item.Buyer));
        // When the app reports the user as not active, both the buyer text and its table row are
        // hidden.
        if (!globalVariable.get_isActive(context)) {
            holder.tv_holder.setVisibility(View.GONE);
            holder.tbrow_holder.setVisibility(View.GONE);
        }

        // Set ic_listitem_star
        if (item.Favorited == 0) {
            holder.ic_listitem_star.setImageResource(R.drawable.ic_listitem_star);
        } else {
            holder.ic_listitem_star.setImageResource(R.drawable.ic_listitem_stared);
        }

        // Set ic_Documents
        if (item.DocFlg == 0) {
            holder.ic_listitem_asnad.setVisibility(View.GONE);
        } else {
            holder.ic_listitem_asnad.setVisibility(View.VISIBLE);
        }

        // Set region and deadline
        if (item.Regions != null) {
            // Inserts a space after each comma, so "A,B" is shown as "A, B"; a null region leaves
            // only the label.
            holder.tv_region.setText(context.getString(R.string.list_item_region) + item.Regions.replaceAll(",", ", "));
        } else {
            holder.tv_region.setText(context.getString(R.string.list_item_region));
        }
        // A nonzero DeadlineUndFlg replaces the date with the details text; otherwise the int
        // Deadline is formatted as a date.
        holder.tv_deadline.setText(context.getString(R.string.list_item_deadline) + (item.DeadlineUndFlg != 0 ? context.getString(R.string.detail_toDetails) : StringHelper.showIntToDate(item.Deadline)));

        // Set insertDate
        holder.tv_publishdate.setText(context.getString(R.string.list_item_insertdate) + StringHelper.showIntToDate(item.InsertDate));

        // Clicking the row opens DetailActivity for this tender. Before that, it records the
        // current pager tab and publishes the ids of all loaded tenders in the shared static
        // field.
        holder.tbrow_clickitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                globalVariable.LastMainTab = pagerIndex;
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("fromActivity", fromActivity);
                intent.putExtra("id", item.TndrId);
                TenderPhoneApplication.tenderResultList = TndrIds();
                GotoAnotherActivity(intent);
            }
        });

        // The star listener keeps this reference so it updates the icon of the row it was bound
        // to.
        final ViewHolder rowHolder = holder;
        holder.ic_listitem_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalVariable.LastMainTab = pagerIndex;
                // Flips Favorited between 0 and 1 for the row with this TndrId. The database, the
                // item object and the icon are updated together so they stay in step.
                if (item.Favorited == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("Favorited", 1);
                    dbWorker.UpdateRow("Tender", cv, "TndrId=" + item.TndrId);
                    item.Favorited = 1;
                    rowHolder.ic_listitem_star.setImageResource(R.drawable.ic_listitem_stared);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("Favorited", 0);
                    dbWorker.UpdateRow("Tender", cv, "TndrId=" + item.TndrId);
                    item.Favorited = 0;
                    rowHolder.ic_listitem_star.setImageResource(R.drawable.ic_listitem_star);
                }
                // After the change, a "receiverFavorited" broadcast goes out, the user-favourited
                // flag is set, and the list is redrawn from the updated items.
                activity.sendBroadcast(new Intent("receiverFavorited"));
                globalVariable.setUserFavorited(context, true);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(activity, intent);
    }

    /**
     * Holds the views of one inflated row, attached to it as its tag.
     */
    private static class ViewHolder {
        PersianTextView tv_title;
        PersianTextView tv_todayflag;
        PersianTextView tv_holder;
        PersianTextView tv_region;
        PersianTextView tv_deadline;
        PersianTextView tv_publishdate;
        ImageView ic_listitem_star;
        ImageView ic_listitem_asnad;
        TableRow tbrow_holder;
        TableRow tbrow_clickitem;
        TableRow tbrow_staritem;
    }
}
