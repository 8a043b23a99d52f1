/*
 * Builds one list of label and value rows from the passed TransactionHistoryModel, six summary
 * rows first and the model's own field rows after, and shows it through FieldAdapter.
 */
package com.pelneno.mcmlite.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.FieldAdapter;
import com.pelneno.mcmlite.models.FieldModel;
import com.pelneno.mcmlite.models.TransactionHistoryModel;

import java.util.ArrayList;

/**
 * Shows the transaction handed over in extra "model" (a Bundle holding "historyModel"): its
 * details, then its payment fields.
 */
public class TransactionReceiptActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_receipt);

        TransactionHistoryModel model = getIntent().getBundleExtra("model").getParcelable("historyModel");
        // Labels and values are matched by index, so receipt_labels must hold at least six entries
        // in the order merchant, amount, status, date, transaction id, payment type; fewer throws,
        // extra labels are ignored.
        String[] labels = getResources().getStringArray(R.array.receipt_labels);
        // Currency and amount join with a space, e.g. "USD" and "25.00" become "USD 25.00".
        String[] values = {model.getMerchant_name(), model.getCurrency() + " " + model.getAmount(), model.getStatus(),
                model.getCreated_at(), model.getTrans_id(), model.getPayment_type()};
        ArrayList<FieldModel> rows = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            FieldModel row = new FieldModel();
            row.setName(labels[i]);
            row.setValue(values[i]);
            rows.add(row);
        }
        rows.addAll(model.getFieldModels());

        RecyclerView rv_fields = findViewById(R.id.rv_fields);
        rv_fields.setLayoutManager(new LinearLayoutManager(this));
        rv_fields.setAdapter(new FieldAdapter(this, rows));
    }
}
