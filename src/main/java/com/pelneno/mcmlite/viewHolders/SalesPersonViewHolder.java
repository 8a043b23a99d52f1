/*
 * Keeps references to the views of one salesperson row in a RecyclerView. Each view is found once
 * by id in the constructor, and binding code then reads and changes it through a public field.
 */
package com.pelneno.mcmlite.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;

public class SalesPersonViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout ll_payor_container;
    public ImageView iv_merchant_img;
    public TextView tv_project_name;
    public LinearLayout ll_payor, ll_other;
    public ProgressBar pb;

    public SalesPersonViewHolder(View itemView) {
        super(itemView);

        // A lookup searches only this row's view tree. An id absent from the row layout leaves its
        // field null.
        ll_payor_container = itemView.findViewById(R.id.ll_payor_container);
        iv_merchant_img = itemView.findViewById(R.id.iv_merchant_img);
        tv_project_name = itemView.findViewById(R.id.tv_project_name);
        ll_payor = itemView.findViewById(R.id.ll_payor);
        ll_other = itemView.findViewById(R.id.ll_other);
        pb = itemView.findViewById(R.id.pb);
    }
}
