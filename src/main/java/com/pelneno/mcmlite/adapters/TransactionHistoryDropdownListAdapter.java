/*
 * Backs an autocomplete month field. Typing a prefix filters the held month list by
 * case-insensitive name prefix, and the matches become the adapter's items. The base adapter
 * starts empty and is filled only by publishResults, so getItem and the drop-down show the last
 * filter result, not the whole list. Publishing also clears the owning activity's first-load flag,
 * and items are filled only when the context is that activity.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.TransactionHistoryActivityNew;
import com.pelneno.mcmlite.models.MonthsModel;

import java.util.ArrayList;
import java.util.Locale;

public class TransactionHistoryDropdownListAdapter extends ArrayAdapter<MonthsModel> {

    Context context;
    int resource;
    LayoutInflater inflater;
    private ArrayList<MonthsModel> list;

    public TransactionHistoryDropdownListAdapter(@NonNull Context context, int resource, ArrayList<MonthsModel> objects) {
        // No objects are passed to the base class, so its item storage starts empty and the full
        // month list lives only in list.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.list = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // Inflates with a null parent only when there is no view to reuse; the layout must
            // contain spinner_title.
            convertView = inflater.inflate(resource, null);
        }
        final MonthsModel month = getItem(position);
        TextView label = convertView.findViewById(R.id.spinner_title);
        label.setTextColor(context.getResources().getColor(R.color.light_grey));

        if (month != null) {
            label.setText(month.getMonth_name() + " " + month.getYear());
        }

        // Tags the row with its model so that later code can read the month back from the view.
        convertView.setTag(month);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {

        public String convertResultToString(Object resultValue) {
            // A chosen suggestion is written into the field as the upper-case month name, in the
            // default locale.
            return ((MonthsModel) (resultValue)).getMonth_name().toUpperCase(Locale.getDefault());
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint != null) {
                ArrayList<MonthsModel> suggestions = new ArrayList<>();
                for (MonthsModel month : list) {
                    // Both sides are lower-cased, so the constraint "ma" matches both March and
                    // May.
                    if (month.getMonth_name().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(month);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

                return filterResults;
            } else {
                // A null constraint gives empty results with count 0, so publishResults leaves the
                // items empty.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears even when the context is not that activity, and in that case the items stay
            // empty.
            clear();
            if (context instanceof TransactionHistoryActivityNew) {
                ((TransactionHistoryActivityNew) context).isFirstTimeLoad = false;
                if (results != null && results.count > 0) {
                    addAll((ArrayList<MonthsModel>) results.values);
                }
                notifyDataSetChanged();
            }
        }
    };

    public void notifyAdapter(ArrayList<MonthsModel> list) {
        // Changes only the source for later filtering; the shown items stay as they are until the
        // next filter runs.
        this.list = list;
        notifyDataSetChanged();
    }
}
