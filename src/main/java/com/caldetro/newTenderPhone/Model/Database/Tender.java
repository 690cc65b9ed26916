package com.caldetro.newTenderPhone.Model.Database;

/**
 * One tender with its details, as the detail screens show it. Dates are Shamsi yyyymmdd; Regions
 * and Categories are the joined names; Image is Base64.
 */
public class Tender {
    public int TndrId;
    public int TndrType;
    public String Regions;
    public String Categories;
    public String TndrTitle;
    public String Description;
    public String TndrNum;
    public String Condition;
    public String Address;
    public String TelNum;
    public String FaxNum;
    public String WebSite;
    public String Email;
    public String Reference;
    public String ReceiveDesc;
    public String SendDesc;
    public String OpenDesc;
    public String Comment;
    public String Period;
    public String Buyer;
    /**
     * Image is Base64 text, not raw bytes, and has to be decoded before display.
     */
    public String Image;
    public String ImageUrl;
    /**
     * Dates are int yyyymmdd, so numeric order matches calendar order, e.g. 14020105 < 14020110.
     */
    public int Deadline;
    public int InsertDate;
    public int ProposalDate;
    public int ReceiveDate;
    public int OpenDate;
    public int PublishDate;
    public int Favorited;
    public int SeenGeneral;
    public int SeenDetails;
    public int DocFlg;
    public int DeadlineUndFlg;
    public String DocUrl;
}
