/*
 * Binds a grid of favourite merchants, each cell with a circular picture, the merchant name and,
 * when present, a salesperson name. A long press on any cell sets the static isShowingRemoveButton
 * flag on FavouriteMerchantsGridFragment and marks every model to show its remove control; cells
 * so marked show that control and run a shake animation. Taps on a cell, its remove control and
 * the disable control are handed to the callback with the position the cell was bound at, so
 * callback must be set before cells are tapped.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.fragments.FavouriteMerchantsGridFragment;
import com.pelneno.mcmlite.helper.CircleTransform;
import com.pelneno.mcmlite.helper.RecyclerViewFastScroller;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.viewHolders.FavPayorsViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavouriteRecyclerAdapter extends RecyclerView.Adapter<FavPayorsViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    public OnClickOnPayorListeners callback;
    private Context context;
    private ArrayList<ProjectModel> projectModels;
    private Animation rotate_anim;

    public FavouriteRecyclerAdapter(Context context, ArrayList<ProjectModel> projectModels) {
        this.context = context;
        this.projectModels = projectModels;
    }

    @Override
    public FavPayorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row_fav_payors layout is used for every view type other than -1.
        if (viewType == -1)
            return new FavPayorsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_payors_upcoming, parent, false));
        else
            return new FavPayorsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_fav_payors, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final FavPayorsViewHolder holder, final int position) {
        // Loaded on every bind; the shake starts only for models marked to show the remove
        // control, and clearAnimation stops it on a recycled cell that is no longer marked.
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_anim);

        if (projectModels.get(position).isShow_remove_button()) {
            holder.rl_remove_fav.setVisibility(View.VISIBLE);
            holder.ll_payor.startAnimation(shake);
        } else {
            holder.rl_remove_fav.setVisibility(View.GONE);
            holder.ll_payor.clearAnimation();
        }
        holder.tv_project_name.setText(projectModels.get(position).getName());

        // An empty salesperson name hides the text as INVISIBLE, so the view keeps its space in
        // the layout.
        if (!projectModels.get(position).getSalesPersonsModel().getName().equalsIgnoreCase("")) {
            holder.tv_salesperson_name.setText(projectModels.get(position).getSalesPersonsModel().getName());
            holder.tv_salesperson_name.setVisibility(View.VISIBLE);
        } else {
            holder.tv_salesperson_name.setVisibility(View.INVISIBLE);
        }

        // Hidden when the image loads successfully, or at once when there is none.
        holder.pb.setVisibility(View.VISIBLE);

        if (projectModels.get(position).getImg_url() != null && !projectModels.get(position).getImg_url().equalsIgnoreCase("")) {
            // Cropped to a circle by CircleTransform before it is set on the image view.
            Picasso.get()
                    .load(projectModels.get(position).getImg_url())
                    .transform(new CircleTransform())
                    .into(holder.iv_merchant_img, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception ex) {

                        }
                    });
        } else {
            // No picture: a recycled cell drops the previous merchant's, and its pending load.
            Picasso.get().cancelRequest(holder.iv_merchant_img);
            holder.iv_merchant_img.setImageDrawable(null);
            holder.pb.setVisibility(View.GONE);
        }

        holder.ll_payor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position given to this bind call, not one looked up at tap time.
                callback.onClickPayor(position, holder);
            }
        });

        holder.ll_payor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                showAllRemoveFavButtons();
                return true;
            }
        });

        holder.iv_remove_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onRemoveFavClickPayor(position, holder);
            }
        });

        holder.iv_disable_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onContainerClick(position);
            }
        });
    }

    private void showAllRemoveFavButtons() {

        // Set on the fragment class rather than an instance, so every reader of that field sees
        // remove mode.
        FavouriteMerchantsGridFragment.isShowingRemoveButton = true;

        // Every model is marked, then one full refresh rebinds all cells so each shows its remove
        // control and shakes.
        for (int i = 0; i < projectModels.size(); i++) {
            projectModels.get(i).setShow_remove_button(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return projectModels.size();
    }

    public void notifyAdapter(ArrayList<ProjectModel> projectModels) {
        // Replaces the list reference; remove-mode marks live on the models, so they carry over
        // only where the new list holds the same objects.
        this.projectModels = projectModels;
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Example: the name "Baker" at position 5 gives "B"; position 0 or an empty name gives
        // null.
        return projectModels.get(pos).getName().length() > 0 && pos != 0 ? Character.toString(projectModels.get(pos).getName().charAt(0)) : null;
    }

    /****************************************
     Interface
     **************************************/
    public interface OnClickOnPayorListeners {
        void onClickPayor(int position, FavPayorsViewHolder holder);

        void onRemoveFavClickPayor(int position, FavPayorsViewHolder holder);

        void onContainerClick(int position);
    }
}
