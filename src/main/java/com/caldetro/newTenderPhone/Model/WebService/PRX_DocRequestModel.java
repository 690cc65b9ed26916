/*
 * Serializable request naming a tender by integer TndrId, plus the requester's full name, company,
 * mobile, telephone and fax strings.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_DocRequestModel implements Serializable {
    public int TndrId;
    public String FullName;
    public String Company;
    public String Mobile;
    public String Tel;
    public String Fax;
}
