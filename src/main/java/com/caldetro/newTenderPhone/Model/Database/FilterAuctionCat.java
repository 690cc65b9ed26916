package com.caldetro.newTenderPhone.Model.Database;

/**
 * An auction category id selected in the filter.
 */
public class FilterAuctionCat {
    /**
     * Holds an AuctionCat.Id, not a TenderCat.Id.
     */
    public int CatId;
    public String SyncId;
}
