/*
 * Reads the stored merchant and shows its name and static_url, with a back button that leaves the
 * screen.
 */
package com.pelneno.mcmlite.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;

import io.paperdb.Paper;

/**
 * Shows the stored merchant's payment link, its static_url (the full link, ending in its uuid).
 */
public class PaymentLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_link);
        // With no stored model a new InvesterModel is used, so the screen then shows whatever its
        // project model holds by default.
        ProjectModel projectModel = Paper.book().read("investerModel", new InvesterModel()).getProjectModel();
        ((TextView) findViewById(R.id.tv_merchant_name)).setText(projectModel.getName());
        ((TextView) findViewById(R.id.tv_payment_link)).setText(projectModel.getStatic_url());
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
