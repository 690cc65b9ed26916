/*
 * Serializable detail record for one tender: string fields for title, reference, buyer, contact
 * details, period, conditions, descriptions and document and image URLs, an integer Type, six
 * date-named fields held as int values rather than strings, and a DocFlg boolean. Nothing is
 * computed here; each field is public and assigned directly by whoever builds or reads the record.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_TenderDetails implements Serializable
{
    public int Id;
    public String Title;
    public String Reference;
    public String Buyer;
    public String Description;
    public String Address;
    public String TelNum;
    public String FaxNum;
    public String Email;
    public String WebSite;
    public String TndrNum;
    public String Period;
    public String Condition;
    public String Comment;
    public String ReceiveDesc;
    public String OpenDesc;
    public String DocUrl;
    public String ImageUrl;
    public int Type;
    public int PublishDate;
    public int InsertDate;
    public int Deadline;
    public int ReceiveDate;
    public int ProposalDate;
    public int OpenDate;
    public String SendDesc;
    public boolean DocFlg;
}
