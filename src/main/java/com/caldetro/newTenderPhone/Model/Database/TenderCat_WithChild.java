package com.caldetro.newTenderPhone.Model.Database;

/**
 * A tender category as a list row, marked when it is shown under its parent.
 */
public class TenderCat_WithChild {
    /**
     * The row is held by reference, so edits to item change that TenderCat.
     */
    public TenderCat item;
    public boolean isChild;
}
