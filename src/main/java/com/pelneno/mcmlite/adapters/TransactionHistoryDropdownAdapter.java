/*
 * Adapts a list of month models to a spinner, showing each one as the month name, a space and the
 * year. The closed spinner hides the divider but keeps its space. Open dropdown rows use a light
 * grey text colour. Both views inflate the same layout afresh on each call.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.MonthsModel;

import java.util.ArrayList;

public class TransactionHistoryDropdownAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<MonthsModel> monthsModels = new ArrayList<>();

    public TransactionHistoryDropdownAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull ArrayList<MonthsModel> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        // The overridden methods read this field, not the base adapter's copy.
        this.monthsModels = objects;
    }

    @Override
    public int getCount() {
        return monthsModels.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // convertView is ignored, so each dropdown row is a new view.
        View customView = inflater.inflate(R.layout.custom_dropdown_layout, parent, false);

        TextView text = customView.findViewById(R.id.spinner_title);
        // Resources.getColor(int) takes the colour straight from resources, without any theme.
        text.setTextColor(context.getResources().getColor(R.color.light_grey));

        if (monthsModels != null) {
            text.setText(monthsModels.get(position).getMonth_name() + " " + monthsModels.get(position).getYear());
        }

        return customView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.custom_dropdown_layout, parent, false);

        TextView text = customView.findViewById(R.id.spinner_title);

        View divider = customView.findViewById(R.id.month_divider);
        // INVISIBLE rather than GONE keeps the divider's space, so the closed view keeps the row
        // layout's spacing.
        divider.setVisibility(View.INVISIBLE);

        if (monthsModels != null) {
            text.setText(monthsModels.get(position).getMonth_name() + " " + monthsModels.get(position).getYear());
        }

        return customView;
    }

}
