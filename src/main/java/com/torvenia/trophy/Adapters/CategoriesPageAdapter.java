/*
 * Feeds a RecyclerView grid of posts. Each cell shows the post image, read count, description and
 * category title, and hides the more button. The adapter keeps the caller's list by reference, so
 * addfeed appends into that same list and then tells the view only about the new tail. Taps go to
 * the supplied listener with the holder's position read at click time.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Models.PostsDataForJavaProfile;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class CategoriesPageAdapter extends RecyclerView.Adapter<CategoriesPageAdapter.MyViewHolder> {
    CategoriesPageAdapter.CustomItemClickListener listener;

    ArrayList<PostsDataForJavaProfile> posts;
    private Context context;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    public static final String MyPREFERENCES = "getSharedPreferences" ;

    public CategoriesPageAdapter(Context context, ArrayList<PostsDataForJavaProfile> posts, CategoriesPageAdapter.CustomItemClickListener listener) {
        this.posts = posts;
        this.context = context;
        this.listener = listener;
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
    }
    public interface CustomItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public CategoriesPageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.videos_grid_item,parent,false);
        final CategoriesPageAdapter.MyViewHolder viewHolder = new CategoriesPageAdapter.MyViewHolder(view);

        // One listener is attached per holder when it is created. The position is looked up when
        // the tap happens, so a holder rebound to another row reports that row.
        view.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v,viewHolder.getPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategoriesPageAdapter.MyViewHolder holder, final int position) {
        holder.more.setVisibility(View.GONE);
        // The post image string is loaded as given, without the media base address that the other
        // adapters in this package prepend.
        Picasso.get().load(posts.get(position).getPostImage()).into(holder.imageView);
        holder.count.setText(posts.get(position).getReadCount());
        holder.description.setText(posts.get(position).getDescription());
        holder.categoryTitle.setText(posts.get(position).getCategoryTitle());

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView description;
        TextView count,categoryTitle;
        ImageView more;


        MyViewHolder(View itemView) {
            super(itemView);
            more= itemView.findViewById(R.id.more);
            description= itemView.findViewById(R.id.description);
            categoryTitle= itemView.findViewById(R.id.gameName);
            imageView= itemView.findViewById(R.id.img);
            count= itemView.findViewById(R.id.count);

        }
    }


    @Override
    public int getItemCount() {
        return posts.size();
        }
    /**
     * Appends every element of data, then signals an insert starting at the old size. Example: 10
     * posts plus 4 new gives notifyItemRangeInserted(10, 4), and an empty data list notifies a
     * range of 0.
     */
    public void addfeed(ArrayList<PostsDataForJavaProfile> data) {
        int pos= getItemCount();
        for(int i=0;i<data.size();i++)
            posts.add(data.get(i));
        notifyItemRangeInserted(pos, data.size());
    }
}
