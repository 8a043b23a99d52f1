/*
 * Caches the views of one favourite-payor row so that a RecyclerView adapter can rebind a recycled
 * row without searching its view tree again. The constructor looks up each view once by id in the
 * inflated item layout. It stores each one in a public field that binding code reads and changes
 * directly.
 */
package com.pelneno.mcmlite.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;

public class FavPayorsViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout ll_payor_container;
    public ImageView iv_merchant_img;
    public TextView tv_project_name, tv_salesperson_name;
    public LinearLayout ll_payor;
    public ProgressBar pb;
    public RelativeLayout rl_remove_fav;
    public ImageView iv_remove_fav, iv_disable_remove;

    public FavPayorsViewHolder(View itemView) {
        super(itemView);

        // Each lookup searches only this row's views. An id missing from the inflated layout
        // leaves its field null, and the failure shows only when binding code uses that field.
        ll_payor_container = itemView.findViewById(R.id.ll_payor_container);
        iv_merchant_img = itemView.findViewById(R.id.iv_merchant_img);
        tv_project_name = itemView.findViewById(R.id.tv_project_name);
        tv_salesperson_name = itemView.findViewById(R.id.tv_salesperson_name);
        ll_payor = itemView.findViewById(R.id.ll_payor);
        pb = itemView.findViewById(R.id.pb);
        rl_remove_fav = itemView.findViewById(R.id.rl_remove_fav);
        iv_remove_fav = itemView.findViewById(R.id.iv_remove_fav);
        iv_disable_remove = itemView.findViewById(R.id.iv_disable_remove);
    }
}
