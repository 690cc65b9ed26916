/*
 * Serializable holder wrapping a public RECORDS list of UpdateRegionModel entries.
 */
package com.caldetro.newTenderPhone.Model.UpdateDatabase;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateRegion implements Serializable {
    public ArrayList<UpdateRegionModel> RECORDS;
}
