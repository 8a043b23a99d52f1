/*
 * Supplies a spinner of currencies in which the selected view and each drop-down row show a
 * circular icon, the currency name and its code in parentheses. Both getView and getDropDownView
 * inflate a new row on every call, ignoring convertView, and start an icon load through Picasso;
 * getCount reads the list given to the constructor, which is also passed to the base ArrayAdapter.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.helper.CircleTransform;
import com.pelneno.mcmlite.models.CurrencyModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CurrencyArrayAdapter extends ArrayAdapter {

    private Context context;
    /**
     * The initial empty list is replaced in the constructor.
     */
    private ArrayList<CurrencyModel> currencyModels = new ArrayList<>();

    public CurrencyArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<CurrencyModel> currencyModels) {
        super(context, resource, textViewResourceId, currencyModels);

        this.context = context;
        this.currencyModels = currencyModels;
    }

    @Override
    public int getCount() {
        return currencyModels.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.row_spinner_currency, parent, false);

        ImageView currencyImage = row.findViewById(R.id.iv_currency_img);
        TextView currencyName = row.findViewById(R.id.tv_currency_name);
        TextView currencyCode = row.findViewById(R.id.tv_currency_code);

        currencyName.setText(currencyModels.get(position).getName());
        // Example: a code of EUR is shown as "(EUR)".
        currencyCode.setText("(" + currencyModels.get(position).getCode() + ")");
        // The icon is cut to a circle, resized to the _25sdp dimension on both sides and scaled to
        // fit inside it; the empty callbacks ignore whether the load succeeded.
        Picasso.get()
                .load(currencyModels.get(position).getIcon_url())
                .transform(new CircleTransform())
                .resize((int) context.getResources().getDimension(R.dimen._25sdp), (int) context.getResources().getDimension(R.dimen._25sdp))
                .centerInside()
                .into(currencyImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same layout and binding as the drop-down rows, so the closed spinner looks like the
        // chosen row.
        View row = LayoutInflater.from(context).inflate(R.layout.row_spinner_currency, parent, false);
        ImageView currencyImage = row.findViewById(R.id.iv_currency_img);
        TextView currencyName = row.findViewById(R.id.tv_currency_name);
        TextView currencyCode = row.findViewById(R.id.tv_currency_code);

        currencyName.setText(currencyModels.get(position).getName());
        currencyCode.setText("(" + currencyModels.get(position).getCode() + ")");
        Picasso.get()
                .load(currencyModels.get(position).getIcon_url())
                .transform(new CircleTransform())
                .resize((int) context.getResources().getDimension(R.dimen._25sdp), (int) context.getResources().getDimension(R.dimen._25sdp))
                .centerInside()
                .into(currencyImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        return row;
    }
}
