/*
 * Builds a read-only summary of the stored filter and offers to delete it or to start a new one.
 * onCreate reads the Filter row, the category, region and buyer filter tables and the full name
 * lists through DatabaseWorker. It joins the matching names into comma-separated text and places
 * each group under a bold label. The remove row, after a confirmation dialog, empties the five
 * filter tables, clears the filter preference keys and resets the application's filter state
 * before leaving through backDo. The new-filter row clears the same preferences and state but
 * keeps the tables, then opens FilterActivity.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.AuctionCat;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.Database.Region;
import com.caldetro.newTenderPhone.Model.Database.TenderCat;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;
import ir.elrora.BaseModule.helper.StringHelper;
import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

public class FilterShowActivity extends BaseActivity {
    PersianTextView tv_filter_type, tv_filter_category, tv_filter_region, tv_filter_holder;
    TableRow tbrow_newfilter, tbrow_removefilter;
    TenderPhoneApplication globalVariable;
    DatabaseWorker dbWorker;
    Context context = this;
    /**
     * Set only when the caller passed fromActivity "TACategoryShowActivity"; backDo uses it to
     * choose where to return.
     */
    boolean fromAnotherActivity = false;
    /**
     * Passed unchanged to FilterActivity when a new filter is started.
     */
    String fromAnotherActivity_name = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.filter_show);

        ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backDo();
            }
        });
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey("fromActivity")) {
                fromAnotherActivity_name = extra.getString("fromActivity");
                if (extra.getString("fromActivity").equals("TACategoryShowActivity")) {
                    fromAnotherActivity = true;
                }
            }
        }

        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.filter_title));

        globalVariable = (TenderPhoneApplication) getApplicationContext();
        dbWorker = new DatabaseWorker();
        tv_filter_type = (PersianTextView) findViewById(R.id.tv_filter_type);
        tv_filter_category = (PersianTextView) findViewById(R.id.tv_filter_category);
        tv_filter_region = (PersianTextView) findViewById(R.id.tv_filter_region);
        tv_filter_holder = (PersianTextView) findViewById(R.id.tv_filter_holder);
        String type = "";

        Filter filter = dbWorker.getFilter();
        // Each enabled type is added with a trailing comma and space, which RemoveLastChar(type,
        // 2) strips afterwards. Example: with OnTender 1, OnInquiry 0 and OnAuction 1, the text is
        // the tender and auction names, each followed by a comma and space, and after stripping
        // the last two characters only the comma between them remains.
        type += (filter.OnTender != 0) ? getString(R.string.filter_type_tender) + ", " : "";
        type += (filter.OnInquiry != 0) ? getString(R.string.filter_type_estelambaha) + ", " : "";
        type += (filter.OnAuction != 0) ? getString(R.string.filter_type_auction) + ", " : "";

        // When no type flag is nonzero, the line reads as all types selected instead of showing an
        // empty list.
        tv_filter_type.setText(Html.fromHtml("<b>" + getString(R.string.filter_type) + ": " + "</b>" + (type.equals("") ? getString(R.string.AllTypesSelected) : StringHelper.RemoveLastChar(type, 2))));

        String Tcategory = "";
        String Acategory = "";
        ArrayList<FilterTenderCat> filterTenderCat = dbWorker.getFilterTenderCat();
        ArrayList<TenderCat> _tenderName = dbWorker.getUserTenderCat();
        // Each filter category id is matched against the user's category list. Ids with no
        // matching entry add nothing, and the names follow the order of the filter rows.
        for (FilterTenderCat tCat : filterTenderCat) {
            for (int i = 0; i < _tenderName.size(); i++) {
                if (tCat.CatId == _tenderName.get(i).Id) {
                    Tcategory += _tenderName.get(i).Name + ", ";
                }
            }
        }
        ArrayList<FilterAuctionCat> filterAuctionCat = dbWorker.getFilterAuctionCat();
        ArrayList<AuctionCat> _auctionName = dbWorker.getUserAuctionCat();
        for (FilterAuctionCat tCat : filterAuctionCat) {
            for (int i = 0; i < _auctionName.size(); i++) {
                if (tCat.CatId == _auctionName.get(i).Id) {
                    Acategory += _auctionName.get(i).Name + ", ";
                }
            }
        }
        // The view is cleared and then filled by append, so the bold label and the plain name list
        // can sit in one text.
        tv_filter_category.setText("");
        if (!Tcategory.equals("")) {
            tv_filter_category.append(Html.fromHtml("<b>" + getString(R.string.ShowFilter_TenderCats) + ": " + "</b>"));
            tv_filter_category.append(StringHelper.RemoveLastChar(Tcategory, 2));
        }
        if (!Acategory.equals("")) {
            // A line break separates the two groups only when both are present; when neither is
            // present, the view stays empty.
            if (!Tcategory.equals("")) tv_filter_category.append("\n");
            tv_filter_category.append(Html.fromHtml("<b>" + getString(R.string.ShowFilter_AuctionCats) + ": " + "</b>"));
            tv_filter_category.append(StringHelper.RemoveLastChar(Acategory, 2));
        }

        String region = "";
        tv_filter_region.setText(Html.fromHtml("<b>" + getString(R.string.filter_region) + ": " + "</b>"));
        // Region names are looked up in the full region list; the bold label is written first and
        // the names are appended after it.
        ArrayList<FilterRegion> filterRegion = dbWorker.getFilterRegion();
        ArrayList<Region> _regionName = dbWorker.getRegion();
        // when every region is in the filter, it is shown as "all regions"
        if (filterRegion.size() != _regionName.size()) {
            // Example: with 31 regions and 3 filter rows, the three matching names are listed. An
            // empty FilterRegion table also leaves region empty, so it too shows as all regions.
            for (FilterRegion tReg : filterRegion) {
                for (int i = 0; i < _regionName.size(); i++) {
                    if (tReg.RegId == _regionName.get(i).Id) {
                        region += _regionName.get(i).Name + ", ";
                    }
                }
            }
        }
        tv_filter_region.append(region.equals("") ? getString(R.string.AllRegionSelected) : StringHelper.RemoveLastChar(region, 2));

        // The buyer line is filled only when get_isActive returns true; otherwise the view keeps
        // whatever the layout gives it.
        if (globalVariable.get_isActive(context)) {
            String holder = "";
            tv_filter_holder.setText(Html.fromHtml("<b>" + getString(R.string.filter_field_holder_hint) + ": " + "</b>"));
            ArrayList<FilterBuyer> filterBuyer = dbWorker.getFilterBuyer();
            for (FilterBuyer tBuyer : filterBuyer) {
                // Buyer names come straight from the filter rows without a lookup, joined with a
                // trailing separator that is stripped as above.
                holder += tBuyer.BuyerName + ", ";
            }
            tv_filter_holder.append(StringHelper.RemoveLastChar(holder, 2));
        }


        tbrow_removefilter = (TableRow) findViewById(R.id.tbrow_removefilter);
        tbrow_removefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only on the positive button. The negative listener does
                // nothing, so the dialog simply closes and all stored data stays.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                alertDialog.setTitle(getText(R.string.DeleteDialogConfirmation_title));
                alertDialog.setMessage(getText(R.string.DeleteDialogConfirmation_text));
                alertDialog.setPositiveButton(getText(R.string.DeleteDialogConfirmation_yesButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All five filter tables are emptied, including every table that onCreate
                        // reads the filter from.
                        dbWorker.DeleteAllRow("Filter");
                        dbWorker.DeleteAllRow("FilterTenderCat");
                        dbWorker.DeleteAllRow("FilterAuctionCat");
                        dbWorker.DeleteAllRow("FilterRegion");
                        dbWorker.DeleteAllRow("FilterBuyer");

                        // The same six preference keys are cleared here and by the new-filter row.
                        SharedPreferencesHelper.ClearParent(context, "HasFilter");
                        SharedPreferencesHelper.ClearParent(context, "FilterOn");
                        SharedPreferencesHelper.ClearParent(context, "FilterBuyer_isChecked");
                        SharedPreferencesHelper.ClearParent(context, "FilterRegion_isChecked");
                        SharedPreferencesHelper.ClearParent(context, "FilterACategory_isChecked");
                        SharedPreferencesHelper.ClearParent(context, "FilterTCategory_isChecked");
                        // Each type flag is set back to 1, meaning on, and the region and category
                        // lists carried on the application object are dropped.
                        globalVariable.OnTender = 1;
                        globalVariable.OnAuction = 1;
                        globalVariable.OnInquiry = 1;
                        globalVariable.Bundle_regionList = null;
                        globalVariable.Bundle_tCatList = null;
                        globalVariable.Bundle_aCatList = null;
                        globalVariable.setUserFilter(context, true);
                        globalVariable.FilterModified = false;
                        // After deletion the screen returns to its caller through backDo rather
                        // than opening the filter editor.
                        backDo();
                    }
                });
                alertDialog.setNegativeButton(getText(R.string.DeleteDialogConfirmation_noButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();


            }
        });
        tbrow_newfilter = (TableRow) findViewById(R.id.tbrow_newfilter);
        tbrow_newfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting a new filter resets the preferences and application state but leaves
                // the database tables as they are, unlike the remove row.
                SharedPreferencesHelper.ClearParent(context, "HasFilter");
                SharedPreferencesHelper.ClearParent(context, "FilterOn");
                SharedPreferencesHelper.ClearParent(context, "FilterBuyer_isChecked");
                SharedPreferencesHelper.ClearParent(context, "FilterRegion_isChecked");
                SharedPreferencesHelper.ClearParent(context, "FilterACategory_isChecked");
                SharedPreferencesHelper.ClearParent(context, "FilterTCategory_isChecked");
                globalVariable.OnTender = 1;
                globalVariable.OnAuction = 1;
                globalVariable.OnInquiry = 1;
                globalVariable.Bundle_regionList = null;
                globalVariable.Bundle_tCatList = null;
                globalVariable.Bundle_aCatList = null;
                // This also resets isChangeCheckedType, which the remove path leaves alone.
                globalVariable.isChangeCheckedType = false;
                globalVariable.FilterModified = false;

                // fromActivity is passed on so the filter editor receives the caller name.
                GotoAnotherActivity(new Intent(context, FilterActivity.class).putExtra("fromActivity", fromAnotherActivity_name));

            }
        });

    }

    void backDo() {
        // Only a caller named TACategoryShowActivity is returned to; any other or missing
        // fromActivity leads to MainActivity.
        if (fromAnotherActivity)
            GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
        else
            GotoAnotherActivity(new Intent(context, MainActivity.class));
    }

    void GotoAnotherActivity(Intent intent) {
        // Every screen change in this class goes through RunActivity.GotoAnotherActivity, with
        // this activity as the source.
        RunActivity.GotoAnotherActivity(this, intent);
    }

    @Override
    public void onBackPressed() {
        // The back key behaves the same as the header back arrow.
        backDo();
    }

}
