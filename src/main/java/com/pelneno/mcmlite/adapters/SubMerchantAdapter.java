/*
 * Lists sales-person models in a RecyclerView, one row each with name, address and an image loaded
 * by Picasso. A progress view shows while the image loads and is hidden when loading ends or when
 * there is no URL. Row clicks go to the public callback with the holder's current position. The
 * fast scroller asks for the first letter of each name as its bubble text. notifyAdapter replaces
 * the list wholesale and redraws every row.
 */
package com.pelneno.mcmlite.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.helper.AlertMessage;
import com.pelneno.mcmlite.helper.RecyclerViewFastScroller;
import com.pelneno.mcmlite.models.SalesPersonsModel;
import com.pelneno.mcmlite.viewHolders.PayorsViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class SubMerchantAdapter extends RecyclerView.Adapter<PayorsViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    public AlertMessage alertMessage;
    /**
     * Must be set before any row is clicked, since the click listener calls it without a check.
     */
    public OnClickOnPayorListeners callback;
    private Activity mActivity;
    private Animation rotate_anim;
    private ArrayList<SalesPersonsModel> salesPersonsModels;


    public SubMerchantAdapter(Activity mActivity, ArrayList<SalesPersonsModel> models) {
        this.mActivity = mActivity;
        this.salesPersonsModels = models;
    }

    @Override
    public PayorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout whatever getItemViewType returns.
        return new PayorsViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.sub_merchant_list_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's type is its own position, except the last row, which gets -1; in a list of 4
        // the types are 0, 1, 2 and -1.
        return position == salesPersonsModels.size() - 1 ? -1 : position;
    }

    @Override
    public void onBindViewHolder(final PayorsViewHolder holder, int position) {
        holder.merchant_name.setText(salesPersonsModels.get(position).getName());
        holder.merchant_address.setText(salesPersonsModels.get(position).getSalesperson_address());

        // Shown again on each bind because a recycled holder may have hidden it for an earlier
        // row.
        holder.pb.setVisibility(View.VISIBLE);
        // Images load only for a non-null, non-empty URL. The corners are rounded with radius 10
        // and margin 10. Without a URL the spinner is hidden and a recycled row's picture dropped.
        if (salesPersonsModels.get(position).getImg_url() != null && !salesPersonsModels.get(position).getImg_url().equalsIgnoreCase(""))
            Picasso.get()
                    .load(salesPersonsModels.get(position).getImg_url())
                    .transform(new RoundedCornersTransformation(10, 10))
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_new)
                    .fit()
                    .into(holder.iv_sub_merchant_img, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.pb.setVisibility(View.GONE);
                        }
                    });
        else {
            // Cancelling stops a still-running load for the holder's earlier model from landing on
            // this row after reuse.
            Picasso.get().cancelRequest(holder.iv_sub_merchant_img);
            holder.iv_sub_merchant_img.setImageDrawable(null);
            holder.pb.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it reflects moves made since the
                // bind rather than the bound index.
                callback.onClickPayor(holder.getAdapterPosition(), holder);
            }
        });

    }

    @Override
    public int getItemCount() {
        return salesPersonsModels.size();
    }

    public void notifyAdapter(ArrayList<SalesPersonsModel> list) {
        salesPersonsModels = list;
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {

        // Returns the first character of the name, so a name starting with K gives "K"; position 0
        // and an empty name both give null.
        return salesPersonsModels.get(pos).getName().length() > 0 && pos != 0 ? Character.toString(salesPersonsModels.get(pos).getName().charAt(0)) : null;
    }

    public interface OnClickOnPayorListeners {
        void onClickPayor(int position, PayorsViewHolder holder);
    }


}
