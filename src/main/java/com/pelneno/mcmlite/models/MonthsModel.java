/*
 * Holds a month's name, number and year, all as strings that start empty. Any numeric use needs
 * parsing by the caller.
 */
package com.pelneno.mcmlite.models;

public class MonthsModel {
    private String month_name = "";
    private String month_number = "";
    private String year = "";

    public MonthsModel() {
    }

    public String getMonth_name() {
        return month_name;
    }

    public void setMonth_name(String month_name) {
        this.month_name = month_name;
    }

    public String getMonth_number() {
        return month_number;
    }

    public void setMonth_number(String month_number) {
        this.month_number = month_number;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
