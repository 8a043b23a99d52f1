/*
 * Holds a reference to every view of one transaction row, each looked up once by id in the
 * constructor. A RecyclerView adapter can then fill a recycled row by writing to public fields
 * instead of searching the tree on each bind.
 */
package com.pelneno.mcmlite.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;

public class TransactionViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv_logo, iv_share;
    public TextView tv_date, tv_time, tv_merchant_name,
            tv_trans_id, tv_payment_method,
            tv_amount, tv_status;

    public LinearLayout rl_container, ll_merchant_name_container;
    public ProgressBar pb;
    public TransactionViewHolder(View itemView) {
        super(itemView);
        // Despite its prefix, this field is a LinearLayout. The layout's rl_container must be one,
        // or this assignment throws.
        rl_container = itemView.findViewById(R.id.rl_container);
        // An id absent from the inflated row yields null here rather than an exception. The error
        // then shows only when binding code touches that field.
        iv_logo = itemView.findViewById(R.id.iv_logo);
        pb = itemView.findViewById(R.id.pb);
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_time = itemView.findViewById(R.id.tv_time);
        // The merchant name has a container layout of its own besides the text view, so code can
        // change the container apart from the text.
        ll_merchant_name_container = itemView.findViewById(R.id.ll_merchant_name_container);
        tv_merchant_name = itemView.findViewById(R.id.tv_merchant_name);
        tv_trans_id = itemView.findViewById(R.id.tv_trans_id);
        tv_payment_method = itemView.findViewById(R.id.tv_payment_method);
        tv_amount = itemView.findViewById(R.id.tv_amount);
        tv_status = itemView.findViewById(R.id.tv_status);
        iv_share = itemView.findViewById(R.id.iv_share);
    }
}
