package com.caldetro.newTenderPhone.Model.Database;

/**
 * One in-app message (not android.app.Notification). Seen is 1 once read.
 */
public class Notification {
    public int Id;
    public String Title;
    public String Subject;
    public String Message;
    public String Url;
    /**
     * Zero means unread; the message list tests Seen == 0, not Seen != 1.
     */
    public int Seen;
    public String ReceiveDate;
    public String ServerCreatedOn;
    public String SyncId;
    public String SeenDate;
}
