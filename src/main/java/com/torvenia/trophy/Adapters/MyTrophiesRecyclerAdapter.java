/*
 * Shows a list of trophy entries in a RecyclerView, with one my_trophies_item row for each element
 * of the supplied list, and passes row taps to a listener the caller supplies. onCreateViewHolder
 * inflates a row and attaches the tap handler. onBindViewHolder fills the statement, the points
 * text and the image from the element at the bound index. getItemCount takes its size from the
 * same list.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torvenia.trophy.Models.TrophiesListData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class MyTrophiesRecyclerAdapter extends RecyclerView.Adapter<MyTrophiesRecyclerAdapter.MyViewHolder> {
    CustomItemClickListener listener;
    /**
     * The caller's list is stored as given, not copied, so the caller's later changes appear only
     * after this adapter is notified.
     */
    ArrayList<TrophiesListData> data;
    private Context context;

    public MyTrophiesRecyclerAdapter(Context context, ArrayList<TrophiesListData> data, CustomItemClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_trophies_item, viewGroup, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPosition is read when the tap happens, so the listener gets the row's current
                // position rather than the position it had when the holder was created.
                listener.onItemClick(v, viewHolder.getPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {


        holder.statement.setText(data.get(i).getStatement());

        // A points value of 50 renders as "For 50 Trophies".
        holder.points.setText("For " + data.get(i).getPoints() + " Trophies");

        holder.img.setImageDrawable(data.get(i).getImage());


    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Looks up the row's three child views once for each inflated layout, so binding does not
     * repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView statement, points;

        MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            statement = itemView.findViewById(R.id.statement);
            points = itemView.findViewById(R.id.points);
        }
    }
}
