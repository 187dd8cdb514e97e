/*
 * Lists earn options in a RecyclerView. Each row binds an EarnData's heading and subheading text
 * and two drawables, one behind the heading and one behind the whole row. The list is held by
 * reference, so changes to the caller's list show only after the adapter is notified. Row taps go
 * to the supplied listener with the position current at tap time.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Models.EarnData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class EarnRecyclerAdapter extends RecyclerView.Adapter<EarnRecyclerAdapter.MyViewHolder> {
    EarnRecyclerAdapter.CustomItemClickListener listener;

    ArrayList<EarnData> data;
    private Context context;

    public EarnRecyclerAdapter(Context context, ArrayList<EarnData> data, EarnRecyclerAdapter.CustomItemClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
    }
    public interface CustomItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public EarnRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.earn_recycler_item,parent,false);
        final EarnRecyclerAdapter.MyViewHolder viewHolder = new EarnRecyclerAdapter.MyViewHolder(view);

        // Attached once per created holder. getPosition is read at click time rather than
        // captured, so recycled rows report their current index.
        view.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v,viewHolder.getPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EarnRecyclerAdapter.MyViewHolder holder, final int position) {

        holder.heading.setText(data.get(position).getHeading());
        holder.subHeading.setText(data.get(position).getSubHeading());
        // getTextView supplies a drawable, and it becomes the heading's background rather than its
        // text; getBackground fills the row container found as mainLinear.
        holder.heading.setBackground(data.get(position).getTextView());
        holder.mainLinear.setBackground(data.get(position).getBackground());

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLinear;
        TextView heading,subHeading;

        MyViewHolder(View itemView) {
            super(itemView);
            mainLinear=itemView.findViewById(R.id.mainLinear);
            heading= itemView.findViewById(R.id.heading);
            subHeading= itemView.findViewById(R.id.subHeading);

        }
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
}
