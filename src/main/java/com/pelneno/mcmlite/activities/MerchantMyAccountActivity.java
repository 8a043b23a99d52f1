/*
 * Shows the signed-in user's full name and email, read from the account record saved in Paper,
 * with a back button and a button that opens the password update screen. The record is read once
 * in onCreate, so changes saved elsewhere appear only the next time this screen is created.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.InvesterModel;

import io.paperdb.Paper;

public class MerchantMyAccountActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView profile_name, txt_full_name, txt_email;
    private ImageView back_img;
    private Button password_edit_btn;
    private boolean shouldChangeStatusBarTintToDark = true;
    private InvesterModel investerModel = new InvesterModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_my_account);
        showStatusbar();
        // If no record is stored, the empty default model is shown.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }
        initView();
        setVals();
    }

    private void setVals() {
        // The full name fills both the profile header and the name field.
        profile_name.setText(investerModel.getFullname());
        txt_full_name.setText(investerModel.getFullname());
        txt_email.setText(investerModel.getEmail());
    }

    private void initView() {
        profile_name = findViewById(R.id.profile_name);
        txt_full_name = findViewById(R.id.txt_full_name);
        txt_email = findViewById(R.id.txt_email);
        back_img = findViewById(R.id.back_img);
        password_edit_btn = findViewById(R.id.password_edit_btn);
        back_img.setOnClickListener(this);
        password_edit_btn.setOnClickListener(this);
    }

    /**
     * Sets the same window flags as the merchant home screen, so the status bar looks the same
     * when switching between the two screens.
     */
    private void showStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            if (shouldChangeStatusBarTintToDark) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // We want to change tint color to white again.
                decor.setSystemUiVisibility(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                // The back icon goes through onBackPressed, so it acts the same as the system back
                // button.
                onBackPressed();
                break;

            case R.id.password_edit_btn:
                startActivity(new Intent(MerchantMyAccountActivity.this, UpdatePasswordActivity.class));
                break;

        }
    }
}
