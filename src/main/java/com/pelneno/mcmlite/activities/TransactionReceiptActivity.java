package com.pelneno.mcmlite.activities;

import androidx.appcompat.app.AppCompatActivity;

public class TransactionReceiptActivity extends AppCompatActivity {
}
