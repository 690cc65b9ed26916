package com.caldetro.newTenderPhone.Model.Database;

/**
 * One auction category row. ParentId is text: NULL or "NULL" for a root, else the parent's Id.
 * SyncId is filled only for the user's own categories.
 */
public class AuctionCat {
    /**
     * Children refer to this int Id through the text field ParentId.
     */
    public int Id;
    public String Name;
    public String ParentId;
    public String SyncId;
}
