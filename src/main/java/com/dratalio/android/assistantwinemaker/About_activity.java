/*
 * Fills the About screen with the app version, a tappable author link and HTML reference texts,
 * and closes it from a back button. onCreate applies the saved theme and language before
 * setContentView, so the layout inflates with the chosen style and locale. The view setup reads
 * string resources, and versionName asks the PackageManager for this package's own version.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class About_activity extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Common.getTheme(this));
        // Passing an empty string means the saved language, or the "en" default, never matches it,
        // so the locale is applied on every create.
        Common.setLanguage(this,"");
        setContentView(R.layout.activity_about);

        TextView tv = findViewById(R.id.version_tv);
        tv.setText(versionName());

        tv=findViewById(R.id.site_link_tv);
        tv.setText(Html.fromHtml(getString(R.string.app_author_link)));
        // LinkMovementMethod makes the anchors that Html.fromHtml produced respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv = findViewById(R.id.references_html_tv);
        // TextUtils.concat joins the six parsed fragments into one CharSequence and keeps their
        // spans.
        tv.setText(TextUtils.concat(
                Html.fromHtml(getString(R.string.about_references1_html)),
                Html.fromHtml(getString(R.string.about_references11_html)),
                Html.fromHtml(getString(R.string.about_references12_html)),
                Html.fromHtml(getString(R.string.about_references13_html)),
                Html.fromHtml(getString(R.string.about_references2_html)),
                Html.fromHtml(getString(R.string.about_references3_html))
        ));

        tv = findViewById(R.id.keti_tv);
        tv.setText(Html.fromHtml(getString(R.string.about_keti_html)));

        ImageButton iBtn = findViewById(R.id.back_bb);
        iBtn.setOnClickListener(onBackClicked);

    }

    private View.OnClickListener onBackClicked= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * Returns "v" plus the manifest version name, for example "v1.2". If the package lookup fails
     * it returns just "v"; a null versionName gives "vnull".
     */
    private String versionName(){
        String version  = "v";
        try{
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = "v" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
