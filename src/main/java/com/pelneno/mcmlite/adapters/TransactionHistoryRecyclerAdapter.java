/*
 * Binds transaction history rows in a RecyclerView. Each row shows the amount with its currency,
 * the status, a date and a time split from one timestamp, the merchant name and logo, the
 * transaction id and the payment method. Tapping a row sends its position to the public callback,
 * and the share icon passes that row's model to PdfMaker. A user type of "5" makes the logo
 * visible.
 */
package com.pelneno.mcmlite.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.helper.CircleTransform;
import com.pelneno.mcmlite.helper.PdfMaker;
import com.pelneno.mcmlite.models.TransactionHistoryModel;
import com.pelneno.mcmlite.viewHolders.TransactionViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TransactionHistoryRecyclerAdapter extends RecyclerView.Adapter<TransactionViewHolder> {

    /**
     * Must be assigned before any row is tapped, since the row click calls it without a check.
     */
    public OnHistoryRowClickListener callback;
    private Context c;
    private ArrayList<TransactionHistoryModel> transactionHistoryModels;
    /**
     * Compared as text, and only "5" changes the binding.
     */
    private String user_type;

    public TransactionHistoryRecyclerAdapter(Context c, ArrayList<TransactionHistoryModel> transactionHistoryModels, String user_type) {
        this.c = c;
        this.transactionHistoryModels = transactionHistoryModels;
        this.user_type = user_type;
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(c).inflate(R.layout.transaction_history_items, parent, false);


        return new TransactionViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final TransactionViewHolder holder, final int position) {
        TransactionHistoryModel transactionHistoryModel = transactionHistoryModels.get(position);

        holder.tv_amount.setText(transactionHistoryModel.getCurrency() + " " + transactionHistoryModel.getAmount());
        holder.tv_status.setText(transactionHistoryModel.getStatus());


        String dateString = transactionHistoryModel.getCreated_at();

        // The stored timestamp is day/month/year with a 24-hour time; it is parsed in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = null;

        // A null or malformed string ends here with date still null, so the row is bound without a
        // date and time instead of failing.
        try {
            date = sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An unparseable date leaves the date and time fields empty
        String dateonly = date != null ? new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date) : "";
        // Converts to a 12-hour clock with an English AM/PM marker, so 14:30:00 becomes "02:30
        // PM".
        String time = date != null ? new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(date) : "";


        holder.tv_date.setText(dateonly);
        holder.tv_time.setText(time);

        // The progress view is hidden in both the success and error callbacks, so it disappears
        // whether or not the logo loads.
        Picasso.get()
                .load(transactionHistoryModel.getMerchant_img())
                .placeholder(R.drawable.placeholder_new)
                .transform(new CircleTransform())
                .into(holder.iv_logo, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.pb.setVisibility(View.GONE);
                    }
                });


        holder.tv_merchant_name.setText(transactionHistoryModel.getMerchant_name());
        holder.tv_trans_id.setText(transactionHistoryModel.getTrans_id());
        holder.tv_payment_method.setText(transactionHistoryModel.getPayment_type());


        // This only ever sets VISIBLE, so for other user types the logo keeps the visibility the
        // layout gives it.
        if (user_type.equalsIgnoreCase("5")) {
            holder.iv_logo.setVisibility(View.VISIBLE);
        }

        holder.rl_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, not the holder's current position.
                callback.onReceiptRowClick(position);
            }
        });

        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the model from the current list at click time, using that bind-time
                // position.
                new PdfMaker().apiCall(c, transactionHistoryModels.get(position));
            }
        });


    }

    @Override
    public int getItemCount() {
        return transactionHistoryModels.size();
    }

    public void notifyAdapter(ArrayList<TransactionHistoryModel> transactionHistoryModels) {
        // Replaces the reference and redraws all rows; the caller's list is held, not copied.
        this.transactionHistoryModels = transactionHistoryModels;
        notifyDataSetChanged();
    }

    public interface OnHistoryRowClickListener {
        void onReceiptRowClick(int position);
    }


}
