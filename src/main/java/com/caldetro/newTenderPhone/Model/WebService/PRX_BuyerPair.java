/*
 * Plain holder pairing a buyer Name with a SyncId string.
 */
package com.caldetro.newTenderPhone.Model.WebService;

public class PRX_BuyerPair {
    public String Name;
    public String SyncId;
}
