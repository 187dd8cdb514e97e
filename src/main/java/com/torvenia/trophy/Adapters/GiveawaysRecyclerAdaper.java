/*
 * Shows giveaway entries in a RecyclerView built from SearchPostsData. Each row loads the entry's
 * category image and puts its category description in the points label. Row taps go to the
 * supplied listener with the position looked up when the tap happens. The list is held by
 * reference, and its size drives the item count.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Models.SearchPostsData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class GiveawaysRecyclerAdaper extends RecyclerView.Adapter<GiveawaysRecyclerAdaper.MyViewHolder> {
    GiveawaysRecyclerAdaper.CustomItemClickListener listener;
    String layoutType;
    ArrayList<SearchPostsData> searchPostsData;
    private Context context;

    public GiveawaysRecyclerAdaper(Context context, ArrayList<SearchPostsData> searchPostsData, GiveawaysRecyclerAdaper.CustomItemClickListener listener) {
        this.searchPostsData = searchPostsData;
        this.context = context;
        this.listener = listener;
    }
    public interface CustomItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public GiveawaysRecyclerAdaper.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.giveaways_recycler_item,parent,false);
        final GiveawaysRecyclerAdaper.MyViewHolder viewHolder = new GiveawaysRecyclerAdaper.MyViewHolder(view);

        // One listener is set per holder at creation. Reading getPosition inside onClick keeps the
        // reported index right after rebinding.
        view.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v,viewHolder.getPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GiveawaysRecyclerAdaper.MyViewHolder holder, final int position) {

                // The media base address is prepended to the category image name before loading.
                Picasso.get().load("https://app-backend.example/media/"+searchPostsData.get(position).getCategoryImage()).into(holder.img);
        // The label named points receives the category description string, not a number.
        holder.points.setText(searchPostsData.get(position).getCategoryDescription());
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView points, daysLeft;


        MyViewHolder(View itemView) {
            super(itemView);
            img= itemView.findViewById(R.id.img);
            points= itemView.findViewById(R.id.points);
            daysLeft= itemView.findViewById(R.id.daysLeft);

        }
    }
    @Override
    public int getItemCount() {
        return searchPostsData.size();
    }
}
