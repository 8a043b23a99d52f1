/*
 * Instalment picker: reads the stored investor and project, shows merchant and final amount, and
 * loads the merchant's instalment banks and plans into an adapter that is also given the entered
 * amount. Tapping a bank sets installment_bank and clears the term, and onInstallmentSelected sets
 * the term. Continue requires a term, marks the project as instalment (1) with bank and term,
 * writes the model back to Paper and opens AgreementSignatureActivity, where the non-zero
 * instalment selects the instalment payment method.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.InvestmentBankAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.InvestmentBank;
import com.pelneno.mcmlite.models.InvestmentBankPlan;
import com.pelneno.mcmlite.models.ProjectModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import io.paperdb.Paper;

public class CreditPayCreditActivity extends AppCompatActivity implements View.OnClickListener, InvestmentBankAdapter.BankSelectedClickListener {
    private static final String TAG = CreditPayCreditActivity.class.getSimpleName();
    private InvesterModel investerModel = new InvesterModel();
    private ProjectModel projectModel = new ProjectModel();
    private ArrayList<InvestmentBank> investmentBanks = new ArrayList<>();
    private InvestmentBankAdapter investmentBankAdapter;
    private RelativeLayout rl_container;
    /**
     * Bank name of the last tapped row; "" until a row is tapped.
     */
    private String installment_bank = "";
    /**
     * Plan chosen for that bank; empty means nothing chosen and blocks Continue. In this class
     * only onInstallmentSelected sets a non-empty value.
     */
    private String installment_term = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_pay_credit);
        setTitle(R.string.instalment_title_txt);
        // Read without a default, so this screen expects a model stored by an earlier step.
        investerModel = Paper.book().read("investerModel");
        projectModel = investerModel.getProjectModel();
        rl_container = findViewById(R.id.rl_container);
        ((TextView) findViewById(R.id.tv_merchant_name)).setText(projectModel.getName());
        ((TextView) findViewById(R.id.tv_amount)).setText(projectModel.getStr_currency() + " " + projectModel.getFinal_amount());
        findViewById(R.id.btn_continue).setOnClickListener(this);
        RecyclerView rv_banks = findViewById(R.id.rv_banks);
        rv_banks.setLayoutManager(new LinearLayoutManager(this));
        investmentBankAdapter = new InvestmentBankAdapter(this, rv_banks, investmentBanks);
        investmentBankAdapter.setOnItemClickListener(this);
        // The entered amount must be a number string: "1500.00" gives 1500.0, while "" or text
        // makes parseDouble throw.
        investmentBankAdapter.setEnteredAmount(Double.parseDouble(projectModel.getEntered_amount()));
        rv_banks.setAdapter(investmentBankAdapter);
        getInstallmentBanksAPI();
    }

    /** A bank row was tapped: its plan choice starts again. */
    @Override
    public void onItemClickListener(int position, View v) {
        installment_bank = investmentBanks.get(position).getBank_name();
        installment_term = "";
        investmentBankAdapter.selectedItem();
    }

    public void onInstallmentSelected(String installment) {
        installment_term = installment;
    }

    @Override
    public void onClick(View view) {
        // Continue is the only view registered with this listener, so every click is handled as
        // Continue.
        if (installment_term.equals("")) {
            Snackbar.make(rl_container, getResources().getString(R.string.instalment_not_chosen_txt), Snackbar.LENGTH_LONG).show();
            return;
        }
        // 1 flags an instalment payment; AgreementSignatureActivity checks for a non-zero value.
        projectModel.setInstallment(1);
        projectModel.setInstallment_term(installment_term);
        projectModel.setInstallment_bank(installment_bank);
        investerModel.setProjectModel(projectModel);
        Paper.book().write("investerModel", investerModel);
        // The model is stored before the next screen starts because that screen reads it from
        // Paper in onCreate.
        startActivity(new Intent(this, AgreementSignatureActivity.class));
    }

    private void getInstallmentBanksAPI() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Banks are fetched per merchant by appending the project id to the path.
        NetworkRequest.getInstance(this).strReqGetWithLoader(this, "https://merchant.example/api/installment-banks/" + projectModel.getId(), TAG, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    // The response is a bare JSON array of banks, each with a bank_name and an
                    // optional plans array.
                    JSONArray banks = new JSONArray(response);
                    for (int i = 0; i < banks.length(); i++) {
                        InvestmentBank investmentBank = new InvestmentBank();
                        investmentBank.setBank_name(banks.getJSONObject(i).optString("bank_name"));
                        JSONArray plans = banks.getJSONObject(i).optJSONArray("plans");
                        // A bank without plans is still added with an empty plan list; a parse
                        // error midway keeps the banks already added but skips the notify.
                        for (int k = 0; plans != null && k < plans.length(); k++) {
                            JSONObject plan = plans.getJSONObject(k);
                            InvestmentBankPlan investmentBankPlan = new InvestmentBankPlan();
                            investmentBankPlan.setInstalment(plan.optString("instalment"));
                            investmentBankPlan.setInstalment_value(plan.optString("instalment_value"));
                            investmentBankPlan.setMin_amount(plan.optString("min_amount"));
                            // Plan values stay strings as sent, including min_amount.
                            investmentBank.getInvestmentBankPlanList().add(investmentBankPlan);
                        }
                        investmentBanks.add(investmentBank);
                    }
                    investmentBankAdapter.notifyAdapter(investmentBanks);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a body whose message is non-empty and not "Unauthenticated." opens the
                // dialog.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String msg = HandleErrorMsgFromVolley.trimMessage(new String(error.networkResponse.data), "message");
                    if (msg != null && !msg.equals("") && !msg.equalsIgnoreCase("Unauthenticated.")) {
                        ErrorMsgDialogFragmentCustomized errorDialog = new ErrorMsgDialogFragmentCustomized();
                        errorDialog.passModelValue(CreditPayCreditActivity.this, msg, getResources().getString(R.string.ok), "err");
                        errorDialog.show(getFragmentManager(), "err");
                    }
                }
            }
        });
    }
}
