/*
 * Shows the stored investor's name and email, lists the saved cards fetched from a payment
 * gateway, and sends the edit buttons and back press to other screens. On create and on every
 * resume the investor model is read from Paper storage, the views are bound, an adapter is built
 * on the static initialCards list, and getSavedCardsApi posts the merchant identifier, email and a
 * SHA-512 key. A successful reply is parsed into SavedCardModel objects and handed to the adapter.
 * An error reply shows a dialog unless its message is "Unauthenticated.".
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.MyAccountSavedCardsRecyclerAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.SavedCardModel;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of four views and as the callback of the error dialog it
 * opens.
 */
public class MyAccountActivity extends AppCompatActivity implements View.OnClickListener,
        ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener{
    public static final String TAG = "MyAccountActivity";

    /**
     * Not reassigned in this class, so showStatusbar always takes the dark-icon branch.
     */
    private boolean shouldChangeStatusBarTintToDark = true;


    private TextView tv_no_record_found;
    private ImageView back_img;
    private LinearLayout my_account_container;
    private ConstraintLayout fl_container;
    private TextView txt_full_name, txt_email, profile_name;
    private Button name_edit_btn, email_edit_btn, password_edit_btn;
    private RecyclerView my_account_saved_cards_rv;
    private MyAccountSavedCardsRecyclerAdapter adapter;
    /**
     * Empty default that stays in use when Paper holds nothing under "investerModel".
     */
    private InvesterModel investerModel = new InvesterModel();
    private ArrayList<SavedCardModel> savedCards = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this activity and outlives re-creation;
     * onResume clears it before the adapter is rebuilt.
     */
    private static ArrayList<SavedCardModel> initialCards = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        showStatusbar();
        // The null check keeps the default model rather than replacing it with null.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }

        savedCards.clear();

        // initView must run first: setVals writes to the views it finds, and getSavedCardsApi
        // needs fl_container for its snackbar and the adapter from setVals.
        initView();
        setVals();

        getSavedCardsApi();

    }

    private void setVals() {
        // The adapter starts on initialCards; fetched cards reach it later through notifyAdapter.
        adapter = new MyAccountSavedCardsRecyclerAdapter(MyAccountActivity.this, initialCards);
        my_account_saved_cards_rv.setLayoutManager(new LinearLayoutManager(this));
        my_account_saved_cards_rv.setAdapter(adapter);


        profile_name.setText(investerModel.getFullname());
        txt_full_name.setText(investerModel.getFullname());
        txt_email.setText(investerModel.getEmail());
    }

    private void initView() {

        fl_container = findViewById(R.id.fl_container);
        tv_no_record_found = findViewById(R.id.tv_no_record_found);
        back_img = findViewById(R.id.back_img);

        profile_name = findViewById(R.id.profile_name);
        txt_full_name = findViewById(R.id.txt_full_name);
        txt_email = findViewById(R.id.txt_email);
        name_edit_btn = findViewById(R.id.name_edit_btn);
        email_edit_btn = findViewById(R.id.email_edit_btn);
        password_edit_btn = findViewById(R.id.password_edit_btn);
        my_account_saved_cards_rv = findViewById(R.id.my_account_saved_cards_rv);


        my_account_container = findViewById(R.id.my_account_container);
        // Stays hidden until a successful reply carries an empty card list.
        tv_no_record_found.setVisibility(View.GONE);


        back_img.setOnClickListener(this);
        name_edit_btn.setOnClickListener(this);
        email_edit_btn.setOnClickListener(this);
        password_edit_btn.setOnClickListener(this);


    }


    private void showStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the window lay out under the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (shouldChangeStatusBarTintToDark) {
                // Dark status bar icons on a light background.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // We want to change tint color to white again.
                // You can also record the flags in advance so that you can turn UI back completely if
                // you have set other flags before, such as translucent or full screen.
                decorView.setSystemUiVisibility(0);
            }
        }

    }


    /**
     * Nothing follows the OK tap; the id ("err" as passed in onErrorResponse) is ignored.
     */
    @Override
    public void onCustomizedErrorDialogOkClick(String id) {

    }

    @Override
    public void onClick(View v) {

        // The name and email buttons share one target screen.
        switch (v.getId()) {

            case R.id.back_img:
                // Calls the override below, which opens the projects screen instead of finishing
                // this one.
                onBackPressed();

                break;
            case R.id.name_edit_btn:
            case R.id.email_edit_btn:
                startActivity(new Intent(this, UpdateNameAndEmailActivity.class));
                break;
            case R.id.password_edit_btn:
                startActivity(new Intent(this, UpdatePasswordActivity.class));
                break;
        }

    }


    private void getSavedCardsApi() {

        // When offline, only a snackbar shows and no request is sent, so the list keeps what it
        // showed.
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(fl_container, getResources()
                    .getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        String hash = "";
        // If hashing or a put throws, the trace is printed and the request is still sent with the
        // fields added before the failure.
        try {
            // Arguments go in as key, merchant, email, but generateHash concatenates them as
            // merchant + email + key.
            hash = generateHash(
                    getResources().getString(R.string.hash_key),
                    getResources().getString(R.string.merchant_identifier),
                    investerModel.getEmail());
            jsonObject.put("merchant_identifier", getResources().getString(R.string.merchant_identifier));
            jsonObject.put("email", investerModel.getEmail());
            jsonObject.put("key", hash);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // TAG is passed as the request tag; the callbacks below receive the reply.
        NetworkRequest.getInstance(MyAccountActivity.this).strReqPostJsonWithLoader
                (this, "https://www.gateway.example/paymentGateway/fetch_card", TAG, jsonObject, new MyNetworkResponse() {
                    @Override
                    public void onSuccessResponse(String result) {
                        // Cleared before parsing so a repeated reply does not append the same
                        // cards twice.
                        savedCards.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // Cards are parsed only when status_code reads "0"; optString also
                            // turns a numeric 0 into "0". Any other code is only logged.
                            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {

                                try {

                                    // card_list is read as text and reparsed, so either an array
                                    // or a string holding an array works; a missing key gives ""
                                    // and throws, caught below.
                                    JSONArray data = new JSONArray(jsonObject.optString("card_list"));
                                    if (data.length() > 0) {

                                        tv_no_record_found.setVisibility(View.GONE);
                                        for (int i = 0; i < data.length(); i++) {

                                            JSONObject cardObject = data.getJSONObject(i);

                                            SavedCardModel model = new SavedCardModel();


                                            // Missing fields fall back to 0 for optInt and "" for
                                            // optString rather than throwing.
                                            int card_id = cardObject.optInt("card_id");
                                            String card_no = cardObject.optString("card_no");
                                            String card_holder_name = cardObject.optString("card_holder_name");
                                            String card_expiry_month = cardObject.optString("card_expiry_month");
                                            String card_expiry_year = cardObject.optString("card_expiry_year");
                                            String card_type = cardObject.optString("card_type");
                                            String card_scheme = cardObject.optString("card_scheme");

                                            model.setCard_id(card_id);
                                            model.setCard_no(card_no);
                                            model.setCard_holder_name(card_holder_name);
                                            model.setCard_expiry_month(card_expiry_month);
                                            model.setCard_expiry_year(card_expiry_year);
                                            model.setCard_type(card_type);
                                            model.setCard_scheme(card_scheme);


                                            savedCards.add(model);


                                        }

                                        // Reached only when at least one card was parsed.
                                        adapter.notifyAdapter(savedCards);


                                    } else {
                                        // An empty array shows the no-record text and leaves the
                                        // adapter unchanged.
                                        tv_no_record_found.setVisibility(View.VISIBLE);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Logs the raw reply whatever its status code, once it has parsed as
                            // JSON.
                            Log.d(TAG, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = "";
                        NetworkResponse networkResponse = error.networkResponse;

                        // With no network response, as on a timeout, nothing is shown.
                        if (networkResponse != null && networkResponse.data != null) {

                            String jsonError = new String(networkResponse.data);
                            // Pulls the "message" field out of the error body.
                            errorMessage = HandleErrorMsgFromVolley.trimMessage(jsonError, "message");

                            if (errorMessage != null && !errorMessage.equals("")) {
                                try {
                                    // Compared ignoring case; this exact text is dropped silently.
                                    if (errorMessage.equalsIgnoreCase("Unauthenticated.")) {
                                        // Unauthenticated errors are not shown to the user.
                                    } else {
                                        ErrorMsgDialogFragmentCustomized errorMsgDialogFragment = new ErrorMsgDialogFragmentCustomized();
                                        // Message, OK label and dialog id "err"; setting callBack
                                        // routes the OK tap to onCustomizedErrorDialogOkClick.
                                        errorMsgDialogFragment.passModelValue(MyAccountActivity.this, errorMessage, getResources().getString(R.string.ok), "err");
                                        errorMsgDialogFragment.callBack = MyAccountActivity.this;
                                        errorMsgDialogFragment.show(MyAccountActivity.this.getFragmentManager(), "err");

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        }

                    }
                });


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a value written to Paper under this key while another screen
        // was on top is shown.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }
        savedCards.clear();
        // Both lists are emptied, views rebound, the adapter rebuilt on the empty initialCards and
        // the cards fetched again.
        initialCards.clear();
        initView();
        setVals();

        getSavedCardsApi();

    }


    /**
     * Builds the gateway key as the SHA-512 hex of merchant + email + hash_key, e.g. merchant
     * "M1", email "a@b" and key "K" hash the text "M1a@bK".
     */
    private static String generateHash(String hash_key, String merchant_identifier, String email) {
        String strMsg = merchant_identifier + email + hash_key;
        String encoded = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            try {
                // If UTF-8 were unsupported, nothing is fed in and the digest is that of empty
                // input.
                md.update(strMsg.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] digest = md.digest();
            // Signum 1 reads the 64 digest bytes as a positive number; the hex has no leading
            // zeros, so a digest starting with byte 0x0A yields a string starting "a" of fewer
            // than 128 characters.
            encoded = new BigInteger(1, digest).toString(16);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null when SHA-512 is unavailable; JSONObject.put with a null value removes "key" instead
        // of adding it.
        return encoded;
    }


    @Override
    public void onBackPressed() {
        // Back does not call super, so this activity is not finished directly;
        // FLAG_ACTIVITY_CLEAR_TOP closes every activity above an existing
        // InvesterCheckoutProjectsActivity in the task, including this one.
        Intent intent = new Intent(getApplicationContext(), InvesterCheckoutProjectsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


}
