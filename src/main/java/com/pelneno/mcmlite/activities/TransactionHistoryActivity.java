/*
 * Shows a logged-in user's transactions for a chosen month. On creation it loads the stored
 * investor profile from Paper, wires the views and adapters, then fetches the list of selectable
 * months. Once the months spinner has items, a selection calls onItemSelected, which posts that
 * month and year to the history endpoint and rebuilds the list shown in the RecyclerView.
 * monthsModels and transactionHistoryModels are handed to the two adapters and refilled in place
 * before each notifyAdapter call. Tapping a row opens the receipt screen with that transaction
 * parcelled into the intent.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.MonthYearArrayAdapter;
import com.pelneno.mcmlite.adapters.TransactionHistoryRecyclerAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.models.FieldModel;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.MonthsModel;
import com.pelneno.mcmlite.models.TransactionHistoryModel;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for header icon clicks, spinner selection, the error
 * dialog's OK button and history row taps.
 */
public class TransactionHistoryActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener, TransactionHistoryRecyclerAdapter.OnHistoryRowClickListener {

    /**
     * Passed to NetworkRequest with each request made here.
     */
    private static final String TAG = "TransactionHistoryActivity";
    /*
     * defined layout
     * */
    private RelativeLayout rl_container;
    private TextView tv_no_record_found;
    private Spinner sp_months;
    private RecyclerView rv_history;

    /*
     * defined model and it's variables
     * */
    private ArrayList<MonthsModel> monthsModels = new ArrayList<>();
    private MonthYearArrayAdapter adapter;
    /**
     * Holds the month number of the latest spinner selection and stays empty until the first
     * selection arrives.
     */
    private String selected_month = "";

    /**
     * Backing list for the history adapter; it is cleared and refilled only when a response
     * contains at least one transaction.
     */
    private ArrayList<TransactionHistoryModel> transactionHistoryModels = new ArrayList<>();
    private TransactionHistoryRecyclerAdapter historyAdapter;
    private ImageView iv_header_nav, iv_header_logout;
    /**
     * Default model used when no profile is stored, so setVals calls getUser_type() on a non-null
     * object.
     */
    private InvesterModel investerModel = new InvesterModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        // The null check keeps the default instance rather than replacing it with null when
        // nothing is stored under "investerModel".
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }
        // Order matters: views must be looked up before listeners and adapters are attached to
        // them, and the profile must be loaded before setVals passes its user type to the history
        // adapter.
        initViews();
        setListeners();
        setVals();

        //api call
        get_months_api();
    }

    private void setVals() {
        // The spinner adapter starts on the empty monthsModels list, and items appear only after
        // get_months_api succeeds.
        adapter = new MonthYearArrayAdapter(this, R.layout.row_months_spinner, R.id.tv_month, monthsModels);
        sp_months.setAdapter(adapter);

        // Receives the stored user type; the callback set next routes row taps to
        // onReceiptRowClick.
        historyAdapter = new TransactionHistoryRecyclerAdapter(this, transactionHistoryModels, investerModel.getUser_type());
        historyAdapter.callback = this;
        rv_history.setLayoutManager(new LinearLayoutManager(this));
        rv_history.setAdapter(historyAdapter);

        // The right header icon is drawn as a home icon, and onClick finishes the activity when it
        // is tapped.
        iv_header_logout.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
    }

    private void initViews() {
        rl_container = findViewById(R.id.rl_container);
        iv_header_nav = findViewById(R.id.iv_header_nav);
        iv_header_logout = findViewById(R.id.iv_header_logout);
        sp_months = findViewById(R.id.sp_months);
        rv_history = findViewById(R.id.rv_history);
        tv_no_record_found = findViewById(R.id.tv_no_record_found);
    }

    private void setListeners() {
        iv_header_nav.setOnClickListener(this);
        iv_header_logout.setOnClickListener(this);
        sp_months.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The home icon closes this screen with finish(), while the nav icon goes through
            // onBackPressed.
            case R.id.iv_header_logout:
                finish();
                break;
            case R.id.iv_header_nav:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_months:
                // The month number and the history request both come from the same position in
                // monthsModels, so the spinner position must index that list; for example,
                // position 0 requests the first month returned by the months API.
                selected_month = monthsModels.get(position).getMonth_number();
                transaction_history_api(monthsModels.get(position));
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Sends month and year as POST params. With no connection only a Snackbar appears, no request
     * is made, and the list keeps its previous contents.
     */
    private void transaction_history_api(final MonthsModel model) {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        } else {
            HashMap<String, String> mApiParams = new HashMap<>();
            mApiParams.put("month", model.getMonth_number());
            mApiParams.put("year", model.getYear());
            NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://payments.example/api/transaction-history", TAG, mApiParams, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    try {
                        JSONArray mJsonArray = new JSONArray(response);
                        // An empty array leaves transactionHistoryModels untouched and only
                        // switches the visibility to the no-record text.
                        if (mJsonArray.length() > 0) {
                            transactionHistoryModels.clear();
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                                // getJSONArray throws if "fields" is missing, which ends parsing
                                // at the catch below; entries already added stay in the list and
                                // the adapter is not notified.
                                JSONArray fields_array = mJsonObject.getJSONArray("fields");
                                ArrayList<FieldModel> fieldModels = new ArrayList<>();
                                fieldModels.clear();
                                if (fields_array.length() > 0) {
                                    for (int j = 0; j < fields_array.length(); j++) {
                                        JSONObject field_obj = fields_array.getJSONObject(j);
                                        FieldModel fieldModel = new FieldModel();
                                        // optString returns "" for missing keys, so an absent
                                        // name, value or image becomes an empty string rather than
                                        // null.
                                        fieldModel.setName(field_obj.optString("name"));
                                        fieldModel.setValue(field_obj.optString("value"));
                                        fieldModel.setImage(field_obj.optString("image"));
                                        fieldModels.add(fieldModel);
                                    }

                                }
                                TransactionHistoryModel transactionHistoryModel = new TransactionHistoryModel();
                                // Top-level keys map onto model fields; the server's "status_name"
                                // becomes the status and "image_path" becomes the merchant image.
                                transactionHistoryModel.setTrans_id(mJsonObject.optString("id"));
                                transactionHistoryModel.setMerchant_name(mJsonObject.optString("merchant_name"));
                                transactionHistoryModel.setPayment_type(mJsonObject.optString("payment_type"));
                                transactionHistoryModel.setCurrency(mJsonObject.optString("currency"));
                                transactionHistoryModel.setAmount(mJsonObject.optString("amount"));
                                transactionHistoryModel.setStatus(mJsonObject.optString("status_name"));
                                transactionHistoryModel.setStatus_id(mJsonObject.optString("status_id"));
                                transactionHistoryModel.setMerchant_img(mJsonObject.optString("image_path"));
                                transactionHistoryModel.setCreated_at(mJsonObject.optString("created_at"));
                                transactionHistoryModel.setFieldModels(fieldModels);
                                transactionHistoryModels.add(transactionHistoryModel);
                            }
                            // notifyAdapter runs once after the whole list is rebuilt, then the
                            // list is shown and the empty text is hidden.
                            historyAdapter.notifyAdapter(transactionHistoryModels);
                            rv_history.setVisibility(View.VISIBLE);
                            tv_no_record_found.setVisibility(View.GONE);
                        } else {
                            rv_history.setVisibility(View.GONE);
                            tv_no_record_found.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only errors that carry a response body lead to a dialog; errors without
                    // networkResponse data end here with nothing shown.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        // The dialog text is err_msg followed by any non-empty password, client_id
                        // and client_secret values, each on its own line; for example, err_msg
                        // "Invalid request" with client_id "Required" gives "Invalid
                        // request\nRequired".
                        String msg = HandleErrorMsgFromVolley.trimMessage(jsonError, "err_msg");
                        String pass = HandleErrorMsgFromVolley.trimMessage(jsonError, "password");
                        String client_id = HandleErrorMsgFromVolley.trimMessage(jsonError, "client_id");
                        String client_secret = HandleErrorMsgFromVolley.trimMessage(jsonError, "client_secret");
                        if (pass != null && !pass.equals("")) {
                            msg += "\n" + pass;
                        }
                        if (client_id != null && !client_id.equalsIgnoreCase("")) {
                            msg += "\n" + client_id;
                        }

                        if (client_secret != null && !client_secret.equalsIgnoreCase("")) {
                            msg += "\n" + client_secret;
                        }
                        try {
                            if (msg != null && !msg.equals("")) {
                                // A message equal to "Unauthenticated.", ignoring case, shows no
                                // dialog.
                                if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                    // unauthenticated errors are not shown
                                } else {
                                    ErrorMsgDialogFragmentCustomized customized = new ErrorMsgDialogFragmentCustomized();
                                    // The type string "transaction_history_error" distinguishes
                                    // this dialog from the "get_months_error" one raised by the
                                    // months request.
                                    customized.passModelValue(TransactionHistoryActivity.this, msg, getResources().getString(R.string.ok), "transaction_history_error");
                                    customized.callBack = TransactionHistoryActivity.this;
                                    customized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the selectable months with a GET; each entry supplies a display name, a month number
     * and a year, and the spinner is refreshed only when the array is non-empty.
     */
    private void get_months_api() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        } else {
            NetworkRequest.getInstance(this).strReqGetWithLoader(this, "https://payments.example/api/get-month", TAG, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    try {
                        JSONArray array = new JSONArray(response);
                        // An empty array leaves any existing months in place and the spinner
                        // unchanged.
                        if (array.length() > 0) {
                            monthsModels.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject mJsonObject = array.getJSONObject(i);
                                MonthsModel model = new MonthsModel();
                                model.setMonth_name(mJsonObject.optString("month_name"));
                                model.setMonth_number(mJsonObject.optString("month_number"));
                                model.setYear(mJsonObject.optString("year"));
                                monthsModels.add(model);
                            }
                            adapter.notifyAdapter(monthsModels);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as the history request, differing only in the dialog
                    // type string.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        String msg = HandleErrorMsgFromVolley.trimMessage(jsonError, "err_msg");
                        String pass = HandleErrorMsgFromVolley.trimMessage(jsonError, "password");
                        String client_id = HandleErrorMsgFromVolley.trimMessage(jsonError, "client_id");
                        String client_secret = HandleErrorMsgFromVolley.trimMessage(jsonError, "client_secret");
                        if (pass != null && !pass.equals("")) {
                            msg += "\n" + pass;
                        }
                        if (client_id != null && !client_id.equalsIgnoreCase("")) {
                            msg += "\n" + client_id;
                        }

                        if (client_secret != null && !client_secret.equalsIgnoreCase("")) {
                            msg += "\n" + client_secret;
                        }
                        try {
                            if (msg != null && !msg.equals("")) {
                                if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                    // unauthenticated errors are not shown
                                } else {
                                    ErrorMsgDialogFragmentCustomized customized = new ErrorMsgDialogFragmentCustomized();
                                    customized.passModelValue(TransactionHistoryActivity.this, msg, getResources().getString(R.string.ok), "get_months_error");
                                    customized.callBack = TransactionHistoryActivity.this;
                                    customized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Both error types end at the dialog, and no action here follows the OK click.
     */
    @Override
    public void onCustomizedErrorDialogOkClick(String type) {

    }

    @Override
    public void onReceiptRowClick(final int position) {
        // The position comes from the history adapter and indexes transactionHistoryModels
        // directly, so the adapter's rows must follow the order of this list.
        TransactionHistoryModel model = transactionHistoryModels.get(position);
        Intent intent = new Intent(this, TransactionReceiptActivity.class);
        Bundle bundle = new Bundle();
        // The model is parcelled inside a nested Bundle stored under "model", so the receipt
        // screen has to read that bundle first and then "historyModel" from it.
        bundle.putParcelable("historyModel", model);
        intent.putExtra("model", bundle);
        startActivity(intent);
    }
}
