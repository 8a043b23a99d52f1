/*
 * Shows banks as radio rows, each expanding into a nested list of its instalment plans. sSelected
 * drives the radio check and the expansion on every bind, and each bind builds a fresh plan
 * adapter with this adapter as its click listener. A plan click returns here, marks that plan,
 * pads its instalment to two digits, passes it to the host activity and rebinds all banks.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.CreditPayCreditActivity;
import com.pelneno.mcmlite.activities.InvestmentPlanActivity;
import com.pelneno.mcmlite.models.InvestmentBank;
import com.pelneno.mcmlite.models.InvestmentBankPlan;

import java.util.ArrayList;
import java.util.List;

public class InvestmentBankAdapter extends RecyclerView.Adapter<InvestmentBankAdapter.ViewHolder> implements InvestmentBankPlanAdapter.BankPlanSelectedClickListener {

    private static int planPosition = -1;
    /**
     * Replaced on every bind, so it refers to the plan adapter of whichever row was bound most
     * recently, not necessarily the expanded bank's.
     */
    public InvestmentBankPlanAdapter investmentBankPlanAdapter;
    private Context mContext;
    private RecyclerView recyclerView;
    private ArrayList<InvestmentBank> data;
    private InvestmentBankAdapter.BankSelectedClickListener sClickListener;
    private List<Integer> minimum_arrayList = new ArrayList<>();
    private int lastExpandedCardPosition;
    private String investment_value = "";
    /**
     * Adapter position of the chosen bank, or -1 when none is chosen.
     */
    private int sSelected = -1;
    /**
     * Whether the selected bank's plan list is shown: set by a click or by binding the selected
     * row, and cleared when no bank is selected.
     */
    boolean isPlanVisibile = false;

    private Double amount_d = 0.0;


    public InvestmentBankAdapter(Context mContext, RecyclerView recyclerView, ArrayList<InvestmentBank> data) {
        this.mContext = mContext;
        this.recyclerView = recyclerView;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.investmet_plan_main_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        InvestmentBank bank = data.get(position);

        holder.rbtn_bank.setText(bank.getBank_name());

        holder.rbtn_bank.setChecked(sSelected == position);

        ////--------------------Plan Adapter---------------/////
        investmentBankPlanAdapter = new InvestmentBankPlanAdapter(mContext, amount_d, bank.getInvestmentBankPlanList());
        holder.investment_option_rv.setAdapter(investmentBankPlanAdapter);
        investmentBankPlanAdapter.setOnItemClickListener(this);

        // Only the selected row stays expanded; isPlanVisibile is cleared here only when no bank
        // is selected, so binding other rows does not undo the selected row's flag.
        if (position != sSelected) {
            holder.expandableView.setVisibility(View.GONE);
            if (sSelected == -1) isPlanVisibile = false;
        } else {
            holder.expandableView.setVisibility(View.VISIBLE);
            isPlanVisibile = true;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void notifyAdapter(ArrayList<InvestmentBank> mData) {
        this.data = mData;
        notifyDataSetChanged();
    }

    /**
     * Rebinding all rows recreates every plan adapter with the new amount, which updates their
     * minimum-amount hints.
     */
    public void setEnteredAmount(Double amount_d) {
        this.amount_d = amount_d;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClickListener(int position, ArrayList<InvestmentBankPlan> plans, View v) {
        // Clears the flag on every plan first, so at most one plan in this bank's list is marked
        // selected.
        for (int i = 0; i < plans.size(); i++) {
            plans.get(i).setIs_selected(false);
        }

        plans.get(position).setIs_selected(true);
        investmentBankPlanAdapter.selectedItem(position);
        String instalment_value = plans.get(position).getInstalment_value();
        // Pads single-digit instalments to two characters, e.g. "6" becomes "06" while "12" stays
        // "12"; a non-numeric value makes parseInt throw, and nothing here catches it.
        if (Integer.parseInt(instalment_value) < 10) {
            investment_value = "0" + instalment_value;
        } else
            investment_value = instalment_value;
        // The host is found by checking the context's type; any other context receives no
        // instalment.
        if (mContext instanceof CreditPayCreditActivity) {
            ((CreditPayCreditActivity) mContext).onInstallmentSelected(investment_value);
        }
        if (mContext instanceof InvestmentPlanActivity) {
            ((InvestmentPlanActivity) mContext).onInstallmentSelected(investment_value);
        }
        notifyAdapter(data);
    }

    public void setOnItemClickListener(InvestmentBankAdapter.BankSelectedClickListener clickListener) {
        sClickListener = clickListener;
    }

    /**
     * Rebinds all rows so the radio checks and expansions follow the current sSelected.
     */
    public void selectedItem() {

        notifyDataSetChanged();
    }

    /**
     * Does nothing unless a plan list is flagged visible; otherwise resets the bank selection and
     * the selection of the most recently bound plan adapter.
     */
    public void clearPlanSelection() {
        if (isPlanVisibile) {
            clearSelection();
            investmentBankPlanAdapter.clearSelection();
        }
    }

    public void clearSelection() {
        sSelected = -1;
        notifyDataSetChanged();
    }

    public interface BankSelectedClickListener {
        void onItemClickListener(int position, View v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder owns its own layout manager because a LinearLayoutManager can be attached to
         * only one RecyclerView.
         */
        private LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        TextView main_min_txt;
        RadioButton rbtn_bank;
        LinearLayout expandableView;
        RecyclerView investment_option_rv;

        ViewHolder(View itemView) {
            super(itemView);
            main_min_txt = itemView.findViewById(R.id.main_min_txt);
            rbtn_bank = itemView.findViewById(R.id.rbtn_bank);
            expandableView = itemView.findViewById(R.id.expandableView);
            investment_option_rv = itemView.findViewById(R.id.investment_option_rv);
            investment_option_rv.setHasFixedSize(true);
            investment_option_rv.setNestedScrollingEnabled(false);
            investment_option_rv.setLayoutManager(layoutManager);

            initializeClicks();
        }

        private void initializeClicks() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops any plan choice before a new bank is chosen, then records this row as
                    // selected before the listener is told, so a rebind triggered by the listener
                    // already sees it.
                    investmentBankPlanAdapter.clearSelection();
                    sSelected = getAdapterPosition();
                    sClickListener.onItemClickListener(getAdapterPosition(), v);
                    // The radio still shows its state from the last bind here, so an unchecked
                    // bank expands and tapping the already checked bank collapses its plans.
                    if (!rbtn_bank.isChecked()) {
                        expandableView.setVisibility(View.VISIBLE);
                        isPlanVisibile = true;
                    } else {
                        expandableView.setVisibility(View.GONE);
                        isPlanVisibile = false;
                    }
                }
            });


        }
    }
}
