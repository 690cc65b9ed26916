/*
 * Serializable sync response with SyncDate, profile, settings, filter, tender and auction category
 * pairs, and favorited ids. Only TenderCats and AuctionCats are created by the constructor; every
 * other reference starts null until it is filled in.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;
import java.util.ArrayList;

public class PRX_SyncResponseModel implements Serializable {
    public String SyncDate;
    public PRX_UserProfile Profile;
    public PRX_UserSettings Settings;
    public PRX_UserFilter Filter;
    public ArrayList<PRX_CategoryPair> TenderCats;
    public ArrayList<PRX_CategoryPair> AuctionCats;
    public ArrayList<Integer> FavoritedList;

    public PRX_SyncResponseModel(){
        TenderCats = new ArrayList<>();
        AuctionCats = new ArrayList<>();
    }
}
