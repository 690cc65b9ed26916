package com.caldetro.newTenderPhone.Model.Database;

/**
 * One row of a tender list. TndrType: 1 tender, 2 auction, 3 inquiry; dates are Shamsi yyyymmdd;
 * Regions is the comma-joined region names.
 */
public class TenderResultList {
    public int TndrId;
    /**
     * Uses the same type codes as _NewTenders.Type, where 2 is also an auction.
     */
    public int TndrType;
    public String TndrTitle;
    public String Buyer;
    public String Regions;
    public int Deadline;
    public int ReceiveDate;
    public int InsertDate;
    public int Favorited;
    public int SeenGeneral;
    public int SeenDetails;
    public int DocFlg;
    public int DeadlineUndFlg;
}
