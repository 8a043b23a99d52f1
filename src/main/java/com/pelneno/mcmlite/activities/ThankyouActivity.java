/*
 * Shows a payment outcome from the "payment_status" extra, treating "Successful", "Pending" and
 * any other value as the success, pending and failure views. onCreate reads the stored user model,
 * removes it when there is no access token, clears static invoice fields on
 * MerchantFieldsActivity, then binds the views, the home button listener and the result content in
 * that order. The home button routes by stored token and user type and clears the task's
 * activities, while the back button is blocked with a snackbar.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;

import io.paperdb.Paper;

public class ThankyouActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Never reassigned here, so showStatusbar takes the light status bar branch whenever it runs
     * on API 23 or above.
     */
    private boolean shouldChangeStatusBarTintToDark = true;
    /**
     * Starts empty so a missing extra leaves it non-null; setVals then shows the failure view with
     * a blank status label.
     */
    private String payment_status="";
    private ConstraintLayout rl_container;
    private TextView tv_payment_status, tv_text2;
    private Button btn_home;
    private InvesterModel investerModel;
    private ImageView iv_status,unsuccessful_bg_top,successful_bg_top,successful_bg_bottom,unsuccessful_bg_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        showStatusbar();
        investerModel = Paper.book().read("investerModel");
        // getString returns null for a missing key; the check keeps the empty default in that
        // case.
        if (getIntent().getExtras().getString("payment_status") != null) {
            payment_status = getIntent().getExtras().getString("payment_status");

        }
        if (Paper.book().read("access_token") == null || Paper.book().read("access_token").toString().equals("")) {
            Paper.book().delete("investerModel");
        }
        MerchantFieldsActivity.invoice_bm = null;
        MerchantFieldsActivity.str_invoice_upload = "";
        // initViews must run before setListeners and setVals, which dereference the view fields it
        // fills.
        initViews();
        setListeners();
        setVals();
    }

    /**
     * to show the status bar
     */
    private void showStatusbar() {
        // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the status bar, applied from KitKat
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 and draws dark status bar icons for a
        // light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View v = getWindow().getDecorView();
            if (shouldChangeStatusBarTintToDark) {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // We want to change tint color to white again.
                v.setSystemUiVisibility(0);
            }
        }
    }


    /**
     * Matching ignores case, so "pending" also takes the pending branch. Success shows the
     * successful background pair; pending and failure both show the unsuccessful pair and differ
     * only in icon and text. The failure text appends the optional "statusDesc" extra, defaulting
     * to an empty string.
     */
    private void setVals() {
        if (payment_status.equalsIgnoreCase("Successful")) {
            tv_text2.setText(getResources().getString(R.string.thankyou_txt2));
            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_successful));
            successful_bg_bottom.setVisibility(View.VISIBLE);
            successful_bg_top.setVisibility(View.VISIBLE);
            unsuccessful_bg_bottom.setVisibility(View.INVISIBLE);
            unsuccessful_bg_top.setVisibility(View.INVISIBLE);
        } else if(payment_status.equalsIgnoreCase("Pending")){
            tv_text2.setText("We are still waiting for the bank\u2019s\n"+ " response. To avoid duplication,\n"+
                    " do not attempt to make another\n"+
                    " payment. Kindly check your\n"+
                    " payment history later.");
            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_pendin));
            successful_bg_bottom.setVisibility(View.INVISIBLE);
            successful_bg_top.setVisibility(View.INVISIBLE);
            unsuccessful_bg_bottom.setVisibility(View.VISIBLE);
            unsuccessful_bg_top.setVisibility(View.VISIBLE);
        }
        else {
            tv_text2.setText("We were unable to process your payment request at this moment.\n"+ getIntent().getExtras().getString("statusDesc", ""));
            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_unsuccessful));
            successful_bg_bottom.setVisibility(View.INVISIBLE);
            successful_bg_top.setVisibility(View.INVISIBLE);
            unsuccessful_bg_bottom.setVisibility(View.VISIBLE);
            unsuccessful_bg_top.setVisibility(View.VISIBLE);
        }
        // Pending swaps the raw status for a centered sentence with all-caps turned off; other
        // statuses show the extra's value as received, such as "Successful".
        if (payment_status.equalsIgnoreCase("Pending")){
            tv_payment_status.setAllCaps(false);
            tv_payment_status.setGravity(Gravity.CENTER);
            tv_payment_status.setText("Please wait, your payment\n" + "is being processed");
        }
        else {
            tv_payment_status.setText( payment_status);
        }


    }

    private void setListeners() {
        btn_home.setOnClickListener(this);
    }

    private void initViews() {
        rl_container = findViewById(R.id.rl_container);
        tv_payment_status = findViewById(R.id.tv_payment_status);
        tv_text2 = findViewById(R.id.tv_text2);
        btn_home = findViewById(R.id.btn_home);
        iv_status = findViewById(R.id.iv_status);
        unsuccessful_bg_top = findViewById(R.id.unsuccessful_bg_top);
        successful_bg_top = findViewById(R.id.successful_bg_top);
        successful_bg_bottom = findViewById(R.id.successful_bg_bottom);
        unsuccessful_bg_bottom = findViewById(R.id.unsuccessful_bg_bottom);
    }

    /**
     * Reads the stored model, defaulting to a new InvesterModel. With a non-empty token, type "5"
     * opens investor checkout, types "6", "7" and "8" open MerchantHomeActivity, and any other
     * type stays on this screen. Without a token both tokens and the model are deleted before
     * LoginActivity opens. finishAffinity closes this activity and those below it in the task, so
     * back cannot return to the payment flow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                InvesterModel investerModel = Paper.book().read("investerModel", new InvesterModel());
                if (Paper.book().read("access_token") != null && !Paper.book().read("access_token").toString().equals("")) {
                    if (investerModel.getUser_type().equalsIgnoreCase("5")) {
                        // The project selection is replaced with an empty ProjectModel and saved
                        // before checkout opens.
                        investerModel.setProjectModel(new ProjectModel());
                        Paper.book().write("investerModel", investerModel);
                        startActivity(new Intent(this, InvesterCheckoutProjectsActivity.class));
                        ActivityCompat.finishAffinity(this);
                    } else if (investerModel.getUser_type().equalsIgnoreCase("6") || investerModel.getUser_type().equalsIgnoreCase("7")) {
                        startActivity(new Intent(this, MerchantHomeActivity.class));
                        ActivityCompat.finishAffinity(this);
                    } else if (investerModel.getUser_type().equalsIgnoreCase("8")) {
                        startActivity(new Intent(this, MerchantHomeActivity.class));
                        ActivityCompat.finishAffinity(this);
                    }
                } else {
                    Paper.book().delete("access_token");
                    Paper.book().delete("refresh_token");
                    Paper.book().delete("investerModel");
                    startActivity(new Intent(this, LoginActivity.class));
                    ActivityCompat.finishAffinity(this);
                }
                break;

        }
    }


    /**
     * Overrides back without calling super, so the screen is left only through the home button.
     */
    @Override
    public void onBackPressed() {
        Snackbar.make(rl_container, getResources().getString(R.string.cant_go_back), Snackbar.LENGTH_LONG).show();
    }
}
