package com.caldetro.newTenderPhone.Model.Database;

/**
 * The single Filter row; each On* flag is non-zero when that kind is shown.
 */
public class Filter {
    public int Id;
    /**
     * These are int flags: test them against zero, not against 1.
     */
    public int OnTender;
    public int OnAuction;
    public int OnInquiry;
    public String SyncId;
}
