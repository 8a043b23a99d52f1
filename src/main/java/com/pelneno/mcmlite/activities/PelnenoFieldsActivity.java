/*
 * Collects a payment amount, remarks and currency for a merchant project and passes them to the
 * agreement screen. onCreate loads the stored "investerModel" from Paper, finds the views, wires
 * the listeners, requests the project's currencies and then fills the views. The currency list is
 * shared with the spinner adapter. The spinner listener sets the currency code and the flag that
 * validate reads, and the currency callback calls the adapter that setVals creates, so setVals
 * must have run before a response arrives. Continue validates the input, writes the updated model
 * back to Paper and opens AgreementSignatureActivity, which reads it from there.
 */
package com.pelneno.mcmlite.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.earthling.atminput.ATMEditText;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.CurrencyArrayAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.CircleTransform;
import com.pelneno.mcmlite.models.CurrencyModel;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons and header icons, and as the callback of every error
 * dialog it opens; the dialog OK callback ignores its tag.
 */
public class PelnenoFieldsActivity extends AppCompatActivity implements View.OnClickListener, ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener {

    private static final String TAG = PelnenoFieldsActivity.class.getSimpleName();
    /**
     * Amount field; setListeners starts it at "0.00" with decimals on and delimiter and spacing
     * off.
     */
    private ATMEditText etATMInput;
    private EditText et_remarks;
    private Button btn_back, btn_continue;
    private LinearLayout ll_payment_container;
    private RelativeLayout rl_container;
    private Animation slideUp, slideDown;
    /**
     * Holds the amount that validate parsed; onClick formats it only after validate has returned
     * true.
     */
    private Double amount_d = 0.0;
    private String remarks = "";
    /**
     * These defaults stay in use only when Paper holds no "investerModel"; otherwise onCreate
     * replaces both.
     */
    private InvesterModel investerModel = new InvesterModel();
    private ProjectModel projectModel = new ProjectModel();
    private ImageView iv_merchant_img, iv_header_logout, iv_header_back, iv_indicator1, iv_indicator2, iv_indicator3;
    private ProgressBar pb;
    private TextView tv_merchant_name, tv_add, tv_selected_currency, tv_transaction_limit_txt;
    /**
     * The adapter wraps this same list, so items that getCurrenciesAPI adds show in the spinner
     * once the adapter is notified.
     */
    private ArrayList<CurrencyModel> currencyModels = new ArrayList<>();
    private CurrencyArrayAdapter currencyArrayAdapter;
    /**
     * Defaults to "MYR" until the spinner reports a selection; otherCurrencyChoosen is true for
     * any other code and lifts the 100000 cap in validate.
     */
    private String str_currency = "MYR";
    private boolean otherCurrencyChoosen = false;
    private Spinner sp_currency;
    private CheckBox chk_fav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pelneno_fields);
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
            projectModel = investerModel.getProjectModel();
        }
        // The order matters: the listener and value methods use fields that initViews assigns.
        initViews();
        setListeners();
        getCurrenciesAPI();
        setVals();
    }

    private void setListeners() {
        btn_back.setOnClickListener(this);
        btn_continue.setOnClickListener(this);
        iv_header_back.setOnClickListener(this);
        iv_header_logout.setOnClickListener(this);
        etATMInput.setText("0.00");
        etATMInput.Delimiter = false;
        etATMInput.Spacing = false;
        etATMInput.Decimals = true;
        sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes currencyModels, which is the list backing the adapter.
                str_currency = currencyModels.get(position).getCode();
                tv_selected_currency.setText("(" + str_currency + ")");
                // The case-insensitive match means "myr" also counts as the home currency. Any
                // other code hides the limit text and opens a notice dialog tagged
                // "other_currency_chosen".
                if (!str_currency.equalsIgnoreCase("MYR")) {
                    otherCurrencyChoosen = true;
                    tv_transaction_limit_txt.setVisibility(View.GONE);
                    ErrorMsgDialogFragmentCustomized errorMsgDialogFragment = new ErrorMsgDialogFragmentCustomized();
                    errorMsgDialogFragment.passModelValue(PelnenoFieldsActivity.this, getResources().getString(R.string.other_currency_chosen_popup_txt), getResources().getString(R.string.ok), "other_currency_chosen");
                    errorMsgDialogFragment.callBack = PelnenoFieldsActivity.this;
                    errorMsgDialogFragment.show(PelnenoFieldsActivity.this.getFragmentManager(), ErrorMsgDialogFragmentCustomized.TAG);
                } else {
                    otherCurrencyChoosen = false;
                    tv_transaction_limit_txt.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // This listener also fires when code calls setChecked, as setVals and the revert paths in
        // addDeleteFavAPI do.
        chk_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // Those calls set the box to the stored flag, so this check stops them from
                // sending a request. Only a user change that differs from the flag reaches the
                // server.
                if (isChecked != projectModel.isFavourite()) {
                    if (isChecked) {
                        //add to fav
                        addDeleteFavAPI("https://merchant-api.example/api/merchant/favourite/add");
                    } else {
                        //remove from fav
                        addDeleteFavAPI("https://merchant-api.example/api/merchant/favourite/delete");
                    }

                }
            }
        });
    }

    /**
     * Also sets the header's right icon to a home image and marks the first of the three page
     * indicators as active.
     */
    private void initViews() {
        rl_container = findViewById(R.id.rl_container);
        ll_payment_container = findViewById(R.id.ll_payment_container);
        btn_back = findViewById(R.id.btn_back);
        btn_continue = findViewById(R.id.btn_continue);
        slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        etATMInput = findViewById(R.id.etATMInput);
        et_remarks = findViewById(R.id.et_remarks);
        iv_merchant_img = findViewById(R.id.iv_merchant_img);
        pb = findViewById(R.id.pb);
        tv_merchant_name = findViewById(R.id.tv_merchant_name);
        tv_add = findViewById(R.id.tv_add);
        tv_transaction_limit_txt = findViewById(R.id.tv_transaction_limit_txt);
        tv_selected_currency = findViewById(R.id.tv_selected_currency);

        iv_header_logout = findViewById(R.id.iv_header_logout);
        iv_header_back = findViewById(R.id.iv_header_nav);
        iv_header_logout.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        iv_indicator1 = findViewById(R.id.iv_indicator1);
        iv_indicator2 = findViewById(R.id.iv_indicator2);
        iv_indicator3 = findViewById(R.id.iv_indicator3);
        iv_indicator1.setImageDrawable(getResources().getDrawable(R.drawable.ic_page_indication_active));
        sp_currency = findViewById(R.id.sp_currency);
        chk_fav = findViewById(R.id.chk_fav);
    }

    /**
     * Shows the project's name, address and favourite state, then loads the image if its URL is
     * neither null nor empty.
     */
    private void setVals() {
        tv_merchant_name.setText(projectModel.getName());
        tv_add.setText(projectModel.getAddress());
        chk_fav.setChecked(projectModel.isFavourite());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Must match the name passed to makeSceneTransitionAnimation in onClick for the shared
            // image transition to link the two screens.
            iv_merchant_img.setTransitionName("merchant_img");
        }
        if (projectModel.getImg_url() != null && !projectModel.getImg_url().equalsIgnoreCase("")) {
            // The progress bar is hidden only in onSuccess.
            pb.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(projectModel.getImg_url())
                    .transform(new CircleTransform())
                    .resize((int) getResources().getDimension(R.dimen._80sdp), (int) getResources().getDimension(R.dimen._80sdp))
                    .centerInside()
                    .into(iv_merchant_img, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
        // Created after getCurrenciesAPI has queued its request; the success callback depends on
        // this field being set by then.
        currencyArrayAdapter = new CurrencyArrayAdapter(PelnenoFieldsActivity.this, R.layout.row_spinner_currency, R.id.tv_currency_name, currencyModels);
        sp_currency.setAdapter(currencyArrayAdapter);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.iv_header_nav:
                onBackPressed();
                break;

            case R.id.iv_header_logout:
                // User type "5" goes to the project grid and "6" to the merchant home. For any
                // other type no screen is started, but finishAffinity still closes this task's
                // activities.
                if (investerModel.getUser_type().equalsIgnoreCase("5")) {
                    startActivity(new Intent(this, InvesterCheckoutProjectsActivityGrid.class));
                } else if (investerModel.getUser_type().equalsIgnoreCase("6")) {
                    startActivity(new Intent(this, MerchantHomeActivity.class));
                }
                ActivityCompat.finishAffinity(this);
                break;

            case R.id.btn_continue:
                // Nothing is saved or started unless validate has parsed the amount and accepted
                // it.
                if (validate()) {
                    // The stored amount always has two decimals and a dot, whatever the device
                    // locale: an amount of 1234.5 is saved as "1234.50" before the next screen
                    // reads it.
                    projectModel.setFinal_amount(String.format(Locale.US, "%.2f", amount_d));
                    projectModel.setRemarks(remarks);
                    projectModel.setStr_currency(str_currency);
                    investerModel.setProjectModel(projectModel);
                    // The model is written before the next activity starts, because that screen
                    // reads it from Paper.
                    Paper.book().write("investerModel", investerModel);
                    Intent i = new Intent(this, AgreementSignatureActivity.class);
                    // The scene transition API exists only from Lollipop; older devices get a
                    // plain start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Bundle options = ActivityOptions
                                .makeSceneTransitionAnimation(PelnenoFieldsActivity.this, iv_merchant_img, "merchant_img")
                                .toBundle();
                        startActivity(i, options);
                    } else {
                        startActivity(i);
                    }
                }
                break;
        }
    }

    /**
     * Returns true only for an accepted amount. The order of checks matters: the 100000 cap is
     * checked first and only for MYR, so 150000 MYR shows the exceed dialog, while 150000 in
     * another currency passes. Any amount below 1 in any currency shows the minimum message. Empty
     * text shows the empty message.
     */
    private boolean validate() {
        if (etATMInput.getText().toString().trim().length() > 0) {
            // Whitespace is removed and then commas, so "1,234.50" becomes 1234.5.
            amount_d = getDoubleValue(etATMInput.getText().toString().trim().replaceAll("\\s", ""));
            // Remarks are read only when an amount is present, and are trimmed; empty remarks are
            // allowed.
            remarks = et_remarks.getText().toString().trim();
            if (!otherCurrencyChoosen && amount_d > 100000) {
                ErrorMsgDialogFragmentCustomized errorMsgDialogFragment = new ErrorMsgDialogFragmentCustomized();
                errorMsgDialogFragment.passModelValue(this, getResources().getString(R.string.err_payment_amount_exceed), getResources().getString(R.string.ok), "err");
                errorMsgDialogFragment.callBack = PelnenoFieldsActivity.this;
                errorMsgDialogFragment.show(getFragmentManager(), "err");
                return false;
            } else if (amount_d < 1) {
                String msg = getResources().getString(R.string.amount_min_limit_other);
                // The string resource holds a "####" placeholder, which is replaced by the current
                // code, for example "MYR".
                msg = msg.replace("####", str_currency);
                Snackbar.make(rl_container, msg, Snackbar.LENGTH_LONG).show();
                return false;
            } else if (amount_d == 0) {
                Snackbar.make(rl_container, getResources().getString(R.string.amount_empty), Snackbar.LENGTH_LONG).show();
                return false;
            } else {
                return true;
            }
        } else {
            Snackbar.make(rl_container, getResources().getString(R.string.amount_empty), Snackbar.LENGTH_LONG).show();
        }

        return false;
    }

    @Override
    public void onCustomizedErrorDialogOkClick(String TAG) {

    }

    private void getCurrenciesAPI() {
        // When offline, only a snackbar is shown and no request is made, so the list stays empty
        // and the currency stays "MYR".
        if (!NetworkUtil.isConnected(PelnenoFieldsActivity.this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        // GETs the currencies for this project; the project id is appended to the path.
        NetworkRequest.getInstance(PelnenoFieldsActivity.this).strReqGetWithLoader(PelnenoFieldsActivity.this, "https://merchant-api.example/api/currencies/" + projectModel.getId(), TAG, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONArray responseArray = new JSONArray(response);
                    // An empty array leaves the spinner empty. A single entry disables the
                    // spinner, since there is nothing to choose.
                    if (responseArray.length() > 0) {
                        if (responseArray.length() == 1) {
                            sp_currency.setEnabled(false);
                        }
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject object = responseArray.getJSONObject(i);
                            CurrencyModel currencyModel = new CurrencyModel();
                            // optString gives an empty string for a missing key, so a malformed
                            // entry still adds a row with blank fields.
                            currencyModel.setId(object.optString("id"));
                            currencyModel.setIcon_url(object.optString("icon_url"));
                            currencyModel.setName(object.optString("name"));
                            currencyModel.setCode(object.optString("code"));
                            currencyModels.add(currencyModel);
                        }
                        // Items were added straight to the shared list, so the adapter must be
                        // told before the spinner shows them.
                        currencyArrayAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure with no response body, such as a timeout, shows nothing.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String jsonError = new String(response.data);

                    // Takes the "message" field from the error body. A null or empty message shows
                    // no dialog, and neither does "Unauthenticated.".
                    String msg = HandleErrorMsgFromVolley.trimMessage(jsonError, "message");
                    if (msg != null) {
                        try {
                            if (!msg.equals("")) {
                                if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                }
                                ErrorMsgDialogFragmentCustomized errorMsgDialogFragment = new ErrorMsgDialogFragmentCustomized();
                                errorMsgDialogFragment.passModelValue(PelnenoFieldsActivity.this, msg, getResources().getString(R.string.ok), "currencies_error");
                                errorMsgDialogFragment.callBack = PelnenoFieldsActivity.this;
                                errorMsgDialogFragment.show(getFragmentManager(), "err");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the add or remove request chosen by the checkbox listener. On success the stored flag
     * is flipped, so it matches the box again.
     */
    private void addDeleteFavAPI(String url) {
        if (!NetworkUtil.isConnected(PelnenoFieldsActivity.this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            // Puts the box back to the unchanged flag; the guard in the checkbox listener keeps
            // this from sending another request.
            chk_fav.setChecked(projectModel.isFavourite());
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();

        // The body holds the merchant id and the project's salesperson id.
        params.put("merchant_id", projectModel.getId());
        params.put("salesperson_id", projectModel.getSalesPersonsModel().getId());
        NetworkRequest.getInstance(PelnenoFieldsActivity.this)
                .strReqPostWithLoader(PelnenoFieldsActivity.this, url, TAG, params, new MyNetworkResponse() {
                    @Override
                    public void onSuccessResponse(String response) {
                        // The flag is toggled, not set from the box, which assumes that one
                        // request was in flight for the one change.
                        projectModel.setFavourite(!projectModel.isFavourite());
                        // Marks that an action was done and saves the model, so the new favourite
                        // state is kept in Paper.
                        investerModel.setActionPerformed(true);
                        Paper.book().write("investerModel", investerModel);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The box goes back to the flag, which the failed request left unchanged.
                        chk_fav.setChecked(projectModel.isFavourite());
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String jsonError = new String(response.data);

                            String msg = HandleErrorMsgFromVolley.trimMessage(jsonError, "message");
                            if (msg != null) {
                                try {
                                    if (!msg.equals("")) {
                                        if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                            return;
                                        }
                                        ErrorMsgDialogFragmentCustomized errorMsgDialogFragment = new ErrorMsgDialogFragmentCustomized();
                                        errorMsgDialogFragment.passModelValue(PelnenoFieldsActivity.this, msg, getResources().getString(R.string.ok), "add_remove_fav_err");
                                        errorMsgDialogFragment.callBack = PelnenoFieldsActivity.this;
                                        errorMsgDialogFragment.show(getFragmentManager(), "err");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

    }

    // Removes thousands separators before parsing
    private Double getDoubleValue(String amount) {
        String[] amountArray;
        String new_amount;
        Double amount_value;
        // Splits on commas and joins the pieces, so "1,234,567.89" becomes "1234567.89" before
        // parsing. Text without commas is parsed as it is. Dots are left in place, so they stay
        // decimal points.
        amountArray = amount.split(",");
        if (amountArray.length > 1) {
            new_amount = "";
            for (int i = 0; i < amountArray.length; i++) {
                new_amount = new_amount.concat(amountArray[i]);
            }
            amount_value = Double.parseDouble(new_amount);

        } else {
            amount_value = Double.parseDouble(amount);
        }
        return amount_value;
    }
}
