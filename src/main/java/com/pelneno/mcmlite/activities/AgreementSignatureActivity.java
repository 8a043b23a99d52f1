/*
 * Loads the investor and its project from Paper storage, fills a summary of amount, fee, total and
 * remarks, and fetches the investor's saved cards from the gateway into a selectable list. The
 * card choice lives in card_id and card_type, where 0 and "" stand for a new card; the new-card
 * radio button and the list's click callback keep them in step. Pay goes ahead only with the
 * agreement box ticked; createTransactionApi then posts the project and card choice to the backend
 * and, on success, writes the updated model back to Paper before UpayDeposit starts. Both network
 * calls report failures through showError.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.PaymentDetailSavedCardsRecyclerAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.models.SavedCardModel;

import io.paperdb.Paper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step before the gateway: shows what is about to be paid, takes the user's agreement and the
 * card (a saved one or a new one), asks for a transaction and hands over to UpayDeposit.
 */
public class AgreementSignatureActivity extends BaseActivity implements View.OnClickListener,
        PaymentDetailSavedCardsRecyclerAdapter.SingleClickListener, PaymentDetailSavedCardsRecyclerAdapter.SelectionChangedListener {
    /**
     * Tag handed to NetworkRequest with each request from this screen.
     */
    public static String TAG = "AgreementSignatureActivity";
    private InvesterModel investerModel = new InvesterModel();
    private ProjectModel projectModel = new ProjectModel();
    private RelativeLayout rl_container;
    private RadioButton rb_new_card;
    private CheckBox chk_agree;
    private ArrayList<SavedCardModel> savedCardModels = new ArrayList<>();
    private PaymentDetailSavedCardsRecyclerAdapter adapter;
    /**
     * 0 means no saved card is chosen, so a new card is used; card_type follows it and is "" in
     * that case.
     */
    private int card_id = 0;
    private String card_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_signature);
        // Without a stored model the freshly constructed InvesterModel is kept.
        if (Paper.book().read("investerModel") != null)
            investerModel = Paper.book().read("investerModel");
        projectModel = investerModel.getProjectModel();
        initViews();
        getSavedCardsApi();
    }

    private void initViews() {
        rl_container = findViewById(R.id.rl_container);
        rb_new_card = findViewById(R.id.rb_new_card);
        chk_agree = findViewById(R.id.chk_agree);
        findViewById(R.id.iv_header_nav).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        rb_new_card.setOnClickListener(this);
        // A salesperson with an empty id means the payment goes to the merchant itself, so the
        // merchant name is shown; otherwise the salesperson's name is.
        String name = projectModel.getSalesPersonsModel().getId().equals("") ? projectModel.getName() : projectModel.getSalesPersonsModel().getName();
        // The trailing space separates code from amount, e.g. "USD " + "100.00" shows as "USD
        // 100.00"; remarks get no prefix.
        String currency = projectModel.getStr_currency() + " ";
        ((TextView) findViewById(R.id.tv_merchant_name)).setText(name);
        setRow(R.id.tv_amount, R.string.agreement_amount_txt, projectModel.getEntered_amount(), currency);
        setRow(R.id.tv_convenience_fee, R.string.agreement_fee_txt, projectModel.getConvenience_fee(), currency);
        setRow(R.id.tv_final_amount, R.string.agreement_total_txt, projectModel.getFinal_amount(), currency);
        setRow(R.id.tv_remarks, R.string.agreement_remarks_txt, projectModel.getRemarks(), "");
        RecyclerView rv_saved_cards = findViewById(R.id.rv_saved_cards);
        rv_saved_cards.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps the same list object that the card fetch later fills, and
        // notifyAdapter is handed that list again after loading.
        adapter = new PaymentDetailSavedCardsRecyclerAdapter(this, savedCardModels);
        adapter.setOnItemClickListener(this);
        adapter.setOnSelectionChangedListener(this);
        rv_saved_cards.setAdapter(adapter);
    }

    /**
     * A row the previous step left empty is hidden.
     */
    private void setRow(int id, int label, String value, String prefix) {
        TextView tv = findViewById(id);
        // With label text "Fee", prefix "USD " and value "2.50" the row reads "Fee: USD 2.50".
        tv.setText(getString(label) + ": " + prefix + value);
        tv.setVisibility(value.equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_nav:
                onBackPressed();
                break;
            case R.id.rb_new_card:
                // Choosing a new card clears every saved card's flag and the stored choice, then
                // asks the adapter to redraw its selection.
                for (SavedCardModel model : savedCardModels) {
                    model.setIsselected(false);
                }
                card_id = 0;
                card_type = "";
                adapter.selectedItem();
                break;
            case R.id.btn_pay:
                // Nothing is sent without the tick; the snackbar is the only feedback.
                if (chk_agree.isChecked()) {
                    createTransactionApi();
                } else {
                    Snackbar.make(rl_container, getString(R.string.agreement_required_txt), Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Unticking the chosen card leaves none chosen, which means a new card.
     */
    @Override
    public void onItemClickListener(int position, View view) {
        // The choice follows the card's isselected flag as it stands when the callback arrives:
        // selected gives its id and type, not selected gives 0 and "", and the new-card button is
        // checked exactly when card_id is 0.
        card_id = savedCardModels.get(position).isIsselected() ? savedCardModels.get(position).getCard_id() : 0;
        card_type = card_id == 0 ? "" : savedCardModels.get(position).getCard_type();
        rb_new_card.setChecked(card_id == 0);
    }

    @Override
    public void onSelectionChanged(int position, View view, ArrayList<SavedCardModel> details) {
        // Only redraws; the chosen card is tracked in onItemClickListener.
        adapter.selectedItem();
    }

    private void getSavedCardsApi() {
        // Offline, the list stays empty and paying continues with the default new-card choice.
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchant_identifier", getString(R.string.merchant_identifier));
            jsonObject.put("email", investerModel.getEmail());
            // The key is generateHash of merchant identifier, email and hash key joined in this
            // order with no separators.
            jsonObject.put("key", generateHash(getString(R.string.merchant_identifier) + investerModel.getEmail() + getString(R.string.hash_key)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkRequest.getInstance(this).strReqPostJsonWithLoader(this, "https://www.gateway.example/paymentGateway/fetch_card", TAG, jsonObject, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status_code "0" loads cards; any other status leaves the list as it was
                    // and shows no message.
                    if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                        // card_list is read as a string and parsed again, which works whether the
                        // server sends the list as an array or as JSON text.
                        JSONArray data = new JSONArray(jsonObject.optString("card_list"));
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject card = data.getJSONObject(i);
                            SavedCardModel model = new SavedCardModel();
                            // optInt gives 0 for a missing card_id, the same value that stands for
                            // a new card.
                            model.setCard_id(card.optInt("card_id"));
                            model.setCard_no(card.optString("card_no"));
                            model.setCard_holder_name(card.optString("card_holder_name"));
                            model.setCard_expiry_month(card.optString("card_expiry_month"));
                            model.setCard_expiry_year(card.optString("card_expiry_year"));
                            model.setCard_type(card.optString("card_type"));
                            model.setCard_scheme(card.optString("card_scheme"));
                            // Cards are appended, so each successful fetch adds to whatever the
                            // list already holds.
                            savedCardModels.add(model);
                        }
                        adapter.notifyAdapter(savedCardModels);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        });
    }

    /**
     * Asks the backend for the order the gateway is paid against, and stores what UpayDeposit
     * reads: the order id and card in the investerModel, the customer IP and payment method in the
     * project.
     */
    private void createTransactionApi() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Instalment wins over card type: any non-zero installment sends UpayDeposit.installment;
        // otherwise a card_type of "Debit" in any case picks debit, and anything else, including a
        // new card's "", picks credit.
        final String payment_method_type = projectModel.getInstallment() != 0 ? UpayDeposit.installment
                : card_type.equalsIgnoreCase("Debit") ? UpayDeposit.payment_by_debit : UpayDeposit.payment_by_credit;
        HashMap<String, String> params = new HashMap<>();
        params.put("merchant_id", projectModel.getId());
        params.put("salesperson_id", projectModel.getSalesPersonsModel().getId());
        params.put("amount", projectModel.getFinal_amount());
        params.put("currency", projectModel.getStr_currency());
        params.put("remarks", projectModel.getRemarks());
        params.put("payment_method_type", payment_method_type);
        // A new card goes as an empty string, not "0".
        params.put("card_id", card_id == 0 ? "" : String.valueOf(card_id));
        params.put("installment", String.valueOf(projectModel.getInstallment()));
        params.put("installment_term", projectModel.getInstallment_term());
        params.put("installment_bank", projectModel.getInstallment_bank());
        // The extra field values travel as the toString form of that object in one form field.
        params.put("fields", projectModel.getSendingFieldVals().toString());
        NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://merchant.example/api/transaction/create", TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    investerModel.setTransaction_id(jsonObject.optString("transaction_id"));
                    investerModel.setCard_id(card_id);
                    projectModel.setIp_address(jsonObject.optString("ip_address"));
                    // payment_method_type is the final value computed before the request, so the
                    // stored method matches the one sent.
                    projectModel.setPayment_method_type(payment_method_type);
                    investerModel.setProjectModel(projectModel);
                    // The write comes before startActivity, whose intent carries no extras, so the
                    // next screen sees only what is in storage.
                    Paper.book().write("investerModel", investerModel);
                    startActivity(new Intent(AgreementSignatureActivity.this, UpayDeposit.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        });
    }

    private void showError(VolleyError error) {
        // Only errors with a response body can show anything; errors without one, such as no
        // connection, show nothing, and neither does an "Unauthenticated." message.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String msg = HandleErrorMsgFromVolley.trimMessage(new String(error.networkResponse.data), "message");
            if (msg != null && !msg.equals("") && !msg.equalsIgnoreCase("Unauthenticated.")) {
                ErrorMsgDialogFragmentCustomized errorDialog = new ErrorMsgDialogFragmentCustomized();
                errorDialog.passModelValue(this, msg, getString(R.string.ok), "err");
                errorDialog.show(getFragmentManager(), "err");
            }
        }
    }

    /**
     * Lowercase hex SHA-512, the key the gateway's card calls are signed with.
     */
    private static String generateHash(String text) {
        try {
            // Signum 1 reads the digest bytes as a positive number so toString(16) has no minus
            // sign; leading zero digits are not kept, so the result can be shorter than 128
            // characters, and a missing algorithm yields "".
            return new BigInteger(1, MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
