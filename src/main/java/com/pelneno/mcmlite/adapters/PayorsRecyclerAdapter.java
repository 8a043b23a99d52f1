/*
 * Lists ProjectModel entries as payors, each with a name and a circular picture loaded by Picasso,
 * and supplies the fast scroller's bubble letter. Entries whose id is "0" show the alternate
 * ll_other block instead and take no taps. The last row is built from row_payors_upcoming, and
 * every other row from row_payors. Tapping a payor row calls the public callback with that row's
 * bind position and holder.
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
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.viewHolders.PayorsViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PayorsRecyclerAdapter extends RecyclerView.Adapter<PayorsViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    private Animation rotate_anim;
    private Context context;
    private ArrayList<ProjectModel> projectModels = new ArrayList<>();

    /**
     * Must be set before any payor row is tapped, because the click handler calls it without a
     * null check.
     */
    public OnClickOnPayorListeners callback;

    public interface OnClickOnPayorListeners {
        public void onClickPayor(int Position, PayorsViewHolder holder);
    }

    public PayorsRecyclerAdapter(Context context, ArrayList<ProjectModel> projectModels) {
        this.context = context;
        this.projectModels = projectModels;
    }

    @Override
    public PayorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType gives -1 only to the last row.
        if (viewType == -1) {
            return new PayorsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_payors_upcoming, parent, false));
        } else {
            return new PayorsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_payors, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with five entries: positions 0 to 3 return types 0 to 3, and position 4 returns
        // -1. Because every other row has its own type, RecyclerView reuses a holder only for a
        // row at the same position.
        if (position == projectModels.size() - 1) {
            return -1;
        } else {
            return position;
        }
    }

    @Override
    public void onBindViewHolder(final PayorsViewHolder holder, final int position) {

        // Id "0" shows ll_other instead of the payor block and takes no click: a recycled row drops
        // the listener a payor left on it.
        if (projectModels.get(position).getId().equalsIgnoreCase("0")) {

            holder.ll_payor.setVisibility(View.GONE);
            holder.ll_other.setVisibility(View.VISIBLE);
            holder.ll_payor_container.setOnClickListener(null);

        } else {

            holder.ll_payor.setVisibility(View.VISIBLE);
            holder.ll_other.setVisibility(View.GONE);
            holder.tv_project_name.setText(projectModels.get(position).getName());

            // The progress bar shows while Picasso loads and is hidden when it succeeds or fails.
            // Without a URL there is nothing to load: the row drops a recycled row's picture.
            holder.pb.setVisibility(View.VISIBLE);
            if (projectModels.get(position).getImg_url() != null &&
                    !projectModels.get(position).getImg_url().equalsIgnoreCase("")) {

                Picasso.get().load(projectModels.get(position).getImg_url()).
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
                    callback.onClickPayor(position, holder);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return projectModels.size();
    }

    /**
     * Replaces the held list and redraws every row, which also decides again which row is last.
     */
    public void notifyAdapter(ArrayList<ProjectModel> mlist) {
        this.projectModels = mlist;
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // The first character of the name becomes the bubble text, so "Orchard" at position 2
        // gives "O". Position 0 or an empty name gives no text.
        if (projectModels.get(pos).getName().length() > 0 && pos != 0)
            return Character.toString(projectModels.get(pos).getName().charAt(0));
        return null;
    }
}
