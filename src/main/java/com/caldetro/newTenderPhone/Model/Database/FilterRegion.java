package com.caldetro.newTenderPhone.Model.Database;

/**
 * A region id selected in the filter.
 */
public class FilterRegion {
    /**
     * Holds a Region.Id, one row for each selected region.
     */
    public int RegId;
    public String SyncId;
}
