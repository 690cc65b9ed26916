/*
 * Pairs an integer RegId with a SyncId string; PRX_UserFilter keeps a list of these.
 */
package com.caldetro.newTenderPhone.Model.WebService;

public class PRX_RegionPair {
    public int RegId;
    public String SyncId;

}
