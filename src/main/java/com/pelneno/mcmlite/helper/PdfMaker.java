/*
 * Draws the receipt on a single page: a title, six labelled transaction fields and then one line
 * per extra field. It writes the page to cache/receipts and offers the file through a FileProvider
 * share chooser. If writing fails, it returns without sharing.
 */
package com.pelneno.mcmlite.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import androidx.core.content.FileProvider;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.FieldModel;
import com.pelneno.mcmlite.models.TransactionHistoryModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the receipt of one transaction as a PDF in the app's cache and hands it to the share sheet.
 */
public class PdfMaker {

    public void apiCall(Context context, TransactionHistoryModel model) {
        // Labels are paired with values by index, so this array needs at least six entries; with
        // fewer, the loop throws ArrayIndexOutOfBoundsException.
        String[] labels = context.getResources().getStringArray(R.array.receipt_labels);
        String[] values = {model.getMerchant_name(), model.getCurrency() + " " + model.getAmount(), model.getStatus(),
                model.getCreated_at(), model.getTrans_id(), model.getPayment_type()};

        PdfDocument document = new PdfDocument();
        // A page of 595 by 842 points is A4 at 72 points per inch. This is page number 1.
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, 1).create());
        Paint paint = new Paint();
        paint.setTextSize(12);
        int y = 50;
        page.getCanvas().drawText(context.getString(R.string.receipt_title_txt), 40, y, paint);
        for (int i = 0; i < values.length; i++) {
            // y grows by 24 before each line is drawn. The title sits at y 50, the six fields at
            // 74 to 194, and extra fields start at 218. Every line goes on the same page.
            page.getCanvas().drawText(labels[i] + ": " + values[i], 40, y += 24, paint);
        }
        for (FieldModel field : model.getFieldModels()) {
            page.getCanvas().drawText(field.getName() + ": " + field.getValue(), 40, y += 24, paint);
        }
        document.finishPage(page);

        // The file is named after the transaction id, so exporting the same transaction again
        // overwrites its earlier file.
        File file = new File(context.getCacheDir(), "receipts/receipt_" + model.getTrans_id() + ".pdf");
        try {
            // Creates the receipts folder the first time it is needed.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            document.writeTo(out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure nothing is shared, and the finally block still closes the document.
            return;
        } finally {
            document.close();
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        // The authority must match a provider declared by the app whose paths cover
        // cache/receipts. Otherwise getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        // Lets the app the user picks read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_receipt_via)));
    }
}
