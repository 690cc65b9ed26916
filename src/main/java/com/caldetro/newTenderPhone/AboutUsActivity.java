/*
 * Shows a static about screen: it applies the app theme, fills a title and three text blocks built
 * from string resources as HTML, and makes two link lines open a web browser. The header back icon
 * and the system back key both go through GotoAnotherActivity to MainActivity.
 */
package com.caldetro.newTenderPhone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;

import ir.elrora.BaseModule.ui.PersianTextView;

public class AboutUsActivity extends BaseActivity {

    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout takes its attributes from
        // it.
        setTheme(TenderPhoneApplication.getThemeX(context));
        setContentView(R.layout.aboutus);

        ImageView ic_header_back = (ImageView) findViewById(R.id.ic_header_back);
        ic_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoAnotherActivity(new Intent(context, MainActivity.class));
            }
        });

        PersianTextView title = (PersianTextView) findViewById(R.id.title);
        title.setText(getString(R.string.aboutus_title));

        PersianTextView tv_abouttext1 = (PersianTextView) findViewById(R.id.tv_abouttext1);
        // Each block wraps its heading in bold and turns newlines in the body into <br /> because
        // Html.fromHtml collapses raw line breaks. For example, a body of "a\nb" renders as two
        // lines.
        tv_abouttext1.setText(Html.fromHtml("<b>" + getString(R.string.about_text_top_title) + "</b><br />" + getString(R.string.about_text_top).replaceAll("\n", "<br />")));

        PersianTextView tv_abouttext2 = (PersianTextView) findViewById(R.id.tv_abouttext2);
        tv_abouttext2.setText(Html.fromHtml("<b>" + getString(R.string.about_text_bottom_title) + "</b><br />" + getString(R.string.about_text_bottom).replaceAll("\n", "<br />")));

        PersianTextView tv_abouttext3 = (PersianTextView) findViewById(R.id.tv_abouttext3);
        tv_abouttext3.setText(Html.fromHtml("<b>" + getString(R.string.about_text_bottom2_title) + "</b><br />" + getString(R.string.about_text_bottom2).replaceAll("\n", "<br />")));

        PersianTextView tv_abouttext_channel = (PersianTextView) findViewById(R.id.tv_abouttext_channel);
        // The link is only styled as underlined blue text. Clicking it works through the listener
        // below, not through an HTML anchor.
        tv_abouttext_channel.setText(Html.fromHtml(getString(R.string.about_website_address) + " <u><font color='blue'>https://www.tender-app.example</font></u>"));

        tv_abouttext_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String websiteAddress = "https://www.tender-app.example";
                // ACTION_VIEW with an http URI lets the system choose an app that can show the
                // page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteAddress));
                startActivity(browserIntent);
            }
        });

        PersianTextView tv_abouttext_bot = (PersianTextView) findViewById(R.id.tv_abouttext_bot);
        tv_abouttext_bot.setText(Html.fromHtml(getString(R.string.about_app_address) + " <u><font color='blue'>https://www.tender-app.example/app</font></u>"));

        tv_abouttext_bot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appAddress = "https://www.tender-app.example/app";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appAddress));
                startActivity(browserIntent);
            }
        });

    }

    /**
     * Passes this activity as the source to RunActivity.GotoAnotherActivity.
     */
    void GotoAnotherActivity(Intent intent) {
        RunActivity.GotoAnotherActivity(this, intent);
    }

    /**
     * super is not called, so the default finish is skipped and back goes to MainActivity, just as
     * the header icon does.
     */
    public void onBackPressed() {
        GotoAnotherActivity(new Intent(context, MainActivity.class));
    }
}
