/*
 * Declares a ThreadAsyncTask with Void input and progress and an Integer result, and adds no
 * members.
 */
package com.caldetro.newTenderPhone.WebServicesClasses;

import com.caldetro.newTenderPhone.HighLevelClasses.ThreadAsyncTask;

public class Upgrade_ThreadAsyncTask extends ThreadAsyncTask<Void, Void, Integer> {

}
