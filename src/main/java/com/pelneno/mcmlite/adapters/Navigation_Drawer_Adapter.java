/*
 * Feeds the navigation drawer list, showing each Navigations_Items title in a nav_custom_view row.
 * Tapping a row passes that row's title text to selectItem on the hosting activity when it is an
 * InvesterCheckoutProjectsActivity or a MerchantHomeActivity, so menu actions are chosen by title.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivity;
import com.pelneno.mcmlite.activities.MerchantHomeActivity;
import com.pelneno.mcmlite.activities.Navigations_Items;

import java.util.ArrayList;

public class Navigation_Drawer_Adapter extends BaseAdapter {

    private ArrayList<Navigations_Items> arrayList;
    private Context context;

    public Navigation_Drawer_Adapter(Context context, ArrayList<Navigations_Items> list) {

        this.context = context;
        this.arrayList = list;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Navigations_Items getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Child views are looked up once per inflated row and cached in its tag; a recycled
        // convertView reuses that holder.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.nav_custom_view, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(arrayList.get(position).getTitle());

        // Set on every bind, replacing the listener from the row's earlier use. It reads the title
        // from the view at tap time, so it matches the item currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any other host context ignores the tap.
                if (context instanceof InvesterCheckoutProjectsActivity) {
                    ((InvesterCheckoutProjectsActivity) context).selectItem(holder.title.getText().toString());
                } else if (context instanceof MerchantHomeActivity) {
                    ((MerchantHomeActivity) context).selectItem(holder.title.getText().toString());
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    public class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;
    }
}
