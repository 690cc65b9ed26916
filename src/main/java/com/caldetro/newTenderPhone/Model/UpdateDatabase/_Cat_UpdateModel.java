package com.caldetro.newTenderPhone.Model.UpdateDatabase;

import java.io.Serializable;

/**
 * One category row as read from TenderCat.json or AuctionCat.json; ParentId and OrderId stay text.
 */
public class _Cat_UpdateModel implements Serializable {
    public int Id;
    public String Name;
    public String ParentId;
    /**
     * OrderId is text, so "10" sorts before "9" unless it is parsed.
     */
    public String OrderId;
}
