/*
 * Serializable notification entry: an integer Id plus subject, title, message, URL, SyncId and
 * CreatedOn strings; GetUpdate carries a list of these.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_Notification implements Serializable {
    public int Id;
    public String Subject;
    public String Title;
    public String Message;
    public String Url;
    public String SyncId;
    public String CreatedOn;
}
