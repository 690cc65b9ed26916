/*
 * Shows the nodocument layout with its title for one tender id, which is taken from the "id"
 * extra. The header back icon and the system back button both return to DetailActivity with that
 * same id.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;

import ir.elrora.BaseModule.ui.PersianTextView;

public class NoDocumentActivity extends BaseActivity {
    TenderPhoneApplication globalVariable;
    Context context = NoDocumentActivity.this;
    TableRow tbrow_cancel, tbrow_accept;
    AlertDialog dialog;
    PersianTextView tv_buyer, tv_title, tv_codeh, tv_region;
    EditText et_flname, et_tel, et_fax, et_mob, et_companyname;
    /**
     * This is 0 when the intent has no extras. In that case DetailActivity receives id 0.
     */
    int id;
    String Regions, Buyer, TndrTitle;
    int TndrType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.nodocument);

        final ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        // Sends the user back to DetailActivity with the same id, so it reopens the same tender.
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,DetailActivity.class);
                intent.putExtra("id", id);
                GotoAnotherActivity(intent);
            }
        });

        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.nodocument_title));

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            id = getIntent().getExtras().getInt("id");
        }
    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(NoDocumentActivity.this, intent);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context,DetailActivity.class);
        intent.putExtra("id", id);
        GotoAnotherActivity(intent);
    }
}
