/*
 * Serializable result holding a boolean Result and a Deadline string.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class GetActivation implements Serializable {
    public boolean Result;
    public String Deadline;
}
