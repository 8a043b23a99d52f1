/*
 * Feeds an auto-complete list of merchants whose shown rows are only the results of the last
 * filter pass. The base adapter starts without items; the full set is kept in list,
 * performFiltering scans it, and publishResults replaces the adapter's items with the matches,
 * which getView then reads through getItem. When the context is a SubMerchantActivity, rows show
 * and match the salesperson name by case-insensitive substring; otherwise the merchant name is
 * matched by case-insensitive prefix.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.SubMerchantActivity;
import com.pelneno.mcmlite.models.ProjectModel;

import java.util.ArrayList;

public class DropdownListAdapter extends ArrayAdapter<ProjectModel> {

    Context context;
    int resource;
    LayoutInflater inflater;
    private ArrayList<ProjectModel> list;

    public DropdownListAdapter(Context context, int resource, ArrayList<ProjectModel> list) {
        // No items are passed here, so nothing shows until a filter pass publishes results.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(resource, null);

        ProjectModel projectModel = getItem(position);

        TextView textView = view.findViewById(R.id.spinner_title);
        if (context instanceof SubMerchantActivity) {
            if (projectModel != null)
                textView.setText(projectModel.getSalesPersonsModel().getName());
        } else {
            if (projectModel != null)
                textView.setText(projectModel.getName());
        }
        // The model is attached as the view's tag so callers can read it back from the row.
        view.setTag(projectModel);
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    public void notifyAdapter(ArrayList<ProjectModel> projectModels) {
        // Only the source for later filtering changes; rows already shown stay until the next
        // filter pass.
        this.list = projectModels;
        notifyDataSetChanged();
    }


    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The text put into the field on selection is the merchant name in both modes.
            return ((ProjectModel) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                ArrayList<ProjectModel> suggestions = new ArrayList<>();

                if (context instanceof SubMerchantActivity) {

                    String query = constraint.toString();

                    for (ProjectModel model : list) {
                        String name = model.getSalesPersonsModel().getName();
                        try {
                            // Example: the query "ma" matches "Green Market" here, while the
                            // prefix branch below matches only names such as "Main Deli".
                            if (name.toLowerCase().contains(query.toLowerCase())) {
                                suggestions.add(model);
                            }
                        } catch (Exception e) {
                            // A failure on one entry is printed and that entry is skipped; the
                            // scan continues.
                            e.printStackTrace();
                        }

                    }
                } else {
                    for (ProjectModel model : list) {
                        if (model.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            suggestions.add(model);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields empty results, so publishResults leaves the list empty.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter's items are cleared before matches are added, so zero matches leave an
            // empty drop-down.
            clear();
            if (results != null && results.count > 0) {
                addAll((ArrayList<ProjectModel>) results.values);
            }
            notifyDataSetChanged();
        }
    };


}
