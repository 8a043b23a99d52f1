/*
 * Lets a signed-in investor change their password. onCreate loads the stored InvesterModel from
 * Paper, shows its full name, and routes the back image and both buttons to onClick. Pressing
 * update runs validate, which checks the three fields locally, and only then updatePassword, which
 * checks connectivity and posts the current and new password through the NetworkRequest singleton.
 * The success callback reads error, status and message from the JSON body and shows a one-button
 * alert; only the status "1" alert closes the screen when it is dismissed. Every Snackbar on this
 * screen is anchored to rl_container.
 */
package com.pelneno.mcmlite.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.AlertMessage;
import com.pelneno.mcmlite.helper.SoftInputAssist;
import com.pelneno.mcmlite.models.InvesterModel;

import io.paperdb.Paper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed as the request tag to strReqPostWithLoader.
     */
    public static String TAG = "UpdatePasswordActivity";

    /**
     * Read only by showStatusbar, where it chooses between setting the light-status-bar flag and
     * clearing all system UI flags.
     */
    private boolean shouldChangeStatusBarTintToDark = true;
    /**
     * Holds the most recently shown alert so its OK listener can dismiss it; each new alert
     * replaces the reference.
     */
    public AlertMessage alertMessage;
    /**
     * Starts as an empty model so setVals still has an object to read when nothing is stored under
     * "investerModel".
     */
    private InvesterModel investerModel = new InvesterModel();
    private ConstraintLayout rl_container;
    private EditText et_current_password,et_new_password,et_password_con;
    private TextView profile_name;
    private ImageView back_img;
    private Button btn_cancel,btn_update;
    private SoftInputAssist softInputAssist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        // ADJUST_PAN pans the window to keep the focused password field visible instead of
        // resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }
        // initView must run first because setVals and setListeners dereference the view fields it
        // fills; in another order they would throw NullPointerException.
        initView();
        setVals();
        setListeners();
    }

    private void setListeners() {
        back_img.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    private void initView() {
        rl_container = findViewById(R.id.rl_container);
        back_img = findViewById(R.id.back_img);
        profile_name = findViewById(R.id.profile_name);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_update = findViewById(R.id.btn_update);
        et_current_password = findViewById(R.id.et_current_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_password_con = findViewById(R.id.et_password_con);
    }

    private void setVals() {
        profile_name.setText(investerModel.getFullname());
    }

    private void showStatusbar() {

        // FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen edges, under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            if (shouldChangeStatusBarTintToDark) {
                // setSystemUiVisibility replaces the whole flag set, so this turns the status bar
                // icons dark and clears any other visibility flags.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // We want to change tint color to white again.
                // You can also record the flags in advance so that you can turn UI back completely if
                // you have set other flags before, such as translucent or full screen.
                decor.setSystemUiVisibility(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and the back image both act as the system back button.
        switch (v.getId()){
            case R.id.btn_update:
                // validate shows its own Snackbar on failure, so nothing more is needed here.
                if(validate()) {
                    updatePassword();
                }
            break;
            case R.id.btn_cancel:
                onBackPressed();
            break;
            case R.id.back_img:
                onBackPressed();
            break;
        }
    }

    private void updatePassword() {
        // Returns before the request is built, so an offline tap sends nothing.
        if (!NetworkUtil.isConnected(UpdatePasswordActivity.this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("current_password",et_current_password.getText().toString().trim());
        // The new password comes from the confirmation field; validate already required it to
        // equal et_new_password exactly. That comparison is on the untrimmed text, while both
        // values sent here are trimmed.
        params.put("password",et_password_con.getText().toString().trim());

        NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://payments.example/api/update_pwd", TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                String status;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // optString returns "" for a missing key, so the checks below never see null;
                    // a body with neither error "0" nor status "1" shows no alert.
                    status = jsonObject.optString("status");
                    String msg = jsonObject.optString("message");
                    String error = jsonObject.optString("error");
                    // This alert only dismisses itself, leaving the user on the form.
                    if (error.equalsIgnoreCase("0")) {
                        alertMessage = AlertMessage.showOneButtonAlertWithListener(UpdatePasswordActivity.this, msg, "ok",
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertMessage.dismiss();
                            }
                        });
                    }
                    if (status.equalsIgnoreCase("1")) {
                        alertMessage = AlertMessage.showOneButtonAlertWithListener(UpdatePasswordActivity.this, msg, "ok",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertMessage.dismiss();
                                        // Closes the screen after a confirmed change, returning to
                                        // the previous activity.
                                        finish();
                                    }
                                });

                    }

                }catch (JSONException e) {
                    // A body that is not valid JSON is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorBody = "";
                NetworkResponse networkResponse = error.networkResponse;

                // networkResponse is null when no HTTP response arrived at all.
                if (networkResponse != null && networkResponse.data != null) {

                    errorBody = new String(networkResponse.data);
                    try {
                        new JSONObject(errorBody);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // The Snackbar shows the value trimMessage returns for the "message" key; a
                    // null or empty result shows nothing.
                    String strError = HandleErrorMsgFromVolley.trimMessage(errorBody, "message");
                    try {
                        if (strError != null && !strError.equals("")) {
                            // An "Unauthenticated." message, matched ignoring case, returns
                            // without any feedback on this screen.
                            if (strError.equalsIgnoreCase("Unauthenticated.")) {
                                return;
                            } else {
                                Snackbar.make(rl_container, strError, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A timeout or dropped connection brings no response, so the update is not confirmed.
                    Snackbar.make(rl_container, getResources().getString(R.string.something_wrong_with_connection), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean validate() {
        // Checks run in order and stop at the first failure, so the user sees one short Snackbar
        // at a time.
        if (et_current_password.getText().toString().isEmpty()) {
            Snackbar.make(rl_container, getResources().getString(R.string.current_password_empty ), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (et_new_password.getText().toString().isEmpty()) {
            Snackbar.make(rl_container, getResources().getString(R.string.password_empty ), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // An empty confirmation shows the same password_empty text as an empty new password.
        if (et_password_con.getText().toString().isEmpty()) {
            Snackbar.make(rl_container, getResources().getString(R.string.password_empty ), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // Case-sensitive exact match: "Secret1" against "secret1" fails with the mismatch message.
        if(!et_new_password.getText().toString().equals(et_password_con.getText().toString())) {
            Snackbar.make(rl_container, getResources().getString(R.string.password_con_password_mismatch ), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
