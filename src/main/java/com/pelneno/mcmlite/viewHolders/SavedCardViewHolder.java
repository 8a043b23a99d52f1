/*
 * Stores the icon, delete icon and two text views of one saved-card row, each found by id once so
 * that an adapter can rebind recycled rows cheaply.
 */
package com.pelneno.mcmlite.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;

public class SavedCardViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv_merchant_img, delete_icon;
    public ProgressBar pb;
    public TextView payment_bank_name, card_number;

    public SavedCardViewHolder(View itemView) {
        super(itemView);
        // The field iv_merchant_img reads the layout id icon_img, so its name does not match the
        // id.
        iv_merchant_img = itemView.findViewById(R.id.icon_img);
        delete_icon = itemView.findViewById(R.id.delete_icon);
        payment_bank_name = itemView.findViewById(R.id.payment_bank_name);
        card_number = itemView.findViewById(R.id.card_number);
    }

}
