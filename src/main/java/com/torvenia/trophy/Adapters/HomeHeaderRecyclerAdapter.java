/*
 * Drives a header row of category tiles, each with a category image and an abbreviated view total.
 * The first and last positions are fixed action tiles: their network image is cancelled and
 * replaced by local drawables, and the count area is hidden. All middle tiles show the loaded
 * image and count. Taps go to the supplied listener with the position read at click time.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Models.CategoriesData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class HomeHeaderRecyclerAdapter extends RecyclerView.Adapter<HomeHeaderRecyclerAdapter.MyViewHolder> {
    HomeHeaderRecyclerAdapter.CustomItemClickListener listener;

    ArrayList<CategoriesData> data;
    private Context context;

    public HomeHeaderRecyclerAdapter(Context context, ArrayList<CategoriesData> data, HomeHeaderRecyclerAdapter.CustomItemClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
    }
    public interface CustomItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public HomeHeaderRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.home_header_recycler_item,parent,false);
        final HomeHeaderRecyclerAdapter.MyViewHolder viewHolder = new HomeHeaderRecyclerAdapter.MyViewHolder(view);

        // Set once per holder. The position is looked up at tap time, so after rebinding a tile
        // reports its current index.
        view.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v,viewHolder.getPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HomeHeaderRecyclerAdapter.MyViewHolder holder, final int position) {
        // The load starts for every tile, including the first and last, and is cancelled below for
        // those two.
        Picasso.get().load("https://app-backend.example/media/"+data.get(position).getImage()).into(holder.image);


        // If parsing throws, count stays empty and the row shows no number. Example: 2500000 gives
        // "2m", 1500 gives "1k", 45000 gives "45k", and 500 gives "500".
        String count="";
        try {

            if (Math.abs(Integer.parseInt(data.get(position).getTotalViewCount()) / 1000000) >= 1)
                count = Integer.parseInt(data.get(position).getTotalViewCount()) / 1000000 + "m";
            else if (Math.abs(Integer.parseInt(data.get(position).getTotalViewCount()) / 1000) >= 1)
                count = Integer.parseInt(data.get(position).getTotalViewCount()) / 1000 + "k";
            else
            count = String.valueOf(Integer.parseInt(data.get(position).getTotalViewCount()));
        }catch (Exception e){}

        // An empty string here clears any number left over from the holder's previous binding.
        holder.count.setText(count);

        // The first and last tiles show fixed images; their network load is cancelled so it
        // can't replace them when it completes.
        if(position==0||position==data.size()-1)
            Picasso.get().cancelRequest(holder.image);
        // With a single item, position 0 is also the last, so both assignments run and edit_img is
        // the image left showing.
        if(position==0)
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.new_image));

        if(position==data.size()-1)
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.edit_img));

        // Visibility is set in both branches so that a recycled holder that last showed an end
        // tile gets its count row back when bound to a middle tile.
        if(position==0||position==data.size()-1)
            holder.linear.setVisibility(View.GONE);
        else
            holder.linear.setVisibility(View.VISIBLE);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView count;
        LinearLayout linear;

        MyViewHolder(View itemView) {
            super(itemView);
            linear=itemView.findViewById(R.id.linear);
            image= itemView.findViewById(R.id.image);
            count= itemView.findViewById(R.id.count);

        }
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
}
