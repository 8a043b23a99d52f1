/*
 * Loads the stored investor model, fills the name fields from it, and on Update runs validate()
 * and then updateProfile(). validate() copies the trimmed inputs into fullname and email, which
 * both the request and its success callback read, so it has to run first. On a status of "1" the
 * model is changed and written back under the same key. finish() then waits until the user taps OK
 * on the server's message.
 */
package com.pelneno.mcmlite.activities;

import android.os.Bundle;
import android.util.Patterns;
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
import com.pelneno.mcmlite.models.InvesterModel;

import io.paperdb.Paper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the full name and email: checks them locally, posts them, and on success stores them in
 * the "investerModel" that My Account reads again when it resumes.
 */
public class UpdateNameAndEmailActivity extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "UpdateNameAndEmailActivity";

    public AlertMessage alertMessage;
    /**
     * Stays a blank model when nothing is stored under "investerModel", so the getters in
     * setVals() run on a model either way.
     */
    private InvesterModel investerModel = new InvesterModel();
    private ConstraintLayout rl_container;
    private EditText et_full_name, et_email;
    private TextView profile_name;
    private ImageView back_img;
    private Button btn_cancel, btn_update;
    /**
     * Set only by validate(). The request body and the success callback both read them, so the
     * values saved are the ones that were sent, even if the fields are edited while the request
     * runs.
     */
    private String fullname = "", email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name_and_email);
        // Pans the window instead of resizing it when the keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }
        // initView() has to come first, because setVals() and setListeners() use the views it
        // looks up.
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
        et_full_name = findViewById(R.id.et_full_name);
        et_email = findViewById(R.id.et_email);
    }

    private void setVals() {
        profile_name.setText(investerModel.getFullname());
        et_full_name.setText(investerModel.getFullname());
        et_email.setText(investerModel.getEmail());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                if (validate()) {
                    updateProfile();
                }
                break;
            case R.id.btn_cancel:
            // Cancel and the back arrow both leave without sending or saving anything.
            case R.id.back_img:
                onBackPressed();
                break;
        }
    }

    private void updateProfile() {
        // With no connection nothing is sent, and a snackbar asks the user to check the internet.
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("fullname", fullname);
        params.put("email", email);

        NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://payments.example/api/update_profile", TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives "" for a missing status, so a reply without one takes the
                    // same path as any other status: nothing is saved and nothing is shown.
                    if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                        investerModel.setFullname(fullname);
                        investerModel.setEmail(email);
                        Paper.book().write("investerModel", investerModel);
                        // The alert is kept in a field so its own OK listener can dismiss it
                        // before the activity closes.
                        alertMessage = AlertMessage.showOneButtonAlertWithListener(UpdateNameAndEmailActivity.this, jsonObject.optString("message"), "ok",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertMessage.dismiss();
                                        finish();
                                    }
                                });
                    }
                } catch (JSONException e) {
                    // A reply that isn't JSON is only logged, and the screen stays open with the
                    // old values stored.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // Volley leaves networkResponse null when no reply came back, for example on a
                // timeout, and then nothing is shown.
                if (networkResponse != null && networkResponse.data != null) {
                    String strError = HandleErrorMsgFromVolley.trimMessage(new String(networkResponse.data), "message");
                    // The server's message is shown unless it is empty or equals
                    // "Unauthenticated." in any letter case.
                    if (strError != null && !strError.equals("") && !strError.equalsIgnoreCase("Unauthenticated.")) {
                        Snackbar.make(rl_container, strError, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which gets a snackbar and the focus. For
     * example, a name of "A" fails the two-character minimum before the email is looked at.
     */
    private boolean validate() {
        fullname = et_full_name.getText().toString().trim();
        email = et_email.getText().toString().trim();

        if (fullname.equals("")) {
            Snackbar.make(rl_container, getResources().getString(R.string.full_name_empty), Snackbar.LENGTH_SHORT).show();
            et_full_name.requestFocus();
            return false;
        } else if (fullname.length() < 2) {
            Snackbar.make(rl_container, getResources().getString(R.string.fullname_min_validation), Snackbar.LENGTH_SHORT).show();
            et_full_name.requestFocus();
            return false;
        } else if (email.equals("")) {
            Snackbar.make(rl_container, getResources().getString(R.string.email_empty), Snackbar.LENGTH_SHORT).show();
            et_email.requestFocus();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Snackbar.make(rl_container, getResources().getString(R.string.email_invalid), Snackbar.LENGTH_SHORT).show();
            et_email.requestFocus();
            return false;
        }
        return true;
    }
}
