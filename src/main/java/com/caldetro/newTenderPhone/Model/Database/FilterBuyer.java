package com.caldetro.newTenderPhone.Model.Database;

/**
 * A buyer name selected in the filter.
 */
public class FilterBuyer {
    public int Id;
    /**
     * Buyers are matched by name text, not by an id.
     */
    public String BuyerName;
    public String SyncId;
}
