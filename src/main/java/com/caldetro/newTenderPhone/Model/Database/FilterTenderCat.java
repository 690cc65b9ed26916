package com.caldetro.newTenderPhone.Model.Database;

/**
 * A tender category id selected in the filter.
 */
public class FilterTenderCat {
    /**
     * Holds a TenderCat.Id; auction categories go in FilterAuctionCat.
     */
    public int CatId;
    public String SyncId;
}
