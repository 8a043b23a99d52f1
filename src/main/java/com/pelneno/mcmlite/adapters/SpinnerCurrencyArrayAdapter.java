/*
 * Feeds a currency spinner from a list of currency models. The closed spinner shows only the
 * selected currency's code, in a small fixed colour. The open list shows each currency's name and
 * code with a divider. Both views inflate the same item layout, and notifyAdapter swaps the list
 * and makes the spinner redraw.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.CurrencyModel;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes"})
public class SpinnerCurrencyArrayAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList<CurrencyModel> currencyModels = new ArrayList<>();

    public SpinnerCurrencyArrayAdapter(@NonNull Context context, int resource, int textViewResourceId, ArrayList<CurrencyModel> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        // Keeps its own reference to the list so that the overridden methods read it directly
        // instead of the base adapter's storage.
        this.currencyModels = objects;
    }

    // The count and the items follow currencyModels, which notifyAdapter can replace.
    @Override
    public int getCount() {
        return currencyModels.size();
    }

    @Override
    public Object getItem(int position) {
        return currencyModels.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no row view is reused.
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.spinner_currency_items, parent, false);

        TextView text = customView.findViewById(R.id.tv_currency_name);
        TextView code = customView.findViewById(R.id.tv_currency_code);

        text.setText(currencyModels.get(position).getName());
        code.setText(currencyModels.get(position).getCode());

        return customView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View customView = LayoutInflater.from(context).inflate(R.layout.spinner_currency_items, parent, false);

        View line = customView.findViewById(R.id.line_divider);
        TextView code = customView.findViewById(R.id.tv_currency_code);
        TextView name = customView.findViewById(R.id.tv_currency_name);
        // Name and divider are GONE rather than INVISIBLE, so they take no space and the closed
        // spinner shrinks to the code alone.
        name.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        code.setText(currencyModels.get(position).getCode());
        code.setTextColor(Color.parseColor("#676767"));
        // With one argument, setTextSize is in scaled pixels, so 13 follows the user's font scale.
        code.setTextSize(13);

        return customView;
    }

    // Replacing the reference is enough because getCount and getItem read this field;
    // notifyDataSetChanged makes the spinner query them again.
    public void notifyAdapter(ArrayList<CurrencyModel> currencyModels) {
        this.currencyModels = currencyModels;
        notifyDataSetChanged();
    }
}
