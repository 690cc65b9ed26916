package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

/**
 * A tender summary in the update reply. Dates are Shamsi yyyymmdd; Type 2 is an auction, whose
 * Categories are auction categories.
 */
public class _NewTenders implements Serializable {
    public int Id;
    public int Type;
    public String Title;
    public String Buyer;
    public int InsertDate;
    public int PublishDate;
    public int Deadline;
    /**
     * These are boolean here but int in Tender and TenderResultList, so they need converting when
     * stored.
     */
    public boolean DocFlg;
    public boolean DeadlineUndFlg;
    public int[] Regions;
    public int[] Categories;
}
