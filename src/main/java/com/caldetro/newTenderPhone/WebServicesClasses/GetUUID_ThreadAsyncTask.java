/*
 * Groups a UUID string, a DatabaseWorker and a GetUUID model with execute and doInBackground
 * methods whose bodies are empty.
 */
package com.caldetro.newTenderPhone.WebServicesClasses;

import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Model.WebService.GetUUID;

public class GetUUID_ThreadAsyncTask {
    String UUID;
    DatabaseWorker dbWorker = new DatabaseWorker();
    GetUUID _getuuid;

    public void execute(){
    }

    void doInBackground(){
    }

}
