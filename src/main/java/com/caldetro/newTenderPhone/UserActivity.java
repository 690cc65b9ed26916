/*
 * Entry screen where the user chooses to activate an existing account or continue as a new user.
 * The activate button opens ActivationPopUpActivity through RunActivity's activation path. The
 * new-user button checks the saved categories in the database. If any tender or auction category
 * exists it opens MainActivity; otherwise it opens AddCategoryActivity with type 1 and the
 * first-run flag set. Back simply finishes this screen.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;

public class UserActivity extends BaseActivity {
    Context context = this;
    TenderPhoneApplication globalVariable;
    DatabaseWorker dbWorker;

    ImageView ic_activeuser_btn;
    ImageView ic_newuser_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Deafult);
        setContentView(R.layout.user_activity);

        globalVariable = (TenderPhoneApplication) getApplicationContext();
        dbWorker = new DatabaseWorker();

        ic_activeuser_btn = (ImageView) findViewById(R.id.ic_activeuser_btn);
        ic_newuser_btn = (ImageView) findViewById(R.id.ic_newuser_btn);

        ic_activeuser_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoActivationActivity(new Intent(context, ActivationPopUpActivity.class));
            }
        });

        ic_newuser_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One saved category of either kind is enough to skip category setup.
                if (dbWorker.getUserTenderCat().size() > 0 || dbWorker.getUserAuctionCat().size() > 0) {
                    GotoAnotherActivity(new Intent(context, MainActivity.class));
                } else {
                    // With no categories, the user is sent to add them, with type 1 and "first"
                    // set to true as extras.
                    GotoAnotherActivity(new Intent(context, AddCategoryActivity.class).putExtra("type", 1).putExtra("first", true));
                }
            }
        });
    }

    // finish this activity on back
    @Override
    public void onBackPressed() {
        finish();
    }

    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    void GotoActivationActivity(Intent intent) {
        RunActivity.GotoActivationActivity(this, intent);
    }

}
