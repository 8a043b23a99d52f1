/*
 * Holds the views of one payor row for a RecyclerView adapter. Each view is found once by id when
 * the holder is built, so rebinding a recycled row needs no further lookups. Binding code reaches
 * the images, texts, favourite checkbox and layouts through public fields.
 */
package com.pelneno.mcmlite.viewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.ProjectModel;

public class PayorsViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv_merchant_img, new_iv_merchant_img, iv_sub_merchant_img;
    public TextView tv_project_name, trading_name,
            merchant_name, merchant_address;
    public CheckBox chk_fav;
    public LinearLayout ll_payor, ll_other;
    public ProgressBar pb;
    /**
     * Unlike every other field, this one is not taken from the layout. It starts null and holds
     * whatever ProjectModel a caller stores in it.
     */
    public ProjectModel projectModel;

    public LinearLayout ll_payor_container, sub_anchor_layout;

    public RelativeLayout anchor_layout;

    public PayorsViewHolder(View itemView) {
        super(itemView);
        // findViewById infers each type from the field. A layout view of another type still fails
        // at runtime with a class cast error.
        anchor_layout = itemView.findViewById(R.id.anchor_layout);
        sub_anchor_layout = itemView.findViewById(R.id.sub_anchor_layout);
        ll_payor_container = itemView.findViewById(R.id.ll_payor_container);
        iv_merchant_img = itemView.findViewById(R.id.iv_merchant_img);
        // This field is bound to the layout id img, not to an id matching its name, so renaming
        // either one means updating this line.
        new_iv_merchant_img = itemView.findViewById(R.id.img);
        iv_sub_merchant_img = itemView.findViewById(R.id.iv_sub_merchant_img);
        tv_project_name = itemView.findViewById(R.id.tv_project_name);
        trading_name = itemView.findViewById(R.id.trading_name);
        merchant_name = itemView.findViewById(R.id.merchant_name);
        merchant_address = itemView.findViewById(R.id.merchant_address);
        chk_fav = itemView.findViewById(R.id.chk_fav);
        ll_payor = itemView.findViewById(R.id.ll_payor);
        ll_other = itemView.findViewById(R.id.ll_other);
        pb = itemView.findViewById(R.id.pb);
    }

}
