package com.caldetro.newTenderPhone.Model.Database;

/**
 * One row of Region (a province).
 */
public class Region {
    public int Id;
    /**
     * FilterRegion.RegId refers to this Id.
     */
    public String Name;
}
