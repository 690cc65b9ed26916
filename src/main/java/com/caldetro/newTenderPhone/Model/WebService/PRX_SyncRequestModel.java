/*
 * Serializable sync request gathering tender and auction category pairs, the user filter and
 * settings, a lastSync string, and seen and favorited id lists. The constructor creates only the
 * two category lists, so Filter, Settings, SeenList and FavoritedList stay null until a caller
 * sets them.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;
import java.util.ArrayList;

public class PRX_SyncRequestModel implements Serializable {
    public ArrayList<PRX_CategoryPair> TenderCats;
    public ArrayList<PRX_CategoryPair> AuctionCats;
    public PRX_UserFilter Filter;
    public PRX_UserSettings Settings;
    public String lastSync;
    public ArrayList<Integer> SeenList;
    public ArrayList<Integer> FavoritedList;

    public PRX_SyncRequestModel(){
       TenderCats = new ArrayList<>();
       AuctionCats = new ArrayList<>();
    }
}
