/*
 * Renders a notification feed in which each row shows the sender's avatar, name and an action
 * line, plus the post thumbnail for post-related entries, with images loaded through Picasso. The
 * entry's type string picks the action text, its colour and whether the post card is visible.
 * Tapping the row goes to the caller's listener. Tapping the avatar opens a ProfileFragmentJava
 * for that sender: the sender's profile fields are packed into a Bundle and the fragment replaces
 * the activity's container.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torvenia.trophy.HomeFragments.ProfileFragmentJava;
import com.torvenia.trophy.Models.NotificationsData;
import com.torvenia.trophy.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotifcationsAdapter extends RecyclerView.Adapter<NotifcationsAdapter.MyViewHolder> {
    CustomItemClickListener listener;
    ArrayList<NotificationsData> notificationsData;
    private Context context;

    public NotifcationsAdapter(Context context, ArrayList<NotificationsData> notificationsData, CustomItemClickListener listener) {
        this.notificationsData = notificationsData;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_screen_cell, viewGroup, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not when the row was created, so a reused
                // holder reports the row it currently shows.
                listener.onItemClick(v, viewHolder.getPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int i) {


        // The stored user image is appended to the server's base path, while the post image below
        // is loaded exactly as stored.
        Picasso.get()
                .load("https://backend.example/gamex/" + notificationsData.get(i).getUserImage())
                .into(holder.img);


        // An empty post image string skips the load entirely rather than passing an empty path to
        // Picasso.
        if (!notificationsData.get(i).getPostImage().isEmpty()) {
            Picasso.get()
                    .load(notificationsData.get(i).getPostImage())
                    .into(holder.postImage);
        }


        holder.name.setText(notificationsData.get(i).getUserName());


        // Only the exact strings "upvote" and "follow" are recognised, and any other type falls
        // through to the comment wording. For example, "follow" hides the post card, while
        // "upvote" and the fallback both show it. The comment text view is hidden in every branch.
        if (notificationsData.get(i).getType().equals("upvote")) {
            holder.notification.setText("liked your post");
            holder.notification.setTextColor(Color.parseColor("#E77D48"));
            holder.commentText.setVisibility(View.GONE);
            holder.card.setVisibility(View.VISIBLE);
        } else if (notificationsData.get(i).getType().equals("follow")) {
            holder.notification.setText("followed you");
            holder.notification.setTextColor(Color.parseColor("#FFBB86FC"));
            holder.commentText.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
        } else {
            holder.notification.setText("commented on your post");
            holder.notification.setTextColor(Color.parseColor("#F72A98"));
            holder.commentText.setVisibility(View.GONE);
            holder.card.setVisibility(View.VISIBLE);
        }

        // The handler reads notificationsData.get(i) when tapped, using the index captured at bind
        // time, so it opens the entry at that index at the moment of the tap.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment = new ProfileFragmentJava();

                Bundle bundle = new Bundle();

                // isOtherUser is always true on this path, and every other value comes from the
                // tapped entry.
                bundle.putBoolean("isOtherUser", true);
                bundle.putString("OtherUserID", notificationsData.get(i).getUserID());
                bundle.putString("OtherUserName", notificationsData.get(i).getUserName());
                bundle.putString("OtherUserImage", notificationsData.get(i).getUserImage());
                bundle.putString("OtherUserCoverImage", notificationsData.get(i).getCoverImage());
                bundle.putString("OtherUserAbout", notificationsData.get(i).getAbout());
                bundle.putInt("OtherUserIsFollowing", notificationsData.get(i).getIsFollowing());

                bundle.putString("total_follower", notificationsData.get(i).getTotal_follower());
                // The "following" key carries the total following count, next to total_follower
                // above.
                bundle.putString("following", notificationsData.get(i).getTotal_following());

                bundle.putString("AllPostsReadCount", notificationsData.get(i).getAllPostsReadCount());
                bundle.putString("Youtube", notificationsData.get(i).getYoutube());
                bundle.putString("Twitch", notificationsData.get(i).getTwitch());
                bundle.putString("Discord", notificationsData.get(i).getDiscord());
                bundle.putString("Instragram", notificationsData.get(i).getInstragram());

                fragment.setArguments(bundle);

                // The cast requires the adapter's context to be a FragmentActivity; any other
                // context throws ClassCastException on the tap.
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

                // replace removes whatever fragment is in R.id.container, and no back-stack entry
                // is added before commit.
                transaction.replace(R.id.container, fragment);
                transaction.commit();

            }
        });

    }


    @Override
    public int getItemCount() {
        return notificationsData.size();
    }

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Caches the row's child views once for each inflated layout, so every bind reuses them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img;
        TextView name, notification, commentText;
        ImageView postImage;
        CardView card;

        MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.name);
            notification = itemView.findViewById(R.id.notification);
            commentText = itemView.findViewById(R.id.commentText);
            postImage = itemView.findViewById(R.id.postImage);
            card = itemView.findViewById(R.id.card);
        }
    }
}
