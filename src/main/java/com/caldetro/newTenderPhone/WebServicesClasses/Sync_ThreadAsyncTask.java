/*
 * Holds the same mode flags and broadcast message as SyncAsyncTask, plus request and response
 * models and a status code. Its execute, doInBackground and onPostExecute methods have empty
 * bodies, so the object only stores what its constructor receives.
 */
package com.caldetro.newTenderPhone.WebServicesClasses;

import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Model.WebService.PRX_SyncRequestModel;
import com.caldetro.newTenderPhone.Model.WebService.PRX_SyncResponseModel;

public class Sync_ThreadAsyncTask {
    DatabaseWorker dbWorker = new DatabaseWorker();
    PRX_SyncRequestModel prx_syncRequestModel;
    PRX_SyncResponseModel prx_syncResponseModel;
    Boolean ActivationMode = false;
    boolean favorited = false;
    boolean UpdateMode = false;
    boolean fromStart = false;
    String broadCastMessage;
    private int mStatusCode = 0;

    /**
     * Takes the SyncAsyncTask arguments in the same order, without a Context.
     */
    public Sync_ThreadAsyncTask(boolean _fromStart, String _broadCastMessage, boolean _UpdateMode, boolean _ActivationMode, boolean _favorited) {
        ActivationMode = _ActivationMode;
        favorited = _favorited;
        UpdateMode = _UpdateMode;
        broadCastMessage = _broadCastMessage;
        fromStart = _fromStart;
    }

    public void execute() {
    }

    void doInBackground() {
    }

    void onPostExecute() {
    }

}
