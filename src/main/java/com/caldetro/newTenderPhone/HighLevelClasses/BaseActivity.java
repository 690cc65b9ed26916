package com.caldetro.newTenderPhone.HighLevelClasses;

import android.app.Activity;

/**
 * Base of the app's plain screens.
 */
public class BaseActivity extends Activity {
}
