/*
 * Serializable region record: an integer Id plus OrderId and Name strings.
 */
package com.caldetro.newTenderPhone.Model.UpdateDatabase;

import java.io.Serializable;

public class UpdateRegionModel implements Serializable {
    public int Id;
    public String OrderId;
    public String Name;
}
