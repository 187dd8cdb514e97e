// Stand-in for Groupie's GroupieViewHolder (com.xwray.groupie, not served here): the holder of one item's view.
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {
    Item item;

    public GroupieViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
