/*
 * Shows a three-level tree of auction categories in which the user ticks second- and third-level
 * entries, gathering the ticked ids in checkedIds. onCreateView inflates the layout, loads two
 * slide animations that every section shares, and starts CreateTreeViewThread. Its doInBackground
 * reads the three levels and the user's current categories through DatabaseWorker. It links the
 * levels into mainList by matching each child's ParentId string to its parent's Id. onPostExecute
 * then inflates nested row views, expanding and pre-checking entries whose names match the user's
 * categories, and attaches click listeners that toggle sections and keep checkedIds in step with
 * the checkboxes.
 */
package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Model.AddCategoryItems;
import com.caldetro.newTenderPhone.Model.Database.AuctionCat;

import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

public class AddCategoryAuctionFragment extends Fragment {
    /**
     * Created in doInBackground, so it is null until loading finishes. It gathers both subcategory
     * and item ids as decimal strings, added by the pre-check loops and by the checkbox listeners.
     */
    public ArrayList<String> checkedIds;
    /**
     * Points only at the most recently built third-level checkbox. Each row's listener works from
     * its own captured locals, not from this field.
     */
    CheckBox mItemName;
    /**
     * Both animations are loaded once and reused by every expand and collapse, at both levels.
     */
    Animation slideup;
    Animation sllidedown;
    /**
     * Read when rows are built to choose their starting open or closed state. It is false unless
     * an arrow click has set it, so top-level groups start collapsed.
     */
    boolean isFirstViewClick = false;
    /**
     * Besides arrow clicks, the build loop sets this when a subcategory reports getpSubIsOpen.
     * After that, every later second-level row built in the same pass starts expanded.
     */
    boolean isSecondViewClick = false;
    /**
     * Of these counts, lvl1Size is the one assigned here; it gives the top-level count and the
     * length of subArrayList1.
     */
    int lvl1Size, lvl2Size, lvl3Size, mainListSize;
    /**
     * AuctionCats holds the user's saved categories. The tree matches them against its entries by
     * Name, not by Id.
     */
    ArrayList<AuctionCat> auctioncatListLVL1, auctioncatListLVL2, auctioncatListLVL3, AuctionCats;
    /**
     * The section currently sliding up, which the slideup listener hides when the animation ends.
     */
    View viewForGone = null;
    View v;
    /**
     * Top-level entries in query order. Each carries its subcategory list, and each subcategory
     * carries its item list.
     */
    private ArrayList<AddCategoryItems> mainList;
    /**
     * Container that receives one row_first view per top-level category in onPostExecute.
     */
    private LinearLayout mLinearListView;
    /**
     * One subcategory list per top-level category, at the same index as that category in
     * auctioncatListLVL1 and mainList.
     */
    private ArrayList<AddCategoryItems.SubCategory> subArrayList1[];

    Context context;
    Activity activity;
    DatabaseWorker dbWorker;

    /**
     * Creates the fragment with no arguments bundle; all of its data is loaded from the database
     * once the view exists.
     */
    public static AddCategoryAuctionFragment newInstance() {
        AddCategoryAuctionFragment tf = new AddCategoryAuctionFragment();
        return tf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        v = inflater.inflate(R.layout.addcategoryfragment, container, false);
        // The application context serves the animation loading, resource lookups and package name
        // used while the tree is built.
        context = getActivity().getApplicationContext();
        dbWorker = new DatabaseWorker();
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);

        // Hide the collapsed section once the slide-up animation has finished
        slideup.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // viewForGone is set just before slideup starts, so it refers to whichever section
                // was last collapsed; the one shared animation serves every group and subgroup, so
                // a section still sliding when another collapses is hidden at once.
                if (viewForGone != null)
                    viewForGone.setVisibility(View.GONE);
                viewForGone = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        sllidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

        // Returns before loading finishes. The progress bar in the layout stays up until
        // onPostExecute hides it.
        new CreateTreeViewThread().execute();

        return v;
    }

    /**
     * Loads the three category levels from the database in the background, then builds the nested
     * row views on the UI thread. mainList and checkedIds are only ready once doInBackground has
     * finished.
     */
    class CreateTreeViewThread extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... unused) {
            // Top-level categories (no parent)
            auctioncatListLVL1 = dbWorker.getAuctionCat("AS t1 where t1.ParentId Is NULL OR t1.ParentId='NULL'");
            // Sizes subArrayList1 and bounds the level-1 loops that follow.
            lvl1Size = auctioncatListLVL1.size();

            mLinearListView = (LinearLayout) v.findViewById(R.id.linear_ListView);

            mainList = new ArrayList<>();

            // Java cannot create an array of a generic type, so a raw ArrayList array is used here
            // and filled slot by slot.
            subArrayList1 = new ArrayList[lvl1Size];

            AuctionCats = new ArrayList<AuctionCat>();
            // Fetched before the tree is built, so onPostExecute can use it to expand and
            // pre-check rows.
            AuctionCats = dbWorker.getUserAuctionCat();

            // Each top-level category gets its own empty subcategory list at index i before any
            // level-2 rows are placed.
            for (int i = 0; i < lvl1Size; i++) {
                AuctionCat item = auctioncatListLVL1.get(i);
                subArrayList1[i] = new ArrayList<>();
                mainList.add(new AddCategoryItems(
                        item.Id,
                        item.Name,
                        false,
                        subArrayList1[i]
                ));
            }

            // Second-level categories (parent is a top-level category)
            auctioncatListLVL2 = dbWorker.getAuctionCat("AS t1 INNER JOIN AuctionCat AS t2 ON t1.ParentId=t2.Id where t2.ParentId Is NULL OR t2.ParentId='NULL'");
            ArrayList<AddCategoryItems.SubCategory.ItemList> subArrayListItem1[];
            // Indexed by level-2 position, so slot j belongs to auctioncatListLVL2.get(j). A slot
            // gets its list only when that entry's parent is found among the top-level categories.
            subArrayListItem1 = new ArrayList[auctioncatListLVL2.size()];
            for (int i = 0; i < lvl1Size; i++) {
                for (int j = 0; j < auctioncatListLVL2.size(); j++) {
                    // ParentId is a string compared with the parent's Id printed in decimal. For
                    // example, parent Id 12 matches ParentId "12" but not "012". Every level-2 row
                    // is tested against every top-level row.
                    if (auctioncatListLVL2.get(j).ParentId.equals(Integer.toString(auctioncatListLVL1.get(i).Id))) {
                        subArrayListItem1[j] = new ArrayList<>();
                        subArrayList1[i].add(new AddCategoryItems.SubCategory(
                                auctioncatListLVL2.get(j).Name,
                                auctioncatListLVL2.get(j).Id,
                                false,
                                subArrayListItem1[j]
                        ));
                    }
                }
            }

            // Third-level categories (grandparent is a top-level category)
            auctioncatListLVL3 = dbWorker.getAuctionCat("AS t1 INNER JOIN AuctionCat AS t2 ON t1.ParentId=t2.Id INNER JOIN AuctionCat as t3 ON t2.ParentId=t3.Id where t3.ParentId Is NULL OR t3.ParentId='NULL'");

            // Applies the same string match one level down. Each item lands in the list at its
            // level-2 parent's index, which was handed to that parent's SubCategory above.
            for (int i = 0; i < auctioncatListLVL2.size(); i++) {
                for (int j = 0; j < auctioncatListLVL3.size(); j++) {
                    if (auctioncatListLVL3.get(j).ParentId.equals(Integer.toString(auctioncatListLVL2.get(i).Id))) {
                        subArrayListItem1[i].add(new AddCategoryItems.SubCategory.ItemList(
                                auctioncatListLVL3.get(j).Name,
                                auctioncatListLVL3.get(j).Id,
                                false));
                    }
                }
            }

            // checkedIds holds category ids as strings and may contain duplicates; the removal
            // loops take out every copy.
            checkedIds = new ArrayList<>();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The screen was left while loading: there is nothing to build the rows into.
            if (getActivity() == null)
                return;
            // Builds one row_first view per top-level category, in mainList order.
            for (int i = 0; i < mainList.size(); i++) {

                final AddCategoryItems catitem = mainList.get(i);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; it is attached to mLinearListView only after all of
                // its subrows are added.
                View mLinearView = inflater.inflate(R.layout.row_first, null);

                // Only the first row hides its tableRow element; every later row shows it.
                if (i == 0)
                    mLinearView.findViewById(R.id.tableRow).setVisibility(View.GONE);

                TextView mProductName = (TextView) mLinearView.findViewById(R.id.tv_lvl1category);
                final RelativeLayout mLinearFirstArrow = (RelativeLayout) mLinearView.findViewById(R.id.linearFirst);
                final ImageView mImageArrowFirst = (ImageView) mLinearView.findViewById(R.id.imageFirstArrow);
                final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView.findViewById(R.id.linear_scroll);
                ImageView imageView1 = (ImageView) mLinearView.findViewById(R.id.imageView1);
                // Looks up a drawable named "cat" plus the category Id, for example cat7 for Id 7.
                // getIdentifier returns 0 when no such drawable exists, so the layout's default
                // image stays.
                int imgSrcId = context.getResources().getIdentifier("cat" + catitem.Id, "drawable", context.getPackageName());
                if (imgSrcId > 0)
                    imageView1.setImageResource(imgSrcId);

                if (!isFirstViewClick) {
                    mLinearScrollSecond.setVisibility(View.GONE);
                    mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_open);
                } else {
                    mLinearScrollSecond.setVisibility(View.VISIBLE);
                    mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_close);
                }

                // Expand the top-level group if the user already has any of its subcategories
                for (AddCategoryItems.SubCategory subCatName : mainList.get(i).getmSubCategoryList()) {
                    for (int j = 0; j < AuctionCats.size(); j++) {
                        if (AuctionCats.get(j).Name.equals(subCatName.getpSubCatName())) {
                            mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_close);
                            mLinearScrollSecond.setVisibility(View.VISIBLE);
                        }

                    }

                    // A match on the name of any third-level item under this group also expands
                    // it.
                    for (int j = 0; j < mainList.get(i).getmSubCategoryList().size(); j++) {
                        for (AddCategoryItems.SubCategory.ItemList subSubCatName : mainList.get(i).getmSubCategoryList().get(j).getmItemListArray()) {

                            for (int k = 0; k < AuctionCats.size(); k++) {
                                if (AuctionCats.get(k).Name.equals(subSubCatName.getItemName())) {
                                    mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_close);
                                    mLinearScrollSecond.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                mLinearFirstArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Made visible before slide_down starts, so the section is seen while it
                        // animates open.
                        if (mLinearScrollSecond.getVisibility() == View.GONE) {
                            isFirstViewClick = true;
                            mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_close);
                            mLinearScrollSecond.setVisibility(View.VISIBLE);
                            mLinearScrollSecond.startAnimation(sllidedown);
                        } else {
                            isFirstViewClick = false;
                            mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_open);
                            // viewForGone can hold only one section, so one still waiting on
                            // slideup is hidden at once before this section takes its place.
                            if (viewForGone != null && viewForGone != mLinearScrollSecond)
                                viewForGone.setVisibility(View.GONE);
                            viewForGone = mLinearScrollSecond;
                            mLinearScrollSecond.startAnimation(slideup);
                        }


                    }
                });


                String name = mainList.get(i).getpName();

                mProductName.setText(name);

                // One row_second view per subcategory, added into this group's expandable section.
                for (int j = 0; j < mainList.get(i).getmSubCategoryList().size(); j++) {

                    LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mLinearView2 = inflater2.inflate(R.layout.row_second, null);

                    final PersianTextView mSubItemNameText = (PersianTextView) mLinearView2.findViewById(R.id.tv_lvl2category);
                    final CheckBox mSubItemName = (CheckBox) mLinearView2.findViewById(R.id.chbox_lvl2category);
                    final RelativeLayout mLinearSecondArrow = (RelativeLayout) mLinearView2.findViewById(R.id.linearSecond);
                    final ImageView mImageArrowSecond = (ImageView) mLinearView2.findViewById(R.id.imageSecondArrow);
                    // The arrow stays hidden until an item row is added under this subcategory,
                    // which makes it visible.
                    mImageArrowSecond.setVisibility(View.INVISIBLE);
                    LinearLayout mLinearScrollThird = (LinearLayout) mLinearView2.findViewById(R.id.linear_scroll_third);
                    if (!isSecondViewClick) {
                        mLinearScrollThird.setVisibility(View.GONE);
                        mImageArrowSecond.setBackgroundResource(R.drawable.ic_popup_open);
                    } else {
                        mLinearScrollThird.setVisibility(View.VISIBLE);
                        mImageArrowSecond.setBackgroundResource(R.drawable.ic_popup_close);
                    }

                    // Forces this subcategory open. Because it also sets isSecondViewClick, every
                    // subcategory built after it in this pass starts open.
                    if (mainList.get(i).getmSubCategoryList().get(j).getpSubIsOpen()) {
                        isSecondViewClick = true;
                        mImageArrowSecond.setBackgroundResource(R.drawable.ic_popup_close);
                        mLinearScrollThird.setVisibility(View.VISIBLE);
                    }

                    // A saved category matching any of this subcategory's item names opens the
                    // item section.
                    for (AddCategoryItems.SubCategory.ItemList subCatName : mainList.get(i).getmSubCategoryList().get(j).getmItemListArray()) {

                        for (int k = 0; k < AuctionCats.size(); k++) {
                            if (AuctionCats.get(k).Name.equals(subCatName.getItemName())) {
                                mImageArrowSecond.setBackgroundResource(R.drawable.ic_popup_close);
                                mLinearScrollThird.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    mLinearSecondArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same toggle as the top-level arrow, applied to the item section
                            // under this subcategory.
                            if (mLinearScrollThird.getVisibility() == View.GONE) {
                                isSecondViewClick = true;
                                mImageArrowSecond.setBackgroundResource(R.drawable.ic_popup_close);
                                mLinearScrollThird.setVisibility(View.VISIBLE);
                                mLinearScrollThird.startAnimation(sllidedown);
                            } else {
                                isSecondViewClick = false;
                                mImageArrowSecond.setBackgroundResource(R.drawable.ic_popup_open);
                                if (viewForGone != null && viewForGone != mLinearScrollThird)
                                    viewForGone.setVisibility(View.GONE);
                                viewForGone = mLinearScrollThird;
                                mLinearScrollThird.startAnimation(slideup);
                            }
                        }
                    });

                    String catName = mainList.get(i).getmSubCategoryList().get(j).getpSubCatName();
                    final int catId = mainList.get(i).getmSubCategoryList().get(j).getpSubCatId();
                    mSubItemNameText.setText(catName);
                    // Pre-checks the subcategory by name match and records the Id of the matched
                    // AuctionCats record. setChecked does not fire the click listener attached
                    // below.
                    for (int ji = 0; ji < AuctionCats.size(); ji++) {
                        if (AuctionCats.get(ji).Name.equals(catName)) {
                            mSubItemName.setChecked(true);
                            checkedIds.add(Integer.toString(AuctionCats.get(ji).Id));
                        }
                    }

                    // Copies of the loop indexes, because the click listener can only capture
                    // effectively final locals.
                    final int finalI = i;
                    final int finalJ = j;
                    // Toggling a subcategory rebuilds its item rows with the same checked state
                    mSubItemName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A CheckBox toggles itself before its click listener runs, so this is
                            // already the new state.
                            boolean subChecked = mSubItemName.isChecked();

                            if (subChecked)
                                checkedIds.add(Integer.toString(catId));
                            else {
                                while (checkedIds.remove(Integer.toString(catId))) ;
                            }

                            // The item rows are rebuilt from scratch. With no items, the old rows
                            // stay and nothing is added.
                            if (mainList.get(finalI).getmSubCategoryList().get(finalJ).getmItemListArray().size() > 0) {
                                mLinearScrollThird.removeAllViews();
                            }

                            for (int k = 0; k < mainList.get(finalI).getmSubCategoryList().get(finalJ).getmItemListArray().size(); k++) {

                                mImageArrowSecond.setVisibility(View.VISIBLE);

                                LayoutInflater inflater3 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View mLinearView3 = inflater3.inflate(R.layout.row_third, null);
                                mItemName = (CheckBox) mLinearView3.findViewById(R.id.chbox_lvl3category);
                                String itemName = mainList.get(finalI).getmSubCategoryList().get(finalJ).getmItemListArray().get(k).getItemName();
                                final int itemId = mainList.get(finalI).getmSubCategoryList().get(finalJ).getmItemListArray().get(k).getItemId();

                                mItemName.setText(itemName);
                                // Every rebuilt item takes the subcategory's new state. The
                                // checked-change listener is attached afterwards, so this call
                                // does not trigger it, and checkedIds is updated explicitly just
                                // below.
                                mItemName.setChecked(subChecked);

                                if (mItemName.isChecked())
                                    checkedIds.add(Integer.toString(itemId));
                                else {
                                    while (checkedIds.remove(Integer.toString(itemId))) ;
                                }

                                mItemName.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        // Unchecking an item also unticks its subcategory and
                                        // removes one copy of its id. For example, checking
                                        // subcategory 5 with items 8 and 9 adds "5", "8" and "9";
                                        // unchecking 9 then leaves "8". setChecked does not fire
                                        // the subcategory's click listener, so the item rows are
                                        // not rebuilt.
                                        if (b)
                                            checkedIds.add(Integer.toString(itemId));
                                        else {
                                            while (checkedIds.remove(Integer.toString(itemId))) ;
                                            if (mSubItemName.isChecked()) {
                                                mSubItemName.setChecked(false);
                                                checkedIds.remove(Integer.toString(catId));
                                            }
                                        }
                                    }
                                });
                                mLinearScrollThird.addView(mLinearView3);
                            }
                        }
                    });

                    // Builds the starting item rows, in the same way as the rebuild above but
                    // pre-checked by name instead of following the subcategory.
                    for (int k = 0; k < mainList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++) {

                        mImageArrowSecond.setVisibility(View.VISIBLE);

                        LayoutInflater inflater3 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View mLinearView3 = inflater3.inflate(R.layout.row_third, null);
                        mItemName = (CheckBox) mLinearView3.findViewById(R.id.chbox_lvl3category);
                        String itemName = mainList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getItemName();
                        final int itemId = mainList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getItemId();

                        mItemName.setText(itemName);

                        for (int ki = 0; ki < AuctionCats.size(); ki++) {
                            if (AuctionCats.get(ki).Name.equals(itemName)) {
                                // Checked before the listener is attached, so the id is added only
                                // here and the listener does not add it a second time.
                                mItemName.setChecked(true);
                                checkedIds.add(Integer.toString(AuctionCats.get(ki).Id));
                            }
                        }

                        // Same rule as the rebuilt rows: unchecking any item also unticks the
                        // subcategory and drops its id.
                        mItemName.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b)
                                    checkedIds.add(Integer.toString(itemId));
                                else {
                                    while (checkedIds.remove(Integer.toString(itemId))) ;
                                    if (mSubItemName.isChecked()) {
                                        mSubItemName.setChecked(false);
                                        checkedIds.remove(Integer.toString(catId));
                                    }
                                }
                            }
                        });
                        mLinearScrollThird.addView(mLinearView3);
                    }
                    // The subcategory row, with its item rows already inside, joins the group's
                    // section.
                    mLinearScrollSecond.addView(mLinearView2);

                }
                // The group is added to the screen only after all of its nested rows are built.
                mLinearListView.addView(mLinearView);
            }
            // The tree is complete, so the loading indicator is removed.
            v.findViewById(R.id.progressBarwaiting).setVisibility(View.GONE);
        }
    }

}
