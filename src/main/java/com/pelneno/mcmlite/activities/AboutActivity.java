/*
 * Single screen with two modes chosen by the "type" extra: help mode retitles the page, hides the
 * about block and puts a HelpAndSupportFragment in fragment_container, while the default mode
 * fills the version text from BaseActivity.getVersionName.
 */
package com.pelneno.mcmlite.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.fragments.HelpAndSupportFragment;

/**
 * Started with the extra "type": "help" hosts the help page, anything else shows the app's name
 * and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if ("help".equals(getIntent().getStringExtra("type"))) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.help_title_txt);
            findViewById(R.id.ll_about).setVisibility(View.GONE);
            // Added only on first creation, because after a recreation the fragment manager
            // restores the fragment it already holds and adding again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new HelpAndSupportFragment()).commit();
            }
        } else {
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_txt, getVersionName()));
        }
    }
}
