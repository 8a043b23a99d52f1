/*
 * Lists index letters as clickable rows and reports the tapped row's position to a listener
 * supplied by the owner.
 */
package com.pelneno.mcmlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.viewHolders.IndexLetterViewHolder;

import java.util.ArrayList;

public class IndexLetterAdapter extends RecyclerView.Adapter<IndexLetterViewHolder> {

    private ArrayList<String> models;
    private Context c;
    /**
     * Assigned by the owner after construction; each letter tap is forwarded to it.
     */
    public OnIndexClickListener callback=null;
    public IndexLetterAdapter(Context c , ArrayList<String> models)
    {
        this.c=c;
        this.models=models;

    }
    @NonNull
    @Override
    public IndexLetterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new IndexLetterViewHolder(LayoutInflater.from(c).inflate(R.layout.row_index_letter,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull IndexLetterViewHolder viewHolder, final int position) {
        viewHolder.tv_index_letter.setText(models.get(position).toString());
        viewHolder.tv_index_letter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is the one captured when the row was bound, not re-read at click
                // time, so it matches the row only while the list has not shifted since that bind.
                callback.onIndexClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
    /**
     * Receives the adapter position of the tapped letter, e.g. 0 for the first letter in the list.
     */
    public interface OnIndexClickListener {
        void onIndexClick(int position);
    }
}
