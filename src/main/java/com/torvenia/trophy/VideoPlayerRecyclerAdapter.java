/*
 * Turns each HomePostsData into a row built from posts_java_item and bound by
 * VideoPlayerViewHolder; the item count is read from the shared list on every call.
 */
package com.torvenia.trophy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Models.HomePostsData;

import java.util.ArrayList;

/**
 * The home feed's rows. Keeps the caller's list itself, so addfeed appends to it.
 */
public class VideoPlayerRecyclerAdapter extends RecyclerView.Adapter<VideoPlayerViewHolder> {
    private final Context context;
    private final ArrayList<HomePostsData> postsData;

    public VideoPlayerRecyclerAdapter(Context context, ArrayList<HomePostsData> postsData) {
        this.context = context;
        this.postsData = postsData;
    }

    @NonNull
    @Override
    public VideoPlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new VideoPlayerViewHolder(LayoutInflater.from(context).inflate(R.layout.posts_java_item, parent, false), context);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoPlayerViewHolder holder, int position) {
        holder.onBind(postsData.get(position));
    }

    @Override
    public int getItemCount() {
        return postsData.size();
    }

    public void addfeed(ArrayList<HomePostsData> newPosts) {
        // Taken before addAll so the notification covers only the new rows: with 10 rows and 5 new
        // posts it reports 5 inserted from position 10, and existing rows are not rebound.
        int start = postsData.size();
        postsData.addAll(newPosts);
        notifyItemRangeInserted(start, newPosts.size());
    }
}
