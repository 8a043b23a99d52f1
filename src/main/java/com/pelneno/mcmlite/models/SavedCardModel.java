/*
 * Mutable holder for one saved payment card: an int id, six text fields (number, holder name,
 * expiry month and year, type, scheme) and a selection flag. Callers fill it through the setters
 * and read it back through the getters, and no method checks or converts a value.
 */
package com.pelneno.mcmlite.models;

public class SavedCardModel {
    private int card_id;
    /**
     * The text fields start as empty strings, so a getter returns "" rather than null until a
     * setter stores something else.
     */
    private String card_no = "";
    private String card_holder_name = "";
    private String card_expiry_month = "";
    private String card_expiry_year = "";
    private String card_type = "";
    private String card_scheme = "";
    /**
     * Starts false and is read and written only through isIsselected and setIsselected, apart from
     * the card fields.
     */
    private boolean isselected;

    public SavedCardModel() {
    }

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setCard_holder_name(String card_holder_name) {
        this.card_holder_name = card_holder_name;
    }

    public String getCard_expiry_month() {
        return card_expiry_month;
    }

    public void setCard_expiry_month(String card_expiry_month) {
        this.card_expiry_month = card_expiry_month;
    }

    public String getCard_expiry_year() {
        return card_expiry_year;
    }

    public void setCard_expiry_year(String card_expiry_year) {
        this.card_expiry_year = card_expiry_year;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getCard_scheme() {
        return card_scheme;
    }

    public void setCard_scheme(String card_scheme) {
        this.card_scheme = card_scheme;
    }

    public boolean isIsselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }
}
