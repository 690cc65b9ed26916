package com.caldetro.newTenderPhone.Model.Database;

/**
 * The single UserPofile row (Id = 1): activation, contact details, settings and sync state.
 */
public class UserPofile {
    public int Id;
    public String ActivationCode;
    /**
     * ExpireDate and the server dates are text, unlike the int yyyymmdd dates on Tender.
     */
    public String ExpireDate;
    public String FirstName;
    public String LastName;
    public String Email;
    public String Telephone;
    public String Mobile;
    public String Company;
    public String SyncId;
    public String ServerUpdateDate;
    public int NotificationAlert;
    public int UpdatePeriod;
    public int FontType;
    public String ServerSyncDate;
    public String UUID;
}
