/*
 * Holds the single text view of an index-letter row in a RecyclerView list, looked up once when
 * the holder is created.
 */
package com.pelneno.mcmlite.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;

public class IndexLetterViewHolder extends RecyclerView.ViewHolder {

    public TextView tv_index_letter;

    public IndexLetterViewHolder(View itemView) {
        super(itemView);

        tv_index_letter = (TextView) itemView.findViewById(R.id.tv_index_letter);
    }
}
