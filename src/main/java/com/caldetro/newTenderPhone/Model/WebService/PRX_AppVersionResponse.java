/*
 * Serializable response whose only field is the SourceUrl string.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_AppVersionResponse implements Serializable {
    public String SourceUrl;
}
