/*
 * Serializable response whose only field is the boolean Result.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_ContactUsResponseModel implements Serializable {
    public boolean Result;
}
