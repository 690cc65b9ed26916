/*
 * Turns the last stored HTTP status code into follow-up actions. All the work runs in the
 * constructor, so constructing an instance is the call, and it must come after
 * TenderPhoneApplication.HttpResultStatusCode has been written, as SyncAsyncTask's error listener
 * does. Codes 0, 400, 404 and 500 only broadcast the caller's message, and 426 first shows an
 * upgrade toast. 430 and 431 set the active flag and start a fresh SyncAsyncTask that carries the
 * message on. Any other code toasts a failure and also broadcasts End_Thread.
 */
package com.caldetro.newTenderPhone.WebServicesClasses;

import android.content.Context;
import android.content.Intent;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.R;

import ir.elrora.BaseModule.helper.ToastHelper;

public class HttpResultStatusCode_Checker {
    Context context;

    public HttpResultStatusCode_Checker(Context _context, String broadCastMessage) {
        context = _context;
        try {
            switch (TenderPhoneApplication.HttpResultStatusCode) {
                case 0: {
                    // no response received
                    context.sendBroadcast(new Intent(broadCastMessage));
                    break;
                }
                case 400: {
                    context.sendBroadcast(new Intent(broadCastMessage));
                    break;
                }
                case 404: {
                    context.sendBroadcast(new Intent(broadCastMessage));
                    break;
                }
                case 500: {
                    context.sendBroadcast(new Intent(broadCastMessage));
                    break;
                }
                case 426: {
                    // client version must be upgraded
                    showMessage(context.getString(R.string.ShouldUpgradeToNewVersion_Text));

                    context.sendBroadcast(new Intent(broadCastMessage));
                    break;
                }
                case 430: {
                    // 430 marks the account active and 431 marks it inactive; both resync with
                    // every mode flag set, and the new SyncAsyncTask sends broadCastMessage later
                    // instead of this code.
                    TenderPhoneApplication.set_isActive(context, true);
                    new SyncAsyncTask(context, true, broadCastMessage, true, true, true).execute();
                    break;
                }
                case 431: {
                    // account marked inactive
                    TenderPhoneApplication.set_isActive(context, false);
                    new SyncAsyncTask(context, true, broadCastMessage, true, true, true).execute();
                    break;
                }
                default: {
                    showMessage(context.getString(R.string.Command_Failure));
                    // STOP SYNC by broadcast message [Thread finish]
                    if (!"End_Thread".equals(broadCastMessage)) {
                        // Skipped when the caller's message is End_Thread itself, so that action
                        // is not broadcast twice.
                        context.sendBroadcast(new Intent("End_Thread"));
                    }

                    context.sendBroadcast(new Intent(broadCastMessage));

                    break;
                }
            }
        } catch (Exception ex) {

        }
    }

    void showMessage(String msg) {
        try {
            ToastHelper.Show(msg, context);
        } catch (Exception ex) {

        }
    }

}
