/*
 * Lists the comments on a post, with one postdetails_comments_item row for each element, showing
 * only the commenter's username and the comment text. Each row is created with a tap handler that
 * reports the row's current position to the caller's listener. The item count follows the size of
 * the list passed in, so an empty list shows no rows.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Models.PostDetailsCommentsData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class PostDetailsCommentsAdapter extends RecyclerView.Adapter<PostDetailsCommentsAdapter.MyViewHolder> {
    CustomItemClickListener listener;
    /**
     * Stored as given, so any change the caller makes to this list must be followed by a notify
     * call on this adapter.
     */
    ArrayList<PostDetailsCommentsData> commentsData;
    private Context context;

    public PostDetailsCommentsAdapter(Context context, ArrayList<PostDetailsCommentsData> commentsData, CustomItemClickListener listener) {
        this.commentsData = commentsData;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.postdetails_comments_item, viewGroup, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPosition is evaluated on each tap, so the reported position follows the
                // holder to whatever row it shows after recycling.
                listener.onItemClick(v, viewHolder.getPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        holder.username.setText(commentsData.get(i).getUsername());
        holder.comment.setText(commentsData.get(i).getComment());

    }

    @Override
    public int getItemCount() {
        return commentsData.size();
    }

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView username, comment;


        /**
         * Both text views are looked up once here and reused on every bind of this holder.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            comment = itemView.findViewById(R.id.comment);
            username = itemView.findViewById(R.id.username);

        }
    }
}
