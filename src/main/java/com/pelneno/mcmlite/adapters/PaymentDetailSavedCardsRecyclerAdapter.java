/*
 * Shows saved cards as a single-choice list for payment, each row with a radio button, scheme
 * name, card number and brand image. Selection lives in each SavedCardModel's isselected flag, not
 * in the views. A tap toggles the tapped card, clears every other card, then calls the click
 * listener and then the selection listener, which gets the whole list. The tap does not redraw
 * rows itself; the radio buttons change only when the caller runs selectedItem or notifyAdapter.
 * The list passed in is held rather than copied, so the caller sees the flag changes.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.SavedCardModel;

import java.util.ArrayList;

public class PaymentDetailSavedCardsRecyclerAdapter extends RecyclerView.Adapter<PaymentDetailSavedCardsRecyclerAdapter.SavedCardViewHolder> {

    private Context context;
    /**
     * onClick calls both without a null check, so both must be set before any row is clicked.
     */
    private SingleClickListener sClickListener;
    private SelectionChangedListener selectionChangedListener;
    private ArrayList<SavedCardModel> cardModels = new ArrayList<>();

    /**
     * Set to the tapped row's adapter position; it is -1 until the first tap.
     */
    private int sSelected = -1;

    public PaymentDetailSavedCardsRecyclerAdapter(Context context, ArrayList<SavedCardModel> cardModels) {
        this.context = context;
        this.cardModels = cardModels;
    }

    @Override
    public SavedCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_saved_card_items, parent, false);
        return new SavedCardViewHolder(view);

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(SavedCardViewHolder holder, int position) {
        final SavedCardModel savedCardModel = cardModels.get(position);

        // to check the selected item
        if (savedCardModel.isIsselected()) {

            holder.payment_rdbtn.setChecked(true);
        } else {

            holder.payment_rdbtn.setChecked(false);
        }

        holder.payment_bank_name.setText(cardModels.get(position).getCard_scheme());
        holder.card_number.setText(cardModels.get(position).getCard_no());
        // A recycled row keeps no earlier card's brand image when this scheme has none.
        holder.icon_img.setImageDrawable(null);

        if (savedCardModel.getCard_scheme().equalsIgnoreCase("amex")) {

            holder.icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.american_express_card));
        }

        if (savedCardModel.getCard_scheme().equalsIgnoreCase("mastercard")) {

            holder.icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.master_card_icon));
        }

        if (savedCardModel.getCard_scheme().equalsIgnoreCase("visa")) {

            holder.icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.visa_card_icon));
        }

        if (savedCardModel.getCard_scheme().equalsIgnoreCase("unionpay")) {

            holder.icon_img.setImageDrawable(context.getResources().getDrawable(R.drawable.union_pay_card));
        }
    }

    public void setOnItemClickListener(SingleClickListener clickListener) {
        this.sClickListener = clickListener;
    }

    public void setOnSelectionChangedListener(SelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }

    public class SavedCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView payment_bank_name, card_number;
        public RadioButton payment_rdbtn;
        public ImageView icon_img;
        public ProgressBar pb;

        public SavedCardViewHolder(View view) {
            super(view);

            icon_img = view.findViewById(R.id.icon_img);
            payment_bank_name = view.findViewById(R.id.payment_bank_name);
            card_number = view.findViewById(R.id.card_number);
            payment_rdbtn = view.findViewById(R.id.payment_rdbtn);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Example with three unselected cards: a tap on row 1 gives false, true, false. A
            // second tap on row 1 clears it, giving all false. After any tap, at most one card is
            // selected.
            sSelected = getAdapterPosition();
            for (int i = 0; i < cardModels.size(); i++) {

                SavedCardModel m = cardModels.get(i);

                if (getAdapterPosition() == i) {

                    if (m.isIsselected()) {

                        m.setIsselected(false);
                    } else {

                        m.setIsselected(true);
                    }

                    cardModels.set(getAdapterPosition(), m);

                } else {
                    m.setIsselected(false);
                    cardModels.set(i, m);
                }
            }

            // The click listener runs first, and the selection listener then gets the already
            // updated flags.
            sClickListener.onItemClickListener(getAdapterPosition(), view);
            selectionChangedListener.onSelectionChanged(getAdapterPosition(), view, cardModels);

        }

    }

    @Override
    public int getItemCount() {
        return cardModels.size();
    }

    /**
     * Receives the tapped row's adapter position and its view.
     */
    public interface SingleClickListener {
        void onItemClickListener(int position, View view);
    }

    /**
     * Receives the tapped position, its view and the full list with its selection flags already
     * updated.
     */
    public interface SelectionChangedListener {
        void onSelectionChanged(int position, View view, ArrayList<SavedCardModel> details);
    }

    public void notifyAdapter(ArrayList<SavedCardModel> model) {
        // A null list is ignored, leaving the current list and rows unchanged.
        if (model != null) {

            this.cardModels = model;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every row so the radio buttons show the flags changed by the last tap.
     */
    public void selectedItem() {
        notifyDataSetChanged();
    }
}
