/*
 * Serializable holder wrapping a public RECORDS list of _Cat_UpdateModel entries.
 */
package com.caldetro.newTenderPhone.Model.UpdateDatabase;

import java.io.Serializable;
import java.util.ArrayList;

public class Update_Cat_Class implements Serializable {
        public ArrayList<_Cat_UpdateModel> RECORDS;
}
