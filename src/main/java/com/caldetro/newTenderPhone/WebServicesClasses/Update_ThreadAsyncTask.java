/*
 * Holds the parameters of an update round without an Android context. The constructor records the
 * flags and the broadcast action. It reads the largest stored tender id into biggestTender unless
 * the caller or the global Signal_UpdateFromStart asks for a from-start round. execute,
 * doInBackground and onPostExecute have empty bodies.
 */
package com.caldetro.newTenderPhone.WebServicesClasses;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Model.WebService.GetUpdate;

public class Update_ThreadAsyncTask {


    DatabaseWorker dbWorker = new DatabaseWorker();
    boolean favorited = true, sync = false;
    int biggestTender = 0;
    boolean fromStart = false;
    GetUpdate _getupdate;
    String broadCastMessage;

    public Update_ThreadAsyncTask(boolean _fromStart, final String _broadCastMessage, boolean _favorited, boolean _sync) {

        this.favorited = _favorited;
        this.sync = _sync;
        this.broadCastMessage = _broadCastMessage;
        this.fromStart = _fromStart;
        if (!fromStart && !TenderPhoneApplication.Signal_UpdateFromStart)
            biggestTender = dbWorker.getMaxTenderId();
    }


    public void execute() {

    }

    void doInBackground() {

    }

    void onPostExecute() {

    }
}
