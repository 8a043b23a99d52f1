package com.pelneno.mcmlite.helper;

import android.content.Context;

import com.pelneno.mcmlite.models.TransactionHistoryModel;

/**
 * Entry point for the receipt PDF of one transaction; its body is left for the payment-history
 * work.
 */
public class PdfMaker {

    public void apiCall(Context context, TransactionHistoryModel model) {
    }
}
