/*
 * Plain holders for a three-level category tree: each top-level entry keeps a list of SubCategory
 * rows, and each of those keeps a list of ItemList rows. The constructors store the lists they are
 * given as they are, so a caller that later changes one of those lists also changes the tree.
 */
package com.caldetro.newTenderPhone.Model;

import java.util.ArrayList;

/**
 * A top-level category of the add-category tree, with its second-level SubCategory rows, each
 * holding its third-level ItemList rows.
 */
public class AddCategoryItems {
    public int Id;
    private String pName;
    private boolean isOpen;
    private ArrayList<SubCategory> mSubCategoryList;

    public AddCategoryItems(int id, String name, boolean isOpen, ArrayList<SubCategory> subCategoryList) {
        this.Id = id;
        this.pName = name;
        this.isOpen = isOpen;
        // Stored by reference, so adding to or removing from this list after construction is seen
        // through getmSubCategoryList.
        this.mSubCategoryList = subCategoryList;
    }

    public String getpName() {
        return pName;
    }

    public ArrayList<SubCategory> getmSubCategoryList() {
        return mSubCategoryList;
    }

    public static class SubCategory {
        private String pSubCatName;
        private int pSubCatId;
        private boolean pSubIsOpen;
        private ArrayList<ItemList> mItemListArray;

        public SubCategory(String name, int id, boolean isOpen, ArrayList<ItemList> itemList) {
            this.pSubCatName = name;
            this.pSubCatId = id;
            this.pSubIsOpen = isOpen;
            // Kept by reference like the top-level list, so the caller's list and this row share
            // the same items.
            this.mItemListArray = itemList;
        }

        public String getpSubCatName() {
            return pSubCatName;
        }

        public int getpSubCatId() {
            return pSubCatId;
        }

        public boolean getpSubIsOpen() {
            return pSubIsOpen;
        }

        public ArrayList<ItemList> getmItemListArray() {
            return mItemListArray;
        }

        public static class ItemList {
            private String itemName;
            private int itemId;
            private boolean checked;

            /**
             * The checked flag is fixed here; this class offers no way to change it afterwards.
             */
            public ItemList(String name, int id, boolean checked) {
                this.itemName = name;
                this.itemId = id;
                this.checked = checked;
            }

            public String getItemName() {
                return itemName;
            }

            public int getItemId() {
                return itemId;
            }
        }
    }
}
