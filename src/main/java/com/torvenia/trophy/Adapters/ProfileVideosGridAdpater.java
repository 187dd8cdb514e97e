/*
 * Shows a profile's posts as a grid of thumbnails, each with a read count, description and
 * category, and supports paging and deletion. The isOtherUser flag decides whether each post's
 * "more" button is shown. When shown, that button opens a popup menu whose delete item posts the
 * post ID and the stored user ID to the server's deletePost endpoint through ApiModelClass. A
 * reply with status 200 removes the post from the local list. addfeed appends later pages to the
 * same list and notifies only the inserted range.
 */
package com.torvenia.trophy.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.Models.PostsDataForJavaProfile;
import com.torvenia.trophy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileVideosGridAdpater extends RecyclerView.Adapter<ProfileVideosGridAdpater.MyViewHolder> {
    /**
     * Name of the SharedPreferences file that holds the UserID and HeaderToken read during
     * deletion.
     */
    public static final String MyPREFERENCES = "getSharedPreferences";
    CustomItemClickListener listener;
    ArrayList<PostsDataForJavaProfile> posts;
    SharedPreferences.Editor mEditor;
    /**
     * True hides the more button on every row, so the delete menu cannot be opened.
     */
    Boolean isOtherUser;
    SharedPreferences sharedpreferences;
    private Context context;

    public ProfileVideosGridAdpater(Context context, ArrayList<PostsDataForJavaProfile> posts, Boolean isOtherUser, CustomItemClickListener listener) {
        this.posts = posts;
        this.context = context;
        this.listener = listener;
        this.isOtherUser = isOtherUser;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.videos_grid_item, viewGroup, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, viewHolder.getPosition());
            }
        });

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int i) {
        // The preferences are fetched on every bind and kept in the field, which the delete
        // callback reads later.
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();


        // The delete menu is only offered on the user's own posts
        if (isOtherUser) {
            holder.more.setVisibility(View.GONE);
        } else {
            holder.more.setVisibility(View.VISIBLE);
        }


        Picasso.get().load(posts.get(i).getPostImage()).into(holder.imageView);
        holder.count.setText(posts.get(i).getReadCount());
        holder.description.setText(posts.get(i).getDescription());
        holder.categoryTitle.setText(posts.get(i).getCategoryTitle());


        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the tapped more button.
                final PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.delete) {
                            final PostsDataForJavaProfile post = posts.get(i);
                            Map<String, String> mapp = new HashMap<>();
                            mapp.put("PostID", post.getPostID());
                            // A missing stored UserID or HeaderToken is sent as an empty string
                            // rather than failing.
                            mapp.put("UserID", sharedpreferences.getString("UserID", ""));


                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Verifytoken", sharedpreferences.getString("HeaderToken", ""));

                            Log.e("DeleteParams", mapp.toString());

                            // The context is cast to Activity for the request, so this adapter
                            // must be built with an Activity context. The callback runs only after
                            // the server replies.
                            ApiModelClass.GetApiResponse(com.android.volley.Request.Method.POST, "https://backend.example/gamex/api/deletePost", (Activity) context, mapp, headers, new ServerCallback() {
                                @Override
                                public void onSuccess(String result, String message) {
                                    // A non-empty message skips all handling, so the list and the
                                    // grid stay unchanged.
                                    if (message.isEmpty()) {
                                        Log.e("DeleteInvitation", result);
                                        try {
                                            JSONObject json = new JSONObject(String.valueOf(result));
                                            // Only status 200 removes the post: the one the menu
                                            // was opened on, wherever earlier removals moved it.
                                            if (json.getInt("status") == 200) {

                                                posts.remove(post);
                                                // notifyDataSetChanged rebinds every row, which also
                                                // gives each row's click handlers its new index i.
                                                notifyDataSetChanged();


                                            } else {
                                                // Any status other than 200 shows the server's own
                                                // message text.
                                                Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "Error in deletePost API", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });

                popupMenu.show();

            }
        });


    }

    @Override
    public int getItemCount() {
        return posts.size();
    }


    public void addfeed(ArrayList<PostsDataForJavaProfile> feedlist) {


        // For example, with 10 posts loaded and a page of 5, firstnum is 10 and rows 10 to 14 are
        // announced as inserted. An empty page announces a range of zero.
        int firstnum = getItemCount();

        for (int k = 0; k < feedlist.size(); k++) {
            posts.add(feedlist.get(k));
        }

        notifyItemRangeInserted(firstnum, feedlist.size());


    }


    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }


    /**
     * Caches the row views once for each inflated layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView more, imageView;
        TextView description, categoryTitle, count;

        MyViewHolder(View itemView) {
            super(itemView);

            more = itemView.findViewById(R.id.more);
            description = itemView.findViewById(R.id.description);
            // The category title is shown in the view with id gameName.
            categoryTitle = itemView.findViewById(R.id.gameName);
            imageView = itemView.findViewById(R.id.img);
            count = itemView.findViewById(R.id.count);
        }
    }
}
