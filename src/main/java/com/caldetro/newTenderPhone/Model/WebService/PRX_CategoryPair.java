/*
 * Pairs an integer CatId with a SyncId string; the sync request, sync response and user filter
 * keep lists of these.
 */
package com.caldetro.newTenderPhone.Model.WebService;

//DTO Class
public class PRX_CategoryPair {
    public int CatId;
    public String SyncId;
}
