/*
 * Serializable contact request: sender name, phone, mobile, email and message text, all held as
 * strings.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_ContactUsRequestModel implements Serializable {
    public String Name;
    public String Phone;
    public String Mobile;
    public String Email;
    public String Message;
}
