package com.pelneno.mcmlite.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;

/**
 * Holds one transaction row's views, looked up once so scrolling rebinds a row without repeated
 * view searches.
 */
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
        // or this cast throws.
        rl_container = (LinearLayout) itemView.findViewById(R.id.rl_container);
        iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
        pb = (ProgressBar) itemView.findViewById(R.id.pb);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        ll_merchant_name_container = (LinearLayout) itemView.findViewById(R.id.ll_merchant_name_container);
        tv_merchant_name = (TextView) itemView.findViewById(R.id.tv_merchant_name);
        tv_trans_id = (TextView) itemView.findViewById(R.id.tv_trans_id);
        tv_payment_method = (TextView) itemView.findViewById(R.id.tv_payment_method);
        tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
        tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
    }
}
