/*
 * Holds a bank name and its instalment plans. The list is created once and has no setter, so plans
 * are added through the list that getInvestmentBankPlanList returns.
 */
package com.pelneno.mcmlite.models;

import java.util.ArrayList;

public class InvestmentBank {
    private String bank_name = "";
    /**
     * Returned as is by the getter, so adding to the returned list changes this bank.
     */
    private ArrayList<InvestmentBankPlan> investmentBankPlanList = new ArrayList<>();

    public InvestmentBank() {
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public ArrayList<InvestmentBankPlan> getInvestmentBankPlanList() {
        return investmentBankPlanList;
    }
}
