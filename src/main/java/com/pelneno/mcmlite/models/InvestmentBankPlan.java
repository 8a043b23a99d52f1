/*
 * Holds one instalment plan: the instalment, the minimum amount and the instalment value, all as
 * strings, plus a selection flag.
 */
package com.pelneno.mcmlite.models;

public class InvestmentBankPlan {
    private String instalment = "";
    private String min_amount = "";
    private String instalment_value = "";
    /**
     * False until setIs_selected is called. This class has no getter for it.
     */
    private boolean is_selected;

    public InvestmentBankPlan() {
    }

    public String getInstalment() {
        return instalment;
    }

    public void setInstalment(String instalment) {
        this.instalment = instalment;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public void setMin_amount(String min_amount) {
        this.min_amount = min_amount;
    }

    public String getInstalment_value() {
        return instalment_value;
    }

    public void setInstalment_value(String instalment_value) {
        this.instalment_value = instalment_value;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
