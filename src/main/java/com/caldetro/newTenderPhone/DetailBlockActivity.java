/*
 * Shows a blocking screen for one tender, with a header back icon and an activation icon. onCreate
 * reads the "id" and "fromActivity" extras; tapping activation forwards both to
 * ActivationActivity. Header back and system back both call backDo, which reopens DetailActivity
 * with the same extras so it starts again on that tender.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;

import ir.elrora.BaseModule.ui.PersianTextView;

public class DetailBlockActivity extends BaseActivity {
    Context context = this;
    int id;
    boolean fromAnotherActivity=false;
    String fromAnotherActivity_name="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.detailblock);

        ImageView ic_header_back=(ImageView)findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDo();
            }
        });
        PersianTextView title=(PersianTextView)findViewById(R.id.title);
        title.setText(getString(R.string.detail_block_title));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The forwarded name later lets DetailActivity rebuild its own back target.
            if (extras.containsKey("fromActivity")) {
                fromAnotherActivity_name = getIntent().getExtras().getString("fromActivity");
                if (getIntent().getExtras().containsKey("fromActivity") && getIntent().getExtras().getString("fromActivity").equals("TACategoryShowActivity"))
                    fromAnotherActivity = true;
            }
            // getInt yields 0 when "id" is absent, and that 0 is then forwarded.
            id = getIntent().getExtras().getInt("id");

        }
        ImageView ic_tablock_activation=(ImageView)findViewById(R.id.ic_tablock_activation);
        ic_tablock_activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen passes only the id and origin name; what happens after activation is
                // decided by ActivationActivity.
                Intent intent=new Intent(context, ActivationActivity.class).putExtra("id", id);
                intent.putExtra("fromActivity",fromAnotherActivity_name);
                GotoAnotherActivity(intent);

            }
        });
    }
    /**
     * Shared by the header icon and onBackPressed so that both routes return the same way.
     */
    void backDo(){
        Intent intent=new Intent(context,DetailActivity.class);
        intent.putExtra("fromActivity",fromAnotherActivity_name);
        intent.putExtra("id",id);
        GotoAnotherActivity(intent);
    }
    void GotoAnotherActivity(Intent i){
        RunActivity.GotoAnotherActivity(this, i);
    }
    @Override
    public void onBackPressed() {
        backDo();
    }

}
