package com.caldetro.newTenderPhone.HighLevelClasses;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens that hold support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /** Lets subclasses write a bare OnClickListener for View.OnClickListener. */
    public interface OnClickListener extends View.OnClickListener {
    }
}
