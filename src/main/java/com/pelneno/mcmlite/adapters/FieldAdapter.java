/*
 * Shows a list of name/value rows in a RecyclerView. Each row's value appears either as text or,
 * when the model's image flag is "1", as a picture that Picasso loads from the value string. The
 * adapter keeps the list it was given and reads it at bind time, so the row count follows that
 * list's current size.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.FieldModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.MyViewHolder> {

    Context context;
    ArrayList<FieldModel> data;

    public FieldAdapter(Context context, ArrayList<FieldModel> fieldModels) {
        this.context=context;
        this.data=fieldModels;

    }

    /**
     * Looks up the row's views once per inflated item, so rebinding a recycled holder does not
     * search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView imgvalue;
        TextView txtname,txtvalue;
        RelativeLayout rel_image;

        public MyViewHolder(@NonNull View v) {
            super(v);
            imgvalue = v.findViewById(R.id.imgvalue);
            txtname = v.findViewById(R.id.txtname);
            txtvalue = v.findViewById(R.id.txtvalue);
            rel_image = v.findViewById(R.id.rel_image);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_fields, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Any exception during binding, such as a null image flag, is printed and swallowed; text
        // set before it stays, and the visibility left from the holder's earlier use is kept.
        try {
            holder.txtvalue.setText(data.get(position).getValue());
            holder.txtname.setText(data.get(position).getName());

            // Both branches set both views' visibility because holders are recycled: a row that
            // last showed an image would otherwise keep its text hidden.
            if (data.get(position).getImage().equalsIgnoreCase("1")) {
                holder.txtvalue.setVisibility(View.GONE);
                holder.rel_image.setVisibility(View.VISIBLE);

                Picasso.get().load(data.get(position).getValue())
                        .placeholder(R.drawable.placeholder)
                        .into(holder.imgvalue, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });

            } else {
                holder.rel_image.setVisibility(View.GONE);
                holder.txtvalue.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


}
