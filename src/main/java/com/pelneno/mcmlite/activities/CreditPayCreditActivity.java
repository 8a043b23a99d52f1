package com.pelneno.mcmlite.activities;

import androidx.appcompat.app.AppCompatActivity;

public class CreditPayCreditActivity extends AppCompatActivity {

    public void getSelectedInstallmentValue(String installment) {
    }
}
