/*
 * Spinner adapter that shows each MonthsModel as its month name and year joined by ", ". The
 * closed spinner and its dropdown use the same row layout. Count, items and labels all read this
 * class's own list field, which notifyAdapter can replace.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.MonthsModel;

import java.util.ArrayList;

public class MonthYearArrayAdapter extends ArrayAdapter<MonthsModel> {
    private Context context;
    private ArrayList<MonthsModel> monthsModels = new ArrayList<>();

    public MonthYearArrayAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull ArrayList<MonthsModel> monthsModels) {
        super(context, resource, textViewResourceId, monthsModels);
        this.context = context;
        // The same list is also handed to the superclass, but the overrides below read only this
        // field.
        this.monthsModels = monthsModels;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a new row and does not reuse convertView, so every label is built
        // fresh from the current list.
        View view = LayoutInflater.from(context).inflate(R.layout.row_months_spinner, parent, false);
        TextView tvMonth = view.findViewById(R.id.tv_month);
        // The label is the month name, then a comma and a space, then the year.
        tvMonth.setText(monthsModels.get(position).getMonth_name() + ", " + monthsModels.get(position).getYear());
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Builds the dropdown rows the same way as getView, so open and closed rows look alike.
        View view = LayoutInflater.from(context).inflate(R.layout.row_months_spinner, parent, false);
        TextView tvMonth = view.findViewById(R.id.tv_month);
        tvMonth.setText(monthsModels.get(position).getMonth_name() + ", " + monthsModels.get(position).getYear());
        return view;
    }

    @Override
    public int getCount() {
        return monthsModels.size();
    }

    @Override
    public MonthsModel getItem(int position) {
        // Overridden so the selected item also comes from the list replaced by notifyAdapter.
        return monthsModels.get(position);
    }

    /**
     * Replaces this class's field, which getCount, getItem and the row views read.
     */
    public void notifyAdapter(ArrayList<MonthsModel> monthsModels) {
        this.monthsModels = monthsModels;
        notifyDataSetChanged();
    }
}
