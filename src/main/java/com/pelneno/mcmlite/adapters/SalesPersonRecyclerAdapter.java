/*
 * Lists SalesPersonsModel entries in row_payors rows, each with a name and a circular picture
 * loaded by Picasso, and supplies the fast scroller's bubble letter. Entries with id "0" show the
 * alternate ll_other block instead of the name and picture. Tapping a shown person calls the
 * public callback with the row's bind position and holder.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.helper.CircleTransform;
import com.pelneno.mcmlite.helper.RecyclerViewFastScroller;
import com.pelneno.mcmlite.models.SalesPersonsModel;
import com.pelneno.mcmlite.viewHolders.SalesPersonViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SalesPersonRecyclerAdapter extends RecyclerView.Adapter<SalesPersonViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    private Animation rotate_anim;
    private Context context;
    private ArrayList<SalesPersonsModel> salesPersonsModels = new ArrayList<>();

    /**
     * Must be set before any person row is tapped, because the click handler calls it without a
     * null check.
     */
    public OnClickOnSalesPersonsListeners callback;

    public interface OnClickOnSalesPersonsListeners {
        void onClickSalesPersons(int Position, SalesPersonViewHolder holder);
    }

    public SalesPersonRecyclerAdapter(Context context, ArrayList<SalesPersonsModel> salesPersonsModels) {
        this.context = context;
        this.salesPersonsModels = salesPersonsModels;
    }

    @Override
    public SalesPersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One layout serves every row, whatever the view type.
        return new SalesPersonViewHolder(LayoutInflater.from(context).inflate(R.layout.row_payors, parent, false));
    }

    @Override
    public void onBindViewHolder(final SalesPersonViewHolder holder, final int position) {

        // The id is compared without regard to case, and such rows skip the name, picture and
        // click setup below.
        if (salesPersonsModels.get(position).getId().equalsIgnoreCase("0")) {

            holder.ll_payor.setVisibility(View.GONE);
            holder.ll_other.setVisibility(View.VISIBLE);

        } else {

            holder.ll_payor.setVisibility(View.VISIBLE);
            holder.ll_other.setVisibility(View.GONE);
            holder.tv_project_name.setText(salesPersonsModels.get(position).getName());

            // The progress bar shows while Picasso loads and is hidden when it succeeds or fails.
            // Without a URL there is nothing to load: the row drops a recycled row's picture.
            holder.pb.setVisibility(View.VISIBLE);
            if (salesPersonsModels.get(position).getImg_url() != null &&
                    !salesPersonsModels.get(position).getImg_url().equalsIgnoreCase("")) {

                Picasso.get().load(salesPersonsModels.get(position).getImg_url()).
                        transform(new CircleTransform()).into(holder.iv_merchant_img, new Callback() {

                    @Override
                    public void onSuccess() {
                        holder.pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.pb.setVisibility(View.GONE);
                    }
                });
            } else {
                // Cancelling the pending load stops a slow request for the row's earlier entry
                // from filling the cleared image.
                Picasso.get().cancelRequest(holder.iv_merchant_img);
                holder.iv_merchant_img.setImageDrawable(null);
                holder.pb.setVisibility(View.GONE);
            }

            holder.ll_payor_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This is the position captured when the row was bound.
                    callback.onClickSalesPersons(position, holder);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return salesPersonsModels.size();
    }

    public void notifyAdapter(ArrayList<SalesPersonsModel> mlist) {

        // Replaces the held list and redraws every row.
        this.salesPersonsModels = mlist;
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // The first character of the name becomes the bubble text, so "Bravo" gives "B". Position
        // 0 or an empty name gives no text.
        if (salesPersonsModels.get(pos).getName().length() > 0 && pos != 0)
            return Character.toString(salesPersonsModels.get(pos).getName().charAt(0));
        return null;
    }
}
