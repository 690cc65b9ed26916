/*
 * Serializable user filter: a SyncId, three booleans switching tenders, auctions and inquiries on,
 * and lists of category, buyer and region pairs. The constructor creates all four lists empty, so
 * callers can add to them without a null check, while SyncId stays null and the booleans start
 * false.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;
import java.util.ArrayList;

public class PRX_UserFilter implements Serializable {
    public String SyncId;
    public boolean OnTender;
    public boolean OnAuction;
    public boolean OnInquiry;
    public ArrayList<PRX_CategoryPair> TenderCats;
    public ArrayList<PRX_CategoryPair> AuctionCats;
    public ArrayList<PRX_BuyerPair> Buyers;
    public ArrayList<PRX_RegionPair> Regions;

    public PRX_UserFilter(){
        TenderCats = new ArrayList<>();
        AuctionCats = new ArrayList<>();
        Buyers = new ArrayList<>();
        Regions = new ArrayList<>();
    }

}
