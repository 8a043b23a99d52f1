/*
 * Lists one bank's instalment plans, flags plans whose minimum exceeds the entered amount, and
 * marks the chosen plan with a checked image. A tap on a plan that meets its minimum records it in
 * the static sSelected and reports it to the static listener; a tap on one below its minimum
 * clears the selection instead.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.InvestmentBankPlan;

import java.util.ArrayList;
import java.util.List;

public class InvestmentBankPlanAdapter extends RecyclerView.Adapter<InvestmentBankPlanAdapter.ViewHolder> {

    private Context mContext;
    private RecyclerView recyclerView;
    private List<Integer> minimum_arrayList = new ArrayList<>();
    private List<InvestmentBankPlan> data;
    private int minimum_value = 0;
    private Double amount_d = 0.0;
    /**
     * Static, so every plan adapter instance shares this listener and the selected index below;
     * setting either on one instance changes it for all.
     */
    private static BankPlanSelectedClickListener sClickListener;
    private static int sSelected = -1;
    private RadioButton lastCheckedRB = null;

    public InvestmentBankPlanAdapter(Context mContext, Double amount_d, ArrayList<InvestmentBankPlan> data) {
        this.mContext = mContext;
        this.data = data;
        this.amount_d = amount_d;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.investment_option_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final InvestmentBankPlan plan = data.get(position);

        holder.rbtn_plan.setText(plan.getInstalment());
        holder.plan_month_min_txt.setText("MIN RM " + plan.getMin_amount());

        // The minimum is parsed as an integer and compared with the amount, e.g. amount 500.0 and
        // minimum "300" hides the hint, while amount 200.0 shows "MIN RM 300".
        if (amount_d >= Integer.parseInt(plan.getMin_amount())) {
            holder.plan_month_min_txt.setVisibility(View.GONE);
        } else {
            holder.plan_month_min_txt.setVisibility(View.VISIBLE);
        }

        // The checked and unchecked images swap on the shared sSelected, so a row shows as checked
        // whenever its position equals that index, in whichever bank's list it sits.
        if (position != sSelected) {
            holder.checked_img.setVisibility(View.INVISIBLE);
            holder.unchecked_img.setVisibility(View.VISIBLE);
        } else {
            holder.checked_img.setVisibility(View.VISIBLE);
            holder.unchecked_img.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void notifyAdapter(ArrayList<InvestmentBankPlan> mData) {
        this.data = mData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BankPlanSelectedClickListener clickListener) {
        sClickListener = clickListener;
    }

    /**
     * Rebinds from position to the end only, e.g. with five plans and position 2, rows 2, 3 and 4
     * are refreshed.
     */
    public void selectedItem(int position) {
        notifyItemRangeChanged(position, data.size() - position);
    }

    public void clearSelection() {
        sSelected = -1;
        notifyDataSetChanged();
    }

    public interface BankPlanSelectedClickListener {
        void onItemClickListener(int position, ArrayList<InvestmentBankPlan> data, View v);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView plan_month_min_txt,rbtn_plan;
        ImageView checked_img,unchecked_img;

        ViewHolder(View itemView) {
            super(itemView);
            plan_month_min_txt = itemView.findViewById(R.id.plan_month_min_txt);
            rbtn_plan = itemView.findViewById(R.id.rbtn_plan);
            checked_img = itemView.findViewById(R.id.checked_img);
            unchecked_img = itemView.findViewById(R.id.unchecked_img);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Selection uses the same minimum check as the hint, so a plan whose hint is shown
            // cannot be selected; sSelected is set before the listener runs so that its rebinds
            // see it.
            if (amount_d >= Integer.parseInt(data.get(getAdapterPosition()).getMin_amount())) {
                sSelected = getAdapterPosition();
                sClickListener.onItemClickListener(getAdapterPosition(), (ArrayList<InvestmentBankPlan>) data, v);
            } else {
                clearSelection();
            }
        }

    }
}
