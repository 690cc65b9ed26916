/*
 * Builds a three-level, checkable tree of tender categories. onCreateView inflates the layout,
 * loads two slide animations and starts CreateTreeViewThread. Its background step reads each level
 * through DatabaseWorker and links them into AddCategoryItems lists, and its UI step inflates
 * nested row views into linear_ListView, then hides the progress bar. The user's stored
 * categories, matched by Name, decide which sections start open and which boxes start checked.
 * checkedIds collects the selection as id strings, and viewForGone is state shared between the
 * collapse clicks and the slide-up listener.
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
import com.caldetro.newTenderPhone.Model.Database.TenderCat;

import ir.elrora.BaseModule.ui.PersianTextView;

import java.util.ArrayList;

/**
 * Most fields stay null until onCreateView and the task fill them; the row listeners read and
 * write them on the main thread.
 */
public class AddCategoryTenderFragment extends Fragment {
    /**
     * Categories the user already has, from getUserTenderCat; compared by Name, not Id, against
     * tree entries.
     */
    ArrayList<TenderCat> tenderCats;
    Context context;
    Activity activity;
    View v;
    Animation slideup;
    Animation sllidedown;
    /**
     * Section to hide when slideup ends, or null when none is pending; one field serves every
     * collapse handler because all of them share one animation object.
     */
    View viewForGone = null;
    /**
     * Count of top-level categories; it sizes subArrayList1 and bounds the first linking loop.
     */
    int lvl1Size;
    int lvl2Size;
    int lvl3Size;
    private LinearLayout mLinearListView;
    /**
     * LVL1 holds rows with no parent, LVL2 rows whose parent is top level, and LVL3 rows whose
     * grandparent is top level.
     */
    ArrayList<TenderCat> tendercatListLVL1;
    ArrayList<TenderCat> tendercatListLVL2;
    ArrayList<TenderCat> tendercatListLVL3;
    int mainListSize;
    private ArrayList<AddCategoryItems> mainList;
    /**
     * subArrayList1[i] is the sub-category list handed to mainList entry i, so adding to it later
     * fills that entry.
     */
    private ArrayList<AddCategoryItems.SubCategory>[] subArrayList1;

    /**
     * Id strings of checked categories. Adds never test for an existing copy, so duplicates can
     * occur, which is why removals loop until remove returns false.
     */
    public ArrayList<String> checkedIds;
    /**
     * Reassigned for every third-level row built; each listener uses the ids it captured, not this
     * field.
     */
    CheckBox mItemName;
    DatabaseWorker dbWorker ;
    /**
     * Set by the most recent expand or collapse click, and read only while rows are being built.
     */
    boolean isFirstViewClick=false;
    boolean isSecondViewClick=false;
    /**
     * Takes no arguments and sets no Bundle.
     */
    public static AddCategoryTenderFragment newInstance() {
        AddCategoryTenderFragment fragment = new AddCategoryTenderFragment();
        return fragment;
    }

    public AddCategoryTenderFragment() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        v = inflater.inflate(R.layout.addcategoryfragment, container,
                false);
        // The application context is used to load animations and look up drawables.
        context = getActivity().getApplicationContext();
        dbWorker = new DatabaseWorker();
        slideup = AnimationUtils.loadAnimation(context,
                R.anim.slide_up);
        // The listener is attached once to the shared slideup animation and fires for whichever
        // section last started it.
        slideup.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // hide the section that was just collapsed
                if (viewForGone != null)
                    viewForGone.setVisibility(View.GONE);
                // Cleared so the next collapse starts with no pending section.
                viewForGone = null;

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // slide_down has no listener; expand handlers make the section visible before starting it.
        sllidedown = AnimationUtils.loadAnimation(context,
                R.anim.slide_down);

        // Loading runs off the main thread; the view is returned at once, and its progress bar
        // stays up until onPostExecute hides it.
        new CreateTreeViewThread().execute();
        return v;
    }

    /**
     * The Integer result is always 0, and onPostExecute does not read it.
     */
    class CreateTreeViewThread extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Void... voids) {
            // Passes an alias and WHERE clause for t1; rows whose ParentId is SQL NULL or the text
            // 'NULL' count as top level.
            tendercatListLVL1 = dbWorker.getTenderCat("AS t1 where t1.ParentId Is Null OR t1.ParentId='NULL'");
            lvl1Size = tendercatListLVL1.size();

            mLinearListView = (LinearLayout) v.findViewById(R.id.linear_ListView);
            mainList = new ArrayList<>();
            // Creating a generic array needs an unchecked conversion, hence the @SuppressWarnings
            // on this method.
            subArrayList1 = new ArrayList[lvl1Size];
            tenderCats = new ArrayList<>();
            tenderCats = dbWorker.getUserTenderCat();

            // Each top-level entry gets an empty sub-category list, which the next pass fills.
            for (int i = 0; i < lvl1Size; i++) {
                TenderCat item = tendercatListLVL1.get(i);
                subArrayList1[i] = new ArrayList<AddCategoryItems.SubCategory>();
                mainList.add(new AddCategoryItems(item.Id, item.Name, false,
                        subArrayList1[i]));
            }

            // t2 is t1's parent, so only rows exactly one level below the top are returned.
            tendercatListLVL2 = dbWorker.getTenderCat("AS t1 INNER JOIN TenderCat AS t2 ON t1.ParentId=t2.Id where t2.ParentId Is NULL OR t2.ParentId='NULL'");
            // Indexed by position in tendercatListLVL2, not by parent, so the level-three pass can
            // find each list by the same index.
            ArrayList<AddCategoryItems.SubCategory.ItemList>[] subArrayListItem1 = new ArrayList[tendercatListLVL2.size()];
            for (int i = 0; i < lvl1Size; i++) {
                for (int j = 0; j < tendercatListLVL2.size(); j++) {
                    // ParentId is text, so the parent's int Id is turned into decimal text first;
                    // for example, parent Id 7 matches ParentId "7".
                    if (tendercatListLVL2.get(j).ParentId.equals(Integer.toString(tendercatListLVL1.get(i).Id))) {
                        subArrayListItem1[j] = new ArrayList<AddCategoryItems.SubCategory.ItemList>();
                        subArrayList1[i].add(new AddCategoryItems.SubCategory(tendercatListLVL2.get(j).Name, tendercatListLVL2.get(j).Id,
                                false, subArrayListItem1[j]));
                    }
                }
            }
            // Two joins reach the grandparent, so only rows whose grandparent is top level are
            // returned.
            tendercatListLVL3 = dbWorker.getTenderCat("AS t1 INNER JOIN TenderCat AS t2 ON t1.ParentId=t2.Id INNER JOIN TenderCat as t3 ON t2.ParentId=t3.Id where t3.ParentId Is NULL OR t3.ParentId='NULL'");
            for (int i = 0; i < tendercatListLVL2.size(); i++) {
                for (int j = 0; j < tendercatListLVL3.size(); j++) {
                    // Index i is the sub-category's position in tendercatListLVL2, matching the
                    // list created for it above.
                    if (tendercatListLVL3.get(j).ParentId.equals(Integer.toString(tendercatListLVL2.get(i).Id))) {
                        subArrayListItem1[i].add(new AddCategoryItems.SubCategory.ItemList(tendercatListLVL3.get(j).Name, tendercatListLVL3.get(j).Id, false));
                    }
                }
            }
            // Created empty here and filled on the main thread as rows are built and boxes change.
            checkedIds = new ArrayList<>();
            return 0;
        }
        @Override
        protected void onPostExecute(Integer integer) {
            // The screen was left while loading: there is nothing to build the rows into.
            if (getActivity() == null)
                return;
            // One row_first view per top-level category, in query order.
            for (int i = 0; i < mainList.size(); i++) {
                final AddCategoryItems catitem = mainList.get(i);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View mLinearView = inflater.inflate(R.layout.row_first, null);
                // The first row hides its tableRow; the rows after it keep theirs.
                if (i == 0) {
                    mLinearView.findViewById(R.id.tableRow).setVisibility(View.GONE);
                }
                TextView mProductName = (TextView) mLinearView.findViewById(R.id.tv_lvl1category);
                RelativeLayout mLinearFirstArrow = (RelativeLayout) mLinearView.findViewById(R.id.linearFirst);
                ImageView mImageArrowFirst = (ImageView) mLinearView.findViewById(R.id.imageFirstArrow);
                final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView.findViewById(R.id.linear_scroll);
                ImageView imageView1 = (ImageView) mLinearView.findViewById(R.id.imageView1);

                // Looks up a drawable named "cat" plus the Id, so Id 12 gives cat12; getIdentifier
                // returns 0 when no such resource exists, and the layout's image is kept.
                int imgSrcId = context.getResources().getIdentifier("cat"+catitem.Id, "drawable", context.getPackageName());
                if (imgSrcId > 0) {
                    imageView1.setImageResource(imgSrcId);
                }
                // isFirstViewClick is false when the tree is first built, so sections start
                // collapsed unless the matching below opens them.
                if (!isFirstViewClick) {
                    mLinearScrollSecond.setVisibility(View.GONE);
                    mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_open);
                } else {
                    mLinearScrollSecond.setVisibility(View.VISIBLE);
                    mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_close);
                }
                // expand the first level if the user already has any of its subcategories
                for(AddCategoryItems.SubCategory subCatName:mainList.get(i).getmSubCategoryList() ){
                    for(int j=0;j<tenderCats.size();j++){
                        if(tenderCats.get(j).Name.equals(subCatName.getpSubCatName())){
                            mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_close);
                            mLinearScrollSecond.setVisibility(View.VISIBLE);
                        }
                    }
                    // This runs once per sub-category of the outer loop; the outcome is the same
                    // each time, opening the section if any level-three name is stored.
                    for(int j=0;j<mainList.get(i).getmSubCategoryList().size();j++){
                        for (AddCategoryItems.SubCategory.ItemList subSubCatName:mainList.get(i).getmSubCategoryList().get(j).getmItemListArray()) {
                            for(int k=0;k<tenderCats.size();k++){
                                if(tenderCats.get(k).Name.equals(subSubCatName.getItemName())){
                                    mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_close);
                                    mLinearScrollSecond.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                // The click chooses expand or collapse from the section's current visibility, not
                // from the flag.
                mLinearFirstArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mLinearScrollSecond.getVisibility() == View.GONE) {
                            isFirstViewClick=true;
                            mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_close);
                            mLinearScrollSecond.setVisibility(View.VISIBLE);
                            // Visible is set before the slide-down starts, so the animation is
                            // drawn.
                            mLinearScrollSecond.startAnimation(sllidedown);

                        } else {
                            isFirstViewClick=false;
                            mImageArrowFirst.setBackgroundResource(R.drawable.ic_popup_open);
                            // The slide-up listener hides whatever viewForGone points to when the
                            // animation ends. It must be set before startAnimation; a section
                            // still sliding up is hidden at once, as the animation moves on.
                            if (viewForGone != null && viewForGone != mLinearScrollSecond)
                                viewForGone.setVisibility(View.GONE);
                            viewForGone = mLinearScrollSecond;
                            mLinearScrollSecond
                                    .startAnimation(slideup);
                        }

                    }
                });
                String name = mainList.get(i).getpName();
                mProductName.setText(name);
                // One row_second view per sub-category, added under this top-level row.
                for (int j = 0; j < mainList.get(i).getmSubCategoryList()
                        .size(); j++) {
                    LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View mLinearView2 = inflater2.inflate(R.layout.row_second,	null);
                    PersianTextView mSubItemNameText = (PersianTextView) mLinearView2.findViewById(R.id.tv_lvl2category);
                    final CheckBox mSubItemName = (CheckBox) mLinearView2.findViewById(R.id.chbox_lvl2category);
                    RelativeLayout mLinearSecondArrow = (RelativeLayout) mLinearView2.findViewById(R.id.linearSecond);
                    final ImageView mImageArrowSecond=(ImageView)mLinearView2.findViewById(R.id.imageSecondArrow);
                    // The arrow stays invisible unless the sub-category has items; the item loops
                    // below show it.
                    mImageArrowSecond.setVisibility(View.INVISIBLE);

                    final LinearLayout mLinearScrollThird = (LinearLayout) mLinearView2.findViewById(R.id.linear_scroll_third);
                    if (!isSecondViewClick) {
                        mLinearScrollThird.setVisibility(View.GONE);
                        mImageArrowSecond
                                .setBackgroundResource(R.drawable.ic_popup_open);
                    } else {
                        mLinearScrollThird.setVisibility(View.VISIBLE);
                        mImageArrowSecond
                                .setBackgroundResource(R.drawable.ic_popup_close);
                    }
                    // Once any sub-category reports open, isSecondViewClick stays true, so every
                    // third-level section built after it starts open too.
                    if (mainList.get(i).getmSubCategoryList().get(j).getpSubIsOpen()) {
                        isSecondViewClick=true;
                        mImageArrowSecond
                                .setBackgroundResource(R.drawable.ic_popup_close);
                        mLinearScrollThird.setVisibility(View.VISIBLE);
                    }
                    // Opens the third-level section if the user already has any of its items,
                    // matched by name.
                    for (AddCategoryItems.SubCategory.ItemList subCatName:mainList.get(i).getmSubCategoryList().get(j).getmItemListArray()){
                        for(int k=0;k<tenderCats.size();k++){
                            if(tenderCats.get(k).Name.equals(subCatName.getItemName())){
                                mImageArrowSecond.setBackgroundResource(R.drawable.ic_popup_close);
                                mLinearScrollThird.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    mLinearSecondArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // As with the first level, the toggle reads visibility, and collapse
                            // goes through viewForGone and slideup.
                            if (mLinearScrollThird.getVisibility() == View.GONE) {
                                isSecondViewClick=true;
                                mImageArrowSecond.setBackgroundResource(R.drawable.ic_popup_close);
                                mLinearScrollThird.setVisibility(View.VISIBLE);
                                mLinearScrollThird.startAnimation(sllidedown);

                            } else {
                                isSecondViewClick=false;
                                mImageArrowSecond
                                        .setBackgroundResource(R.drawable.ic_popup_open);
                                if (viewForGone != null && viewForGone != mLinearScrollThird)
                                    viewForGone.setVisibility(View.GONE);
                                viewForGone = mLinearScrollThird;
                                mLinearScrollThird
                                        .startAnimation(slideup);

                            }
                        }

                    });

                    // The name and Id are captured as finals for the listeners below.
                    final String catName = mainList.get(i).getmSubCategoryList().get(j).getpSubCatName();
                    final int catId = mainList.get(i).getmSubCategoryList().get(j).getpSubCatId();
                    mSubItemNameText.setText(catName);
                    // A sub-category is pre-checked when the user already has a category with the
                    // same name, and that stored Id is added to checkedIds.
                    for(int ji=0;ji<tenderCats.size();ji++){
                        if(tenderCats.get(ji).Name.equals(catName)){
                            mSubItemName.setChecked(true);
                            checkedIds.add(Integer.toString(tenderCats.get(ji).Id));
                        }
                    }
                    // Copies of the loop indexes, since the anonymous listener can only capture
                    // final values.
                    final int finalI = i;
                    final int finalJ = j;
                    // toggling a second-level category rebuilds its items with the same checked state
                    mSubItemName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isChecked already reflects the click, so true means the box was just
                            // checked and catId is added.
                            boolean subChecked = mSubItemName.isChecked();
                            if(subChecked) checkedIds.add(Integer.toString(catId));
                            else while(checkedIds.remove(Integer.toString(catId)));

                            // Existing items are cleared only when there are items to rebuild.
                            if (mainList.get(finalI).getmSubCategoryList().get(finalJ)
                                    .getmItemListArray().size() > 0) {
                                mLinearScrollThird.removeAllViews();
                            }

                            // The rebuild discards each item's own state; for example, unchecking
                            // the parent leaves every item unchecked and all their ids removed.
                            for (int k = 0; k < mainList.get(finalI)
                                    .getmSubCategoryList().get(finalJ).getmItemListArray().size(); k++) {
                                mImageArrowSecond
                                        .setVisibility(View.VISIBLE);
                                // getActivity is read at click time, while the fragment is
                                // attached.
                                LayoutInflater inflater3 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View mLinearView3 = inflater3.inflate(R.layout.row_third, null);
                                mItemName = (CheckBox) mLinearView3.findViewById(R.id.chbox_lvl3category);
                                final String itemName = mainList.get(finalI)
                                        .getmSubCategoryList().get(finalJ).getmItemListArray().get(k).getItemName();
                                final int itemId = mainList.get(finalI)
                                        .getmSubCategoryList().get(finalJ).getmItemListArray().get(k).getItemId();
                                mItemName.setText(itemName);
                                // Every rebuilt item takes the parent's new state. Its id is added
                                // to or removed from checkedIds directly, because the listener is
                                // attached only after setChecked.
                                mItemName.setChecked(subChecked);
                                if(mItemName.isChecked()) checkedIds.add(Integer.toString(itemId));
                                else while(checkedIds.remove(Integer.toString(itemId)));
                                // Unchecking an item also unchecks its parent. setChecked does not
                                // fire the parent's OnClickListener, so the items are not rebuilt.
                                mItemName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        if (b) checkedIds.add(Integer.toString(itemId));
                                        else {
                                            while (checkedIds.remove(Integer.toString(itemId)));
                                            if(mSubItemName.isChecked()) {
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

                    // Initial build of the items: each one starts checked when a stored category
                    // has the same name, and that stored Id is added.
                    for (int k = 0; k < mainList.get(i)
                            .getmSubCategoryList().get(j).getmItemListArray().size(); k++) {
                        mImageArrowSecond
                                .setVisibility(View.VISIBLE);
                        LayoutInflater inflater3 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View mLinearView3 = inflater3.inflate(R.layout.row_third, null);
                        mItemName = (CheckBox) mLinearView3.findViewById(R.id.chbox_lvl3category);
                        final String itemName = mainList.get(i)
                                .getmSubCategoryList().get(j).getmItemListArray().get(k).getItemName();
                        final int itemId = mainList.get(i)
                                .getmSubCategoryList().get(j).getmItemListArray().get(k).getItemId();
                        mItemName.setText(itemName);
                        for(int ki=0;ki<tenderCats.size();ki++){
                            if(tenderCats.get(ki).Name.equals(itemName)) {
                                mItemName.setChecked(true);
                                checkedIds.add(Integer.toString(tenderCats.get(ki).Id));
                            }

                        }
                        // Attached after the pre-check, so setChecked(true) above does not add
                        // itemId a second time through this listener.
                        mItemName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) checkedIds.add(Integer.toString(itemId));
                                else {
                                    while (checkedIds.remove(Integer.toString(itemId)));
                                    if(mSubItemName.isChecked()) {
                                        mSubItemName.setChecked(false);
                                        checkedIds.remove(Integer.toString(catId));
                                    }
                                }
                            }
                        });
                        mLinearScrollThird.addView(mLinearView3);
                    }
                    // Added once its items are built; the second-level row goes into the top-level
                    // row's scroll container.
                    mLinearScrollSecond.addView(mLinearView2);
                }
                // Each finished top-level row joins the list in order.
                mLinearListView.addView(mLinearView);
            }
            // Hidden only after every row has been built.
            v.findViewById(R.id.progressBarwaiting).setVisibility(View.GONE);
        }
    }
}
