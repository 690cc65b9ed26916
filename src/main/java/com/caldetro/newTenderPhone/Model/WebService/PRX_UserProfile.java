/*
 * Serializable user profile of strings: SyncId, first and last name, mobile, company, telephone,
 * email and Deadline.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_UserProfile implements Serializable {
    public String SyncId;
    public String FirstName;
    public String LastName;
    public String Mobile;
    public String Company;
    public String Telephone;
    public String Email;
    public String Deadline;
}
