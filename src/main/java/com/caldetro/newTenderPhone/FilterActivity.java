/*
 * Lets the user pick a type, tender and auction categories, regions and buyer names, then saves
 * them as the stored filter. Choices made here and on the category and region picker screens live
 * in static fields of TenderPhoneApplication (type flags, Bundle_regionList, Bundle_tCatList,
 * Bundle_aCatList, FilterModified, isChangeCheckedType), so they survive the round trip to those
 * screens. Picker results also come back as intent extras. onCreate reads the extras, wires the
 * rows, and fills the summary texts from the pending static choices, or else from the filter
 * stored through DatabaseWorker. Accepting writes everything in one FilterTransaction call and
 * resets the static state. Cancel, back and the header arrow reset the choices without writing.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.HolderCompletionView;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.AuctionCat;
import com.caldetro.newTenderPhone.Model.Database.Filter;
import com.caldetro.newTenderPhone.Model.Database.FilterAuctionCat;
import com.caldetro.newTenderPhone.Model.Database.FilterBuyer;
import com.caldetro.newTenderPhone.Model.Database.FilterRegion;
import com.caldetro.newTenderPhone.Model.Database.FilterTenderCat;
import com.caldetro.newTenderPhone.Model.Database.Region;
import com.caldetro.newTenderPhone.Model.Database.TenderCat;
import com.caldetro.newTenderPhone.Model.Person;

import ir.elrora.BaseModule.helper.StringHelper;
import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;
import ir.elrora.BaseModule.ui.tokenautocomplete.FilteredArrayAdapter;
import ir.elrora.BaseModule.ui.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;

/**
 * Registered as the TokenListener of the buyer completion view, so token adds and removes reach
 * onTokenAdded and onTokenRemoved and keep filterBuyer in step with the tokens on screen.
 */
public class FilterActivity extends BaseActivity implements
        TokenCompleteTextView.TokenListener {

    /**
     * Kept as a field because inside the anonymous listeners below, this refers to the listener
     * rather than the activity.
     */
    Context context = this;

    /**
     * Buyer names currently chosen as tokens. It is filled from stored FilterBuyer rows at the end
     * of onCreate and by onTokenAdded, emptied by onTokenRemoved, and turned into the FilterBuyer
     * list on accept.
     */
    ArrayList<String> filterBuyer;

    DatabaseWorker dbWorker;

    ImageView ic_popup_type;
    TableRow tbrow_choosecategory, tbrow_chooseregion, tbrow_acceptfilter,
            tbrow_cancelfilter, tbrow_type;
    CheckBox chbox_filter_type_tender, chbox_filter_type_estelambaha,
            chbox_filter_type_auction;

    /**
     * Holds the "type" extra, telling which picker returned ("Region" or "Category"); it is only
     * read in onCreate.
     */
    String type = null;

    /**
     * Each is 1 when its checkbox is checked and 0 otherwise; they are written only by setChecked,
     * and the accept handler passes these instance copies to FilterTransaction.
     */
    int OnTender, OnAuction, OnInquiry;

    ArrayAdapter<Person> adapter;
    /**
     * One Person per buyer name from dbWorker.getBuyers, with the array index used as the id; the
     * adapter shows these, and stored buyers are matched against them by name.
     */
    Person[] people;
    HolderCompletionView completionView;

    PersianTextView tv_filter_type, tv_filter_category, tv_filter_region;
    
    TenderPhoneApplication globalVariable;

    /**
     * True only when the "fromActivity" extra equals "TACategoryShowActivity"; every exit path
     * uses it to choose between TACategoryShowActivity and MainActivity.
     */
    boolean fromAnotherActivity = false;
    /**
     * Forwarded unchanged to both picker screens as "fromActivity", so the return path can be
     * passed back to this screen.
     */
    String fromAnotherActivity_name = "";

    /**
     * Clears one of two trios of cached state on globalVariable after a successful save, chosen by
     * where the screen was opened from; it relies on globalVariable having been set in onCreate.
     */
    void nullState() {
    	if (fromAnotherActivity) {
    		globalVariable.Rooz_stateTACategory = null;
            globalVariable.Mohlatdar_stateTACategory = null;
            globalVariable.Setaredar_stateTACategory = null;
    	}
    	else {
    		globalVariable.Rooz_state = null;
            globalVariable.Mohlatdar_state = null;
            globalVariable.Setaredar_state = null;	
    	}
		
	}
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.filter);
        ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// The header arrow discards unsaved choices: after navigating, it resets all three
            	// type flags to 1 and drops the pending picker lists, so the next visit starts
            	// from the stored filter.
            	if (fromAnotherActivity)
                	GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
                else 
                	GotoAnotherActivity(new Intent(context, MainActivity.class));
                TenderPhoneApplication.OnTender = 1;
                TenderPhoneApplication.OnAuction = 1;
                TenderPhoneApplication.OnInquiry = 1;
                TenderPhoneApplication.Bundle_regionList = null;
                TenderPhoneApplication.Bundle_tCatList = null;
                TenderPhoneApplication.Bundle_aCatList = null;
            }
        });

        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.filter_title));

        globalVariable = (TenderPhoneApplication) getApplicationContext();

        dbWorker = new DatabaseWorker();

        filterBuyer = new ArrayList<String>();


        // Extras are present when returning from a picker or arriving from another screen; with no
        // extras, the static fields keep whatever earlier screens left in them.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
        	if (extra.containsKey("fromActivity")) {
        		fromAnotherActivity_name = extra.getString("fromActivity");
        		if (extra.getString("fromActivity").equals("TACategoryShowActivity")) 
        			fromAnotherActivity = true;
        	}
        	if (extra.containsKey("type")) {
                type = extra.getString("type");
                // A region result replaces Bundle_regionList outright. It becomes null if "list"
                // is absent.
                if (type.equals("Region")) {
                    TenderPhoneApplication.Bundle_regionList = (ArrayList<String>) extra
                            .getSerializable("list");
                } else if (type.equals("Category")) {
                    // Each category list is replaced only when its key is present, so a result
                    // carrying just "Tlist" leaves the previous auction list in place.
                    if (extra.containsKey("Tlist")) {
                        TenderPhoneApplication.Bundle_tCatList = (ArrayList<String>) extra
                                .getSerializable("Tlist");
                    }
                    if (extra.containsKey("Alist")) {
                        TenderPhoneApplication.Bundle_aCatList = (ArrayList<String>) extra
                                .getSerializable("Alist");
                    }

                }
            }
        }

        tbrow_type = (TableRow) findViewById(R.id.tbrow_type);
        ic_popup_type = (ImageView) findViewById(R.id.ic_popup_type);

        chbox_filter_type_tender = (CheckBox) findViewById(R.id.chbox_filter_type_tender);
        chbox_filter_type_estelambaha = (CheckBox) findViewById(R.id.chbox_filter_type_estelambaha);
        chbox_filter_type_auction = (CheckBox) findViewById(R.id.chbox_filter_type_auction);

        // Tapping the type row folds or unfolds the three checkboxes, with the row icon switching
        // between open and close to match.
        tbrow_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (chbox_filter_type_tender.getVisibility() == View.GONE) {
                    ic_popup_type.setImageResource(R.drawable.ic_popup_close);
                    chbox_filter_type_tender.setVisibility(View.VISIBLE);
                    chbox_filter_type_estelambaha.setVisibility(View.VISIBLE);
                    chbox_filter_type_auction.setVisibility(View.VISIBLE);
                } else {
                    ic_popup_type.setImageResource(R.drawable.ic_popup_open);
                    chbox_filter_type_tender.setVisibility(View.GONE);
                    chbox_filter_type_estelambaha.setVisibility(View.GONE);
                    chbox_filter_type_auction.setVisibility(View.GONE);
                }
            }
        });

        // Checking or unchecking tender also sets the estelambaha box to the same state, while
        // that box can still be toggled on its own. isChangeCheckedType tells onCreate to restore
        // the boxes from the static flags after a picker round trip, not from the stored filter.
        chbox_filter_type_tender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenderPhoneApplication.FilterModified = true;
                chbox_filter_type_estelambaha.setChecked(chbox_filter_type_tender.isChecked());
                TenderPhoneApplication.isChangeCheckedType= true;
                setChecked();
            }
        });
        chbox_filter_type_estelambaha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenderPhoneApplication.FilterModified = true;
                TenderPhoneApplication.isChangeCheckedType = true;
                setChecked();
            }
        });
        chbox_filter_type_auction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenderPhoneApplication.FilterModified = true;
                TenderPhoneApplication.isChangeCheckedType = true;
                setChecked();
            }
        });

        tbrow_choosecategory = (TableRow) findViewById(R.id.tbrow_choosecategory);
        tbrow_choosecategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pending category lists are passed to the picker so it opens with the current
                // selection, rather than the stored one.
                Intent page = new Intent(context, FilterCategoryActivity.class);
                if (TenderPhoneApplication.Bundle_tCatList != null)
                    page.putExtra("Tlist", TenderPhoneApplication.Bundle_tCatList);

                if (TenderPhoneApplication.Bundle_aCatList != null)
                    page.putExtra("Alist", TenderPhoneApplication.Bundle_aCatList);

                page.putExtra("fromActivity", fromAnotherActivity_name);
                GotoAnotherActivity(page);
            }
        });

        tbrow_chooseregion = (TableRow) findViewById(R.id.tbrow_chooseregion);
        tbrow_chooseregion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the category row: the pending region list, if any, and the
                // return path go to the region picker.
                Intent page = new Intent(context, FilterRegionActivity.class);
                if (TenderPhoneApplication.Bundle_regionList != null) {
                    page.putExtra("list", TenderPhoneApplication.Bundle_regionList);
                }
                page.putExtra("fromActivity", fromAnotherActivity_name);
                GotoAnotherActivity(page);
            }
        });


        /*..................TokenAutoComplete............................*/

        ArrayList<String> Buyer = dbWorker.getBuyers();

        // Builds the suggestion source. For buyers ["A","B"], this gives Person(0,"A") and
        // Person(1,"B").
        people = new Person[Buyer.size()];
        int personI = 0;
        for (String items : Buyer) {
            people[personI] = new Person(personI, items);
            personI++;
        }

        // Suggestion adapter for the buyer field; getView reuses a recycled row when one is given,
        // else inflates holder_layout, then writes the person's name and numeric id into it.
        adapter = new FilteredArrayAdapter<Person>(this, R.layout.holder_layout, people) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.holder_layout, parent, false);
                }

                Person p = getItem(position);
                ((PersianTextView) convertView.findViewById(R.id.name)).setText(p.getName());
                ((TextView) convertView.findViewById(R.id.id)).setText("" + p.getId());

                return convertView;
            }

            @Override
            protected boolean keepObject(Person person, String mask) {
                mask = mask.toLowerCase();
                return person.getName().toLowerCase().contains(mask) || person.getName().toLowerCase().contains(mask);
            }

        };


        completionView = (HolderCompletionView) findViewById(R.id.et_holder);
        completionView.setThreshold(1);
        completionView
                .setPrefix(getString(R.string.filter_field_holder_hint) + " : ");
        completionView.allowDuplicates(false);
        // The buyer field is hidden when get_isActive returns false, but stored buyers are still
        // loaded into filterBuyer at the end of onCreate and saved on accept.
        if (!TenderPhoneApplication.get_isActive(context))
            completionView.setVisibility(View.GONE);
        completionView.setAdapter(adapter);
        completionView.setTokenListener(this);
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        tbrow_acceptfilter = (TableRow) findViewById(R.id.tbrow_acceptfilter);
        tbrow_acceptfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing changed since the last save or cancel, accept just leaves without
                // touching the database.
                if (TenderPhoneApplication.FilterModified == false) {
                    if (fromAnotherActivity)
                    	GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
                    else
                    	GotoAnotherActivity(new Intent(context, MainActivity.class));
                    return;
                }

                // At least one type must be checked; otherwise a toast is shown and the screen
                // stays open.
                if (OnTender == 0 && OnAuction == 0 && OnInquiry == 0) {
                    ToastHelper.Show(getString(R.string.no_type_selected), context);
                    return;
                }

                // When nothing narrows the results and no filter is stored yet, there is nothing
                // to save. This means no regions, no categories, all three types on and no buyers.
                // The screen then leaves as if unchanged.
                if (
                        (TenderPhoneApplication.Bundle_regionList == null || TenderPhoneApplication.Bundle_regionList.size() < 1) &&
                                (TenderPhoneApplication.Bundle_tCatList == null || TenderPhoneApplication.Bundle_tCatList.size() < 1) &&
                                (TenderPhoneApplication.Bundle_aCatList == null || TenderPhoneApplication.Bundle_aCatList.size() < 1) &&
                                TenderPhoneApplication.OnTender == 1 &&
                                TenderPhoneApplication.OnInquiry == 1 &&
                                TenderPhoneApplication.OnAuction == 1 &&
                                (filterBuyer == null || filterBuyer.size() < 1) &&
                                dbWorker.getFilter() == null
                        )
                {
                    TenderPhoneApplication.FilterModified = false;
                    if (fromAnotherActivity)
                    	GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
                    else
                    	GotoAnotherActivity(new Intent(context, MainActivity.class));
                    return;
                }

                // Regions come from the first non-empty source: the pending picker list, then the
                // stored filter rows, then every region. For example, pending ["3","7"] gives
                // [3,7]. Integer.parseInt throws if an entry is not numeric.
                ArrayList<Integer> selectedRegions = new ArrayList<Integer>();
                ArrayList<FilterRegion> filterRegions = dbWorker.getFilterRegion();

                if (TenderPhoneApplication.Bundle_regionList != null &&
                        TenderPhoneApplication.Bundle_regionList.size() > 0) {

                    for (int i = 0; i < TenderPhoneApplication.Bundle_regionList.size(); i++)
                        selectedRegions.add(Integer.parseInt(TenderPhoneApplication.Bundle_regionList.get(i)));
                } else if (filterRegions.size() > 0) {
                    for (FilterRegion item : filterRegions)
                        selectedRegions.add(item.RegId);

                } else {
                    ArrayList<Region> allRegions = dbWorker.getRegion();
                    for (Region item : allRegions)
                        selectedRegions.add(item.Id);
                }
                ArrayList<Integer> selectedTenderCats = new ArrayList<Integer>();
                // Tender and inquiry share the tender categories, so these are collected when
                // either is on. A non-null but empty pending list is used as is and saves no
                // categories, unlike regions, where an empty list falls through.
                if (OnTender > 0 || OnInquiry > 0) {
                    ArrayList<FilterTenderCat> filterTenderCats = dbWorker.getFilterTenderCat();

                    if (TenderPhoneApplication.Bundle_tCatList != null) {
                        for (int i = 0; i < TenderPhoneApplication.Bundle_tCatList.size(); i++)
                            selectedTenderCats.add(Integer.parseInt(TenderPhoneApplication.Bundle_tCatList.get(i)));
                    } else if (filterTenderCats.size() > 0) {
                        for (FilterTenderCat item : filterTenderCats)
                            selectedTenderCats.add(item.CatId);
                    } else {
                        ArrayList<TenderCat> allTenderCats = dbWorker.getUserTenderCat();
                        for (TenderCat item : allTenderCats)
                            selectedTenderCats.add(item.Id);
                    }
                }

                ArrayList<Integer> selectedAuctionCats = new ArrayList<Integer>();
                // Auction categories follow the same order of sources, and are gathered only when
                // auction is checked.
                if (OnAuction > 0) {
                    ArrayList<FilterAuctionCat> filterAuctionCats = dbWorker.getFilterAuctionCat();

                    if (TenderPhoneApplication.Bundle_aCatList != null) {
                        for (int i = 0; i < TenderPhoneApplication.Bundle_aCatList.size(); i++)
                            selectedAuctionCats.add(Integer.parseInt(TenderPhoneApplication.Bundle_aCatList.get(i)));
                    } else if (filterAuctionCats.size() > 0) {
                        for (FilterAuctionCat item : filterAuctionCats)
                            selectedAuctionCats.add(item.CatId);
                    } else {
                        ArrayList<AuctionCat> allAuctionCats = dbWorker.getUserAuctionCat();
                        for (AuctionCat item : allAuctionCats)
                            selectedAuctionCats.add(item.Id);
                    }
                }

                // Each chosen buyer name becomes a FilterBuyer row holding only BuyerName.
                ArrayList<FilterBuyer> selectedBuyers = new ArrayList<FilterBuyer>();
                for (String items : filterBuyer) {
                    FilterBuyer _filterBuyer = new FilterBuyer();
                    _filterBuyer.BuyerName = items;
                    selectedBuyers.add(_filterBuyer);
                }
                ArrayList<FilterTenderCat> finalFilterTenderCats = new ArrayList<FilterTenderCat>();

                // The collected ids are wrapped into FilterTenderCat, FilterAuctionCat and
                // FilterRegion rows, which are the shapes FilterTransaction expects.
                for (int item : selectedTenderCats) {
                    FilterTenderCat _filterTenderCat = new FilterTenderCat();
                    _filterTenderCat.CatId = item;
                    finalFilterTenderCats.add(_filterTenderCat);
                }

                ArrayList<FilterAuctionCat> finalFilterAuctionCats = new ArrayList<FilterAuctionCat>();
                for (int item : selectedAuctionCats) {
                    FilterAuctionCat _filterAuctionCat = new FilterAuctionCat();
                    _filterAuctionCat.CatId = item;
                    finalFilterAuctionCats.add(_filterAuctionCat);
                }
                ArrayList<FilterRegion> finalFilterRegions = new ArrayList<FilterRegion>();
                for (int item : selectedRegions) {
                    FilterRegion _filterRegion = new FilterRegion();
                    _filterRegion.RegId = item;
                    finalFilterRegions.add(_filterRegion);
                }
                // Every part of the filter is written in a single call, whose boolean result
                // decides between the success path and an error toast that keeps the screen open.
                if (dbWorker.FilterTransaction(
                        OnTender, OnAuction, OnInquiry,
                        finalFilterTenderCats, finalFilterAuctionCats, finalFilterRegions, selectedBuyers, null)) {

                    // After a successful write, the pending state is reset the same way as on
                    // cancel, so the next visit reads the saved filter. setUserFilter records that
                    // a user filter now exists.
                    nullState();
                    TenderPhoneApplication.FilterModified = false;
                    ToastHelper.Show(getString(R.string.RunCommandOK), context);
                    TenderPhoneApplication.OnTender = 1;
                    TenderPhoneApplication.OnAuction = 1;
                    TenderPhoneApplication.OnInquiry = 1;
                    TenderPhoneApplication.Bundle_regionList = null;
                    TenderPhoneApplication.Bundle_tCatList = null;
                    TenderPhoneApplication.Bundle_aCatList = null;
                    TenderPhoneApplication.isChangeCheckedType= false;
                    TenderPhoneApplication.setUserFilter(context, true);

                    if (fromAnotherActivity)
                    	GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
                    else
                    	GotoAnotherActivity(new Intent(context, MainActivity.class));
                    
                } else
                    ToastHelper.Show(getString(R.string.RunCommandNOK), context);
            }
        });

        // Cancel discards unsaved choices without touching the database, and also clears
        // FilterModified and isChangeCheckedType, so a later accept with no edits just leaves.
        tbrow_cancelfilter = (TableRow) findViewById(R.id.tbrow_cancelfilter);
        tbrow_cancelfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TenderPhoneApplication.FilterModified = false;
                
                if (fromAnotherActivity)
                	GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
                else
                	GotoAnotherActivity(new Intent(context, MainActivity.class));
                
                TenderPhoneApplication.OnTender = 1;
                TenderPhoneApplication.OnAuction = 1;
                TenderPhoneApplication.OnInquiry = 1;
                TenderPhoneApplication.Bundle_regionList = null;
                TenderPhoneApplication.Bundle_tCatList = null;
                TenderPhoneApplication.Bundle_aCatList = null;
                TenderPhoneApplication.isChangeCheckedType= false;
            }
        });

        tv_filter_type = (PersianTextView) findViewById(R.id.tv_filter_type);
        tv_filter_category = (PersianTextView) findViewById(R.id.tv_filter_category);
        tv_filter_region = (PersianTextView) findViewById(R.id.tv_filter_region);

        // May be null when no filter has been saved; the checkbox and category sections below
        // branch on that.
        Filter filter = dbWorker.getFilter();

        // Boxes come from the stored filter, or from the static flags when none is stored, unless
        // the user already toggled a type before visiting a picker. setChecked then recomputes the
        // flags and type text. Programmatic setChecked does not fire the click listeners, so
        // FilterModified stays unchanged here.
        if (!TenderPhoneApplication.isChangeCheckedType) {
            if (filter != null) {
                chbox_filter_type_tender.setChecked(filter.OnTender > 0);
                chbox_filter_type_estelambaha.setChecked(filter.OnInquiry > 0);
                chbox_filter_type_auction.setChecked(filter.OnAuction > 0);
                setChecked();
            } else {
                chbox_filter_type_tender.setChecked(TenderPhoneApplication.OnTender > 0);
                chbox_filter_type_estelambaha.setChecked(TenderPhoneApplication.OnInquiry > 0);
                chbox_filter_type_auction.setChecked(TenderPhoneApplication.OnAuction > 0);
                setChecked();
            }
        }
        else {
            chbox_filter_type_tender.setChecked(TenderPhoneApplication.OnTender > 0);
            chbox_filter_type_estelambaha.setChecked(TenderPhoneApplication.OnInquiry > 0);
            chbox_filter_type_auction.setChecked(TenderPhoneApplication.OnAuction > 0);
            setChecked();
        }

        // catNotFound stays false only when every user tender and auction category is selected,
        // and then the summary reads "all categories"; otherwise the selected names are listed.
        String category = "";
        tv_filter_category.setText(Html.fromHtml("<b>" + getString(R.string.filter_category) + ": </b>"));
        ArrayList<TenderCat> _tenderName = dbWorker.getUserTenderCat();
        ArrayList<AuctionCat> _auctionName = dbWorker.getUserAuctionCat();

        boolean catNotFound = false;

        // Pending lists hold ids as strings, so each user category id is converted before the
        // lookup. For example, with user tender ids 1 and 2 and a pending ["1"], id 2 is missing
        // and catNotFound becomes true. A null list counts as missing whenever the user has at
        // least one category of that kind.
        if (TenderPhoneApplication.Bundle_tCatList != null || TenderPhoneApplication.Bundle_aCatList != null
                ) {
            for (TenderCat item : _tenderName) {
                if (TenderPhoneApplication.Bundle_tCatList == null) {
                    catNotFound = true;
                    break;
                }
                if (!TenderPhoneApplication.Bundle_tCatList.contains(Integer.toString(item.Id))) {
                    catNotFound = true;
                    break;
                }
            }
            if (!catNotFound) {
                for (AuctionCat item : _auctionName) {
                    if (TenderPhoneApplication.Bundle_aCatList == null) {
                        catNotFound = true;
                        break;
                    }
                    if (!TenderPhoneApplication.Bundle_aCatList.contains(Integer.toString(item.Id))) {
                        catNotFound = true;
                        break;
                    }
                }
            }

            // Names are listed in pending-list order, each followed by ", "; pending ids that
            // match no user category are skipped.
            if (catNotFound) {
                if (TenderPhoneApplication.Bundle_tCatList != null)
                    for (String tCat : TenderPhoneApplication.Bundle_tCatList) {
                        for (int i = 0; i < _tenderName.size(); i++) {
                            if (tCat.equals(Integer.toString(_tenderName.get(i).Id))) {
                                category += _tenderName.get(i).Name + ", ";
                                break;
                            }

                        }
                    }

                if (TenderPhoneApplication.Bundle_aCatList != null)
                    for (String tCat : TenderPhoneApplication.Bundle_aCatList) {
                        for (int i = 0; i < _auctionName.size(); i++)
                            if (tCat.equals(Integer.toString(_auctionName.get(i).Id))) {
                                category += _auctionName.get(i).Name + ", ";
                                break;
                            }
                    }

            }
        }
        else if (filter != null) {

            ArrayList<FilterTenderCat> filterTenderCat = dbWorker.getFilterTenderCat();
            ArrayList<FilterAuctionCat> filterAuctionCat = dbWorker.getFilterAuctionCat();
            for (TenderCat item : _tenderName) {
                boolean found = false;
                for (FilterTenderCat fitem : filterTenderCat) {
                    if (fitem.CatId == item.Id){
                        found = true;
                        break;
                    }
                }
                if (!found)
                    catNotFound = true;
            }
            if (!catNotFound) {
                for (AuctionCat item : _auctionName) {
                    boolean found = false;
                    for (FilterAuctionCat fitem : filterAuctionCat) {
                        if (fitem.CatId == item.Id) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        catNotFound = true;
                }
            }
            if (catNotFound)
            {
                for (FilterTenderCat fitem : filterTenderCat) {
                    for (int i = 0; i< _tenderName.size(); i++)
                        if(fitem.CatId == _tenderName.get(i).Id) {
                            category += _tenderName.get(i).Name + ", ";
                            break;
                        }
                }

                for (FilterAuctionCat fitem : filterAuctionCat) {
                    for (int i = 0; i < _auctionName.size(); i++)
                        if (fitem.CatId == _auctionName.get(i).Id) {
                            category += _auctionName.get(i).Name + ", ";
                            break;
                        }
                }
            }
        }

        // Each listed name ends with ", ", which is two characters, the same count passed to
        // RemoveLastChar.
        tv_filter_category.append(
                !catNotFound ? getString(R.string.AllCategorySelected) : StringHelper.RemoveLastChar(category, 2)
        );


        // Region names are listed only when the number of selected regions differs from the total.
        // For example, 30 ids out of 30 regions leave region empty and show "all regions"; the
        // comparison is by count, not by content.
        String region = "";
        tv_filter_region
                .setText(Html.fromHtml("<b>" + getString(R.string.filter_region) + ": </b>"));
        ArrayList<Region> _regionName = dbWorker.getRegion();
        if (TenderPhoneApplication.Bundle_regionList != null) {

            if (TenderPhoneApplication.Bundle_regionList.size() != _regionName.size()) {
                for (Region tReg : dbWorker
                        .getRegionsByIds(TenderPhoneApplication.Bundle_regionList))
                    region += tReg.Name + ", ";
            }
        } else {
            // With no pending list, the stored rows are used. An empty stored set also leaves
            // region empty, so it reads as "all regions".
            ArrayList<FilterRegion> filterRegion = dbWorker.getFilterRegion();

            if (filterRegion.size() != _regionName.size()) {

                for (FilterRegion tReg : filterRegion)
                    for (int i = 0; i < _regionName.size(); i++)
                        if (tReg.RegId == _regionName.get(i).Id) {
                            region += _regionName.get(i).Name + ", ";
                            break;
                        }
            }
        }

        tv_filter_region.append(region.equals("") ? getString(R.string.AllRegionSelected) : StringHelper.RemoveLastChar(
                region, 2));

        // Stored buyers are restored as tokens by matching names against people; stored names with
        // no matching buyer are dropped from the view.
        for (FilterBuyer save_buyer : dbWorker.getFilterBuyer())
            for (int i = 0; i < people.length; i++)
                if (save_buyer.BuyerName.equals(people[i].getName())) {
                    completionView.addObject(people[i]);
                    filterBuyer.add(people[i].getName());
                }
    }

    private void updateTokenConfirmation() {
    }


    @Override
    public void onTokenAdded(Object token) {
        TenderPhoneApplication.FilterModified = true;
        filterBuyer.add(token.toString());
        updateTokenConfirmation();
    }

    @Override
    public void onTokenRemoved(Object token) {
        TenderPhoneApplication.FilterModified = true;
        // List.remove(Object) removes only the first match, so the loop repeats until none is
        // left; ["A","A"] ends empty after removing "A".
        while (filterBuyer.remove(token.toString())) {
        }
        updateTokenConfirmation();
    }


    /**
     * Turns the checkbox states into 0/1 flags and mirrors them into the static fields, so they
     * survive leaving for a picker. It then rebuilds the type summary line.
     */
    void setChecked() {
        OnTender = chbox_filter_type_tender.isChecked() ? 1 : 0;
        OnAuction = chbox_filter_type_auction.isChecked() ? 1 : 0;
        OnInquiry = chbox_filter_type_estelambaha.isChecked() ? 1 : 0;

        TenderPhoneApplication.OnTender = OnTender;
        TenderPhoneApplication.OnAuction = OnAuction;
        TenderPhoneApplication.OnInquiry = OnInquiry;

        String typeTitle = getString(R.string.filter_type) + ": ";
        String onTenderText = getString(R.string.filter_type_tender);
        String onAuctionText = getString(R.string.filter_type_auction);
        String onInquiryText = getString(R.string.filter_type_estelambaha);
        String final_typeStr = "";
        // Checked types are joined in the order tender, inquiry, auction, each followed by ", ",
        // and unchecked types add nothing. For example, tender and auction give "tender, auction,
        // " before the last two characters are cut.
        final_typeStr = ((OnTender == 1) ? onTenderText + ", " : final_typeStr.replaceAll(onTenderText, ""))
                + ((OnInquiry == 1) ? onInquiryText + ", " : final_typeStr.replaceAll(onInquiryText, ""))
                + ((OnAuction == 1) ? onAuctionText + ", " : final_typeStr.replaceAll(onAuctionText, ""));

        tv_filter_type.setText(typeTitle + ((final_typeStr.equals("") ? "" : StringHelper.RemoveLastChar(final_typeStr, 2))));
    }


    /**
     * All navigation from this screen goes through RunActivity.GotoAnotherActivity.
     */
    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    @Override
    public void onBackPressed() {
        if (fromAnotherActivity)
        	GotoAnotherActivity(new Intent(context, TACategoryShowActivity.class));
    	else
    		GotoAnotherActivity(new Intent(context, MainActivity.class));

        TenderPhoneApplication.OnTender = 1;
        TenderPhoneApplication.OnAuction = 1;
        TenderPhoneApplication.OnInquiry = 1;
        TenderPhoneApplication.Bundle_regionList = null;
        TenderPhoneApplication.Bundle_tCatList = null;
        TenderPhoneApplication.Bundle_aCatList = null;
    }

}
