/*
 * Serializable payload with an UpdateDate string, three lists of _NewTenders (new, updated,
 * favorited) and a list of PRX_Notification entries; no list is created here, so each may be null.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUpdate implements Serializable {
    public String UpdateDate;
    public ArrayList<_NewTenders> NewTenders;
    public ArrayList<_NewTenders> UpdatedTenders;
    public ArrayList<_NewTenders> FavoritedTenders;
    public ArrayList<PRX_Notification> Notifications;
}
