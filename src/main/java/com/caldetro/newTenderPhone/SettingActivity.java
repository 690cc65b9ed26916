/*
 * A settings screen that loads the user profile and reflects its font type, notification flag and
 * update period in the widgets. Each change is written back to the profile row with Id 1 and also
 * pushed to application-level settings through TenderPhoneApplication (theme, a user-setting flag,
 * service time). showScheduleOption expands or collapses the list of period options; the toggle,
 * the schedule row and each period option call it. The database size label is filled by
 * getDataBaseSize, and after a confirmed clear ShrinkDBAsyncTask runs in the background and
 * refreshes that label. Both the header back icon and the system back key leave through
 * GotoAnotherActivity to MainActivity.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.ToggleButton;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.ConstHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.UserPofile;

import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.PersianTextView;
import ir.elrora.BaseModule.ui.spotdialog.SpotsDialog;

import java.io.File;

public class SettingActivity extends BaseActivity {

    //Globals
    Context context = this;

    //UI Components
    TenderPhoneApplication globalVariable;
    /**
     * The four tv_setting_every_* labels are the period options; their visibility also records
     * whether the option list is open. tv_setting_service_final shows the label of the chosen
     * period.
     */
    PersianTextView tv_set_minusDefault_theme,tv_set_Default_theme,tv_set_plusDefault_theme,tv_profileid,tv_uuid,tv_version
    ,tv_setting_every_1h,tv_setting_every_2h,tv_setting_every_1inday,tv_setting_every_2inday,tv_setting_service_final;
    /**
     * Used as a one-of-three group: every font handler sets exactly one of them checked and the
     * other two unchecked, matching FontType values 1, 2 and 3.
     */
    CheckBox chbox_tick1,chbox_tick2,chbox_tick3;
    ToggleButton togglebutton_schedule;
    TableRow tbrow_schedule;
    ImageView ic_popup_schedule;
    PersianTextView tv_database_size,tv_cleardb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored theme must be applied before setContentView so the inflated layout uses it. A
        // theme chosen on this screen is stored through setThemeX and only shows once an activity
        // is created again.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.setting);

        //UI
        ImageView ic_header_back = (ImageView) this.findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainActivity.class);
                GotoAnotherActivity(intent);
            }
        });
        PersianTextView title = (PersianTextView) this.findViewById(R.id.title);
        title.setText(this.getString(R.string.setting_title));
        globalVariable = (TenderPhoneApplication) getApplicationContext();

        //Main
        final DatabaseWorker dbWorker = new DatabaseWorker();
        tv_profileid = (PersianTextView) findViewById(R.id.tv_profileid);
        tv_uuid= (PersianTextView) findViewById(R.id.tv_uuid);

        tv_version = (PersianTextView) findViewById(R.id.tv_version);
        chbox_tick1 = (CheckBox) findViewById(R.id.chbox_tick1);
        chbox_tick2 = (CheckBox) findViewById(R.id.chbox_tick2);
        chbox_tick3 = (CheckBox) findViewById(R.id.chbox_tick3);
        togglebutton_schedule = (ToggleButton) findViewById(R.id.togglebutton_schedule);
        tbrow_schedule = (TableRow) findViewById(R.id.tbrow_schedule);
        ic_popup_schedule = (ImageView) findViewById(R.id.ic_popup_schedule);
        tv_setting_service_final = (PersianTextView) findViewById(R.id.tv_setting_service_final);
        // Starts in the highlight colour, which the code uses to mark notifications as off; the
        // block below switches it when the stored flag is on.
        tv_setting_service_final.setTextColor(getResources().getColor(R.color.text_highlight));
        UserPofile userPofile = dbWorker.getUserProfile();
        // When the profile has no UUID, the label keeps whatever text the layout gives it.
        if (userPofile.UUID != null && !userPofile.UUID.isEmpty())
            tv_uuid.setText("" + userPofile.UUID);
        // Any failure to read the package version is swallowed, leaving tv_version with its layout
        // text.
        try {
            tv_version.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e) {}
        catch (Exception ex)
        {}
        // FontType values outside 1 to 3 leave all three boxes unchecked.
        switch (userPofile.FontType)
        {
            case 1:chbox_tick1.setChecked(true);break;
            case 2:chbox_tick2.setChecked(true);break;
            case 3:chbox_tick3.setChecked(true);break;
        }
        // Any positive NotificationAlert counts as on, while the handlers below only ever store 1
        // or 0.
        if (userPofile.NotificationAlert>0)
        {
            // Called before the change listener is attached, so restoring the saved state does not
            // trigger a database write.
            togglebutton_schedule.setChecked(true);
            tv_setting_service_final.setTextColor(getResources().getColor(R.color.setting_titles_text));
            ic_popup_schedule.setImageResource(R.drawable.ic_popup_open);
        }
        else
        {
            ic_popup_schedule.setImageResource(R.drawable.ic_popup_open_off);
        }
        //Click Actions
        togglebutton_schedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TenderPhoneApplication.setUserSetting(context,true);
                // tv_setting_every_1h is only assigned further down in onCreate. This works
                // because the listener runs only on later user changes. Turning notifications off
                // while the option list is open collapses it first.
                if (tv_setting_every_1h.getVisibility()==View.VISIBLE && !isChecked)
                {
                    showScheduleOption(false);
                }
                if (isChecked)
                {
                    ic_popup_schedule.setImageResource(R.drawable.ic_popup_open);
                    tv_setting_service_final.setTextColor(getResources().getColor(R.color.setting_titles_text));
                    ContentValues updateCon = new ContentValues();
                    updateCon.put("NotificationAlert", 1);
                    // Updates only the row with Id 1, the same row every handler on this screen
                    // writes.
                    dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                }
                else
                {
                    ic_popup_schedule.setImageResource(R.drawable.ic_popup_open_off);
                    tv_setting_service_final.setTextColor(getResources().getColor(R.color.text_highlight));
                    ContentValues updateCon = new ContentValues();
                    updateCon.put("NotificationAlert", 0);
                    dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                }
            }
        });
        tv_setting_every_1h = (PersianTextView) findViewById(R.id.tv_setting_every_1h);
        tv_setting_every_1h.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Each period option writes the notification flag together with the period, so
                    // picking a period also turns notifications on in the profile. It then shows
                    // the chosen label, collapses the list and passes the same value to
                    // setServiceTime.
                    ContentValues updateCon = new ContentValues();
                    updateCon.put("NotificationAlert", 1);
                    updateCon.put("UpdatePeriod", 60);
                    dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                    tv_setting_service_final.setText(tv_setting_every_1h.getText().toString());
                    showScheduleOption(false);
                TenderPhoneApplication.setUserSetting(context,true);
                TenderPhoneApplication.setServiceTime(context,60);
            }
        });
        tv_setting_every_2h = (PersianTextView) findViewById(R.id.tv_setting_every_2h);
        tv_setting_every_2h.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues updateCon = new ContentValues();
                updateCon.put("NotificationAlert", 1);
                updateCon.put("UpdatePeriod", 120);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                tv_setting_service_final.setText(tv_setting_every_2h.getText().toString());
                showScheduleOption(false);
                TenderPhoneApplication.setUserSetting(context,true);
                TenderPhoneApplication.setServiceTime(context,120);
            }
        });
        tv_setting_every_2inday = (PersianTextView) findViewById(R.id.tv_setting_every_2inday);
        tv_setting_every_2inday.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues updateCon = new ContentValues();
                updateCon.put("NotificationAlert", 1);
                updateCon.put("UpdatePeriod", 720);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                tv_setting_service_final.setText(tv_setting_every_2inday.getText().toString());
                showScheduleOption(false);
                TenderPhoneApplication.setUserSetting(context,true);
                TenderPhoneApplication.setServiceTime(context,720);
            }
        });
        tv_setting_every_1inday = (PersianTextView) findViewById(R.id.tv_setting_every_1inday);
        tv_setting_every_1inday.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues updateCon = new ContentValues();
                updateCon.put("NotificationAlert", 1);
                updateCon.put("UpdatePeriod", 1440);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                tv_setting_service_final.setText(tv_setting_every_1inday.getText().toString());
                showScheduleOption(false);
                TenderPhoneApplication.setUserSetting(context,true);
                TenderPhoneApplication.setServiceTime(context,1440);
            }
        });
        // Maps the stored period back to the label of the option that stores it: 60, 120, 720 and
        // 1440 match the handlers above. Any other value leaves the label with its layout text.
        // This has to run after the four option labels are looked up.
        switch (userPofile.UpdatePeriod)
        {
            case 60:tv_setting_service_final.setText(tv_setting_every_1h.getText().toString());break;
            case 120:tv_setting_service_final.setText(tv_setting_every_2h.getText().toString());break;
            case 720:tv_setting_service_final.setText(tv_setting_every_2inday.getText().toString());break;
            case 1440:tv_setting_service_final.setText(tv_setting_every_1inday.getText().toString());break;
        }
        tbrow_schedule.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenderPhoneApplication.setUserSetting(context,true);
               // The list only opens while the toggle is checked. The visibility of
               // tv_setting_every_1h decides whether this click opens or closes it.
               if (togglebutton_schedule.isChecked())
               {
                   if (tv_setting_every_1h.getVisibility()==View.GONE)
                       showScheduleOption(true);
                   else
                       showScheduleOption(false);
               }
            }
        });
        tv_set_minusDefault_theme = (PersianTextView) findViewById(R.id.tv_set_minusDefault_theme);
        tv_set_minusDefault_theme.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each font handler stores the style, writes the FontType code (1, 2 or 3 for the
                // minus, default and plus styles) to the profile, sets the user-setting flag, and
                // ticks only the matching box.
                TenderPhoneApplication.setThemeX(context,R.style.Theme_minusDefault);
                ContentValues updateCon = new ContentValues();
                updateCon.put("FontType", 1);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                TenderPhoneApplication.setUserSetting(context,true);
                chbox_tick1.setChecked(true);
                chbox_tick2.setChecked(false);
                chbox_tick3.setChecked(false);
            }
        });
        chbox_tick1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a CheckBox toggles it first, so clicking an already-ticked box would
                // untick it. Re-checking it here keeps exactly one box ticked.
                chbox_tick1.setChecked(true);
                TenderPhoneApplication.setThemeX(context,R.style.Theme_minusDefault);
                ContentValues updateCon = new ContentValues();
                updateCon.put("FontType", 1);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                TenderPhoneApplication.setUserSetting(context,true);
                chbox_tick1.setChecked(true);
                chbox_tick2.setChecked(false);
                chbox_tick3.setChecked(false);
            }
        });
        tv_set_Default_theme = (PersianTextView) findViewById(R.id.tv_set_Default_theme);
        tv_set_Default_theme.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenderPhoneApplication.setThemeX(context,R.style.Theme_Deafult);
                ContentValues updateCon = new ContentValues();
                updateCon.put("FontType", 2);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                TenderPhoneApplication.setUserSetting(context,true);
                chbox_tick1.setChecked(false);
                chbox_tick2.setChecked(true);
                chbox_tick3.setChecked(false);
            }
        });
        chbox_tick2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chbox_tick2.setChecked(true);
                TenderPhoneApplication.setThemeX(context,R.style.Theme_Deafult);
                ContentValues updateCon = new ContentValues();
                updateCon.put("FontType", 2);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                TenderPhoneApplication.setUserSetting(context,true);
                chbox_tick1.setChecked(false);
                chbox_tick2.setChecked(true);
                chbox_tick3.setChecked(false);
            }
        });
        tv_set_plusDefault_theme = (PersianTextView) findViewById(R.id.tv_set_plusDefault_theme);
        tv_set_plusDefault_theme.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenderPhoneApplication.setThemeX(context,R.style.Theme_plusDefault);
                ContentValues updateCon = new ContentValues();
                updateCon.put("FontType", 3);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                TenderPhoneApplication.setUserSetting(context,true);
                chbox_tick1.setChecked(false);
                chbox_tick2.setChecked(false);
                chbox_tick3.setChecked(true);
            }
        });
        chbox_tick3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chbox_tick3.setChecked(true);
                TenderPhoneApplication.setThemeX(context,R.style.Theme_plusDefault);
                ContentValues updateCon = new ContentValues();
                updateCon.put("FontType", 3);
                dbWorker.UpdateRow("UserPofile",updateCon,"Id="+1);
                TenderPhoneApplication.setUserSetting(context,true);
                chbox_tick1.setChecked(false);
                chbox_tick2.setChecked(false);
                chbox_tick3.setChecked(true);
            }
        });

        //Clear Database section
        tv_database_size = (PersianTextView) findViewById(R.id.tv_database_size);
        // Runs on the main thread during onCreate, so any exception that getDataBaseSize rethrows
        // aborts the screen's creation.
        String dbSize = getDataBaseSize();
        tv_database_size.setText(dbSize);
        tv_cleardb = (PersianTextView) findViewById(R.id.tv_cleardb);
        tv_cleardb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage(getText(R.string.ShrinkDBConfirm_Text));
                // Setting Positive "Yes" Btn
                alertDialog.setPositiveButton(getText(R.string.DeleteDialogConfirmation_yesButton),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // A new task object is made for each confirmation, because an AsyncTask
                        // instance can be executed only once.
                        ShrinkDBAsyncTask shrinkTask = new ShrinkDBAsyncTask();
                        shrinkTask.execute();
                    }
                });
                // Setting Negative "NO" Btn
                alertDialog.setNegativeButton(getText(R.string.DeleteDialogConfirmation_noButton),new DialogInterface.OnClickListener() {
                    // The No button does nothing beyond the dialog closing itself.
                    public void onClick(DialogInterface dialog,int which) {
                    }
                });
                // Showing Alert Dialog
                alertDialog.show();
            }
        });

    }

    //Supporting Functions
    void showScheduleOption(boolean isShow)
    {
        // Opening and closing change the same seven views: four option labels and three divider
        // lines. The arrow icon swaps between close and open to match.
        if (isShow)
        {
            ic_popup_schedule.setImageResource(R.drawable.ic_popup_close);
            tv_setting_every_1h.setVisibility(View.VISIBLE);
            tv_setting_every_2h.setVisibility(View.VISIBLE);
            tv_setting_every_2inday.setVisibility(View.VISIBLE);
            tv_setting_every_1inday.setVisibility(View.VISIBLE);
            findViewById(R.id.line_every1).setVisibility(View.VISIBLE);
            findViewById(R.id.line_every2).setVisibility(View.VISIBLE);
            findViewById(R.id.line_every3).setVisibility(View.VISIBLE);
        }
        else
        {
            ic_popup_schedule.setImageResource(R.drawable.ic_popup_open);
            tv_setting_every_1h.setVisibility(View.GONE);
            tv_setting_every_2h.setVisibility(View.GONE);
            tv_setting_every_2inday.setVisibility(View.GONE);
            tv_setting_every_1inday.setVisibility(View.GONE);
            findViewById(R.id.line_every1).setVisibility(View.GONE);
            findViewById(R.id.line_every2).setVisibility(View.GONE);
            findViewById(R.id.line_every3).setVisibility(View.GONE);
        }
    }
    String getDataBaseSize()
    {
        // The path is made by string-joining the cache directory and the database name constant.
        // The size is measured only when no file exists there; if one does exist, the result is
        // "Error".
        File file = new File(getCacheDir() + ConstHelper.APP_DATABASE_NAME);
        String returnString="";
        if(!file.exists()) {
            try {
                // The size is read from the path that the application's db object reports.
                // File.length returns 0 for a file that does not exist, which gives a kilobyte
                // result of 0.0.
                File dbFile = new File(TenderPhoneApplication.db.getDatabasePath());
                long size = dbFile.length();

                // Whole units only: integer division before converting to float
                float MByte = size / ConstHelper.MBtoByte;
                float GByte = size / ConstHelper.GBtoByte;
                float kByte = size / ConstHelper.KBtoByte;
                // Chooses the largest unit whose whole-unit quotient is non-zero. For example, if
                // the GB quotient is 0 and the MB quotient is 3, GByte becomes 3 and the text is
                // "3.0" followed by the megabyte symbol. If the KB quotient is also 0, the
                // kilobyte symbol is still used, giving "0.0" and that symbol.
                String denomination = getString(R.string.Gigabyte_symbol);
                if (GByte == 0) {
                    GByte = MByte;
                    denomination = getString(R.string.Megabyte_symbol);
                }
                if (GByte == 0) {
                    GByte = kByte;
                    denomination = getString(R.string.Kilobyte_symbol);
                }
                returnString+= GByte + denomination;
            } catch (Exception ex) {

                // Any failure is rethrown unchecked, so the caller decides whether it is fatal:
                // onCreate lets it propagate, while onPostExecute swallows it.
                throw new RuntimeException(ex);
            }
        }
        else
        {
            returnString+="Error";
        }
        return returnString;
    }
    //public - Class - ShrinkDBAsyncTask
    public class ShrinkDBAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The wait dialog is created lazily in onPreExecute and dismissed in onPostExecute,
         * whatever the result.
         */
        SpotsDialog sptDialog;
        @Override
        protected void onPreExecute() {
            if (sptDialog == null)
                sptDialog = new SpotsDialog(context, getString(R.string.Dialog_WaitText));
            sptDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both a false result from FullClearingSetting and any exception during clearing come
            // back as false, so onPostExecute receives no exception from this step.
            try {
                DatabaseWorker dbWorker = new DatabaseWorker();
                if (dbWorker.FullClearingSetting()) {
                    return true;
                } else
                    return false;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The size label is refreshed and the toast shown only after a successful clear. An
            // exception there is swallowed so the dismiss below still runs.
            if (result) {
                try {
                    String dbSize = getDataBaseSize();
                    tv_database_size.setText(dbSize);
                    ToastHelper.Show(context.getString(R.string.ShrinkDB_Success), context);
                } catch (Exception ex) {
                }
            }
            if (sptDialog != null)
                sptDialog.dismiss();
        }
    }
    // End public - Class - ShrinkDBAsyncTask
    //Methods
    void GotoAnotherActivity(Intent intent)
    {
        // The header back icon and the back key both navigate through this one helper.
        RunActivity.GotoAnotherActivity(this,intent);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, which is not called, with navigation to
        // MainActivity.
        this.GotoAnotherActivity(new Intent(context, MainActivity.class));
    }
}
