/*
 * Supplies merchant project suggestions for a dropdown by filtering a kept source list by name.
 * The ArrayAdapter's own item list starts empty and is filled only by the filter's results, so
 * getView shows only the latest matches.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.ProjectModel;

import java.util.ArrayList;

public class MerchantDropdownListAdapter extends ArrayAdapter<ProjectModel> {


    LayoutInflater inflater;
    Context context;
    int resource;
    /**
     * Source list that the filter searches; it is separate from the items the ArrayAdapter
     * currently displays.
     */
    private ArrayList<ProjectModel> list;

    public MerchantDropdownListAdapter(Context context, int resource, ArrayList<ProjectModel> modelList) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.list = modelList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
        }

        ProjectModel model = getItem(position);
        TextView txtName = convertView.findViewById(R.id.spinner_title);

        if (model != null) {
            txtName.setText(model.getName());
        }

        // The bound model is stored as the view's tag so it can be read back from the row view.
        convertView.setTag(model);
        return convertView;


    }

    Filter nameFilter = new Filter() {

        // Returns the project name, so a chosen suggestion is rendered as its name rather than as
        // the object's toString.
        public String convertResultToString(Object resultValue) {


            return ((ProjectModel) (resultValue)).getName();

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matches names containing the typed text regardless of case, e.g. "ban" matches
            // "Central Bank". A null constraint returns empty results, which publishResults turns
            // into an empty list.
            if (constraint != null) {
                ArrayList<ProjectModel> suggestions = new ArrayList<>();


                for (ProjectModel model : list) {

                    if (model.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(model);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                if (filterResults.count == 0)
                    Toast.makeText(context, "No result found", Toast.LENGTH_SHORT).show();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed items are cleared first, so each pass replaces the previous matches
            // instead of appending to them.
            clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                addAll((ArrayList<ProjectModel>) results.values);
            }

            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }


    /**
     * Only replaces the list searched by later filter passes; the items shown now stay until the
     * next filter run.
     */
    public void notifyAdapter(ArrayList<ProjectModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}
