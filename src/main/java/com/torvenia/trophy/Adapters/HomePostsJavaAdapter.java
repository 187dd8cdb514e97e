/*
 * Renders home-feed posts in a RecyclerView. Each row shows the author, category, counts,
 * description, images and a nested list of comments. Binding is delegated to the holder's onBind,
 * which builds a fresh PostDetailsCommentsAdapter for that post's comments each time.
 * prepareVideoPlayer is a separate entry point: it builds a progressive HTTP media source from a
 * post's video address and starts it on the adapter's player and player view.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Models.HomePostsData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class HomePostsJavaAdapter extends RecyclerView.Adapter<HomePostsJavaAdapter.MyViewHolder> {

    HomePostsJavaAdapter.CustomItemClickListener listener;
    ProgressiveMediaSource.Factory extractorFactory;



    SimpleExoPlayer player;

    SimpleExoPlayerView playerView;
    ArrayList<HomePostsData> postsData;
    private Context context;


    public HomePostsJavaAdapter(Context context, ArrayList<HomePostsData> postsData, CustomItemClickListener listener) {

            this.postsData = postsData;
            this.context = context;
            this.listener = listener;


    }


    public interface CustomItemClickListener {
        void onItemClick(View view, int position);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder receives the adapter's context, which onBind uses for the nested layout
        // manager, the comments adapter and the error drawable.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.posts_java_item, parent, false),context);
    }




    @Override
    public void onBindViewHolder(HomePostsJavaAdapter.MyViewHolder holder, int position) {
        holder.onBind(postsData.get(position));


    }

    @Override
    public int getItemCount() {
        return postsData.size();
    }
    /**
     * Preconditions: position must be a valid index into postsData, and player and playerView must
     * be non-null when this runs. playWhenReady decides whether playback starts as soon as enough
     * is buffered or the player waits paused.
     */
    public void prepareVideoPlayer(Integer position, Boolean playWhenReady) {

        Uri videoURI = Uri.parse(postsData.get(position).getPostVideo());


        // The string passed here is the user agent sent with each HTTP request for the video.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoURI);


        // The player is attached to the view before prepare, so frames render there once the
        // source loads.
        playerView.setPlayer(player);


        player.prepare(mediaSource);
        player.setPlayWhenReady(playWhenReady);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

       ImageView postImage, userImg,categoryImage, likeIcon;
       TextView gameName, username, postTitle, likesCount, commentsCount, viewCount;
        RecyclerView commentsRecycler;
        Integer InitialStateLike;
        String LikesCount="";
        Integer IsLiked;
        String PostVideo;
        Context mContext;

        View parent;


        MyViewHolder(View itemView,Context mContext) {
            super(itemView);
            this.mContext=mContext;
            parent = itemView;
            username= itemView.findViewById(R.id.username);
            gameName= itemView.findViewById(R.id.gameName);
            viewCount= itemView.findViewById(R.id.viewsCount);
            commentsCount= itemView.findViewById(R.id.commentsCount);
            likesCount= itemView.findViewById(R.id.likesCount);
            postTitle= itemView.findViewById(R.id.postTitle);
            categoryImage = itemView.findViewById(2131230822);
            likeIcon = itemView.findViewById(R.id.likeIcon);


            userImg= itemView.findViewById(R.id.userImg);
            commentsRecycler=itemView.findViewById(R.id.commentsRecycler);
            postImage = itemView.findViewById(R.id.postImage);

        }

        public void onBind(HomePostsData homePostsData) {
            // Marks the holder non-recyclable, so while the flag stays false RecyclerView does not
            // return it to the pool for reuse at other positions.
            setIsRecyclable(false);
            // Stores the holder on its root view, so code holding only the view can reach the
            // holder through getTag.
            parent.setTag(this);
            // A new layout manager and comments adapter are made on every bind, and the click
            // listener given to the comments adapter does nothing.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            commentsRecycler.setLayoutManager(linearLayoutManager);
            PostDetailsCommentsAdapter reactionsRecyclerAdapter = new PostDetailsCommentsAdapter(mContext, homePostsData.getCommentsData(), new PostDetailsCommentsAdapter.CustomItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });
            commentsRecycler.setAdapter(reactionsRecyclerAdapter);






            username.setText(homePostsData.getUserName());
            gameName.setText(homePostsData.getCategoryTitle());
            viewCount.setText(homePostsData.getReadCount());
            commentsCount.setText(homePostsData.getCommentCount());
            likesCount.setText(homePostsData.getLikesCount());
            postTitle.setText(homePostsData.getDescription());
            // If the user image fails to load, the rounded stroke drawable is shown instead; the
            // category image load below has no fallback.
            Picasso.get().load("https://app-backend.example/media/" + homePostsData.getUserImage()).error(mContext.getDrawable(R.drawable.view_30dp_corner_2dp_stroke_toolbar_color)).into(userImg);
            Picasso.get().load("https://app-backend.example/media/" + homePostsData.getCategoryImage()).into(categoryImage);
          // The post image value is loaded as given, without the media base address used for the
          // user and category images.
          Picasso.get().load(homePostsData.getPostImage()).into(postImage);
            // Logs at error level, under the tag PostImage, the post image value with the media
            // base address prepended.
            Log.e("PostImage","https://app-backend.example/media/" + homePostsData.getPostImage());
        }
    }

}
