/*
 * Empty activity whose only member ignores the chosen instalment.
 */
package com.pelneno.mcmlite.activities;

import androidx.appcompat.app.AppCompatActivity;

public class InvestmentPlanActivity extends AppCompatActivity {

    public void onInstallmentSelected(String installment) {
    }
}
