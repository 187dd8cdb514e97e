/*
 * Binds one post row of the feed. onBind fills the text and images from a HomePostsData and tags
 * the row view with this holder, which VideoPlayerRecyclerViewExperiment reads to find the row's
 * views. It also wires clicks: the user name or avatar opens a profile fragment, the game name or
 * category image opens a category fragment, the media area opens post details, and the like icon
 * sends a like or dislike POST. Each row's player is built paused when the row attaches and is
 * stopped and released when it detaches; only the list's playVideo starts it. boundPost records
 * the post this row shows now, so a like response that arrives after the row is reused does not
 * change the row.
 */
package com.torvenia.trophy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Activities.PostDetailsActivity;
import com.torvenia.trophy.Adapters.PostDetailsCommentsAdapter;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.HomeFragments.CategoryPageFragment;
import com.torvenia.trophy.HomeFragments.HomeFragmenJava;
import com.torvenia.trophy.HomeFragments.ProfileFragmentJava;
import com.torvenia.trophy.Models.HomePostsData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerViewHolder extends RecyclerView.ViewHolder {
    FrameLayout media_container;
    ImageView thumbnail, volumeControl;
    ProgressBar progressBar;
    View parent;
    RequestManager requestManager;
    PlayerView exo;
    String PostVideo;
    TextView title, username, gameName, viewCount, commentsCount, likesCount, postTitle;
    ImageView categoryImage, likeIcon, userImg;
    RecyclerView commentsRecycler;
    Integer InitialStateLike, IsLiked;
    SimpleExoPlayerView playerView;
    /**
     * Set by the attach listener each time the row attaches; the detach listener releases the same
     * player through exo.
     */
    SimpleExoPlayer player;
    DefaultDataSourceFactory dataSourceFactory;
    ProgressiveMediaSource.Factory extractorFactory;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    String LikesCount = "";
    /**
     * Name of the private preferences file that holds the UserID and HeaderToken read by the like
     * click.
     */
    public static final String MyPREFERENCES = "getSharedPreferences";
    Context mContext;
    ImageView postImage;
    // The post this row shows now, and the attach listener that its last bind registered.
    HomePostsData boundPost;
    View.OnAttachStateChangeListener attachListener;

    /**
     * Looks up every child view once. mContext is cast to FragmentActivity by the fragment clicks
     * and to Activity by the details click, so it must be an activity of that kind.
     */
    public VideoPlayerViewHolder(@NonNull View itemView, Context mContext) {
        super(itemView);
        this.mContext = mContext;
        parent = itemView;
        media_container = itemView.findViewById(R.id.media_container);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.title);
        progressBar = itemView.findViewById(R.id.progressBar);
        volumeControl = itemView.findViewById(R.id.volume_control);
        username = itemView.findViewById(R.id.username);
        gameName = itemView.findViewById(R.id.gameName);
        viewCount = itemView.findViewById(R.id.viewsCount);
        commentsCount = itemView.findViewById(R.id.commentsCount);
        likesCount = itemView.findViewById(R.id.likesCount);
        postTitle = itemView.findViewById(R.id.postTitle);
        categoryImage = itemView.findViewById(R.id.categoryImage);
        likeIcon = itemView.findViewById(R.id.likeIcon);
        userImg = itemView.findViewById(R.id.userImg);
        commentsRecycler = itemView.findViewById(R.id.commentsRecycler);
        playerView = itemView.findViewById(R.id.videoView);
        postImage = itemView.findViewById(R.id.postImage);
        exo = itemView.findViewById(R.id.exo);


    }

    public void onBind(HomePostsData homePostsData) {
        // Set before anything else, so a like response from an earlier bind sees a different post
        // and leaves the views alone.
        boundPost = homePostsData;

        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        // playVideo reads this tag to find the row's thumbnail, progress bar and player view; an
        // untagged row makes it reset and return.
        parent.setTag(this);

        // Each bind builds a new layout manager and comments adapter, so a reused row never keeps
        // the previous post's comments.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        commentsRecycler.setLayoutManager(layoutManager);

        PostDetailsCommentsAdapter commentsAdapter = new PostDetailsCommentsAdapter(mContext, homePostsData.getCommentsData(), new PostDetailsCommentsAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });
        commentsRecycler.setAdapter(commentsAdapter);

        username.setText(homePostsData.getUserName());
        gameName.setText(homePostsData.getCategoryTitle());
        viewCount.setText(homePostsData.getReadCount());
        commentsCount.setText(homePostsData.getCommentCount());
        likesCount.setText(homePostsData.getLikesCount());
        postTitle.setText(homePostsData.getDescription());
        // The user and category image names are appended to a fixed base address; the post image
        // value is loaded as given into thumbnail, which shows while the player view is hidden.
        Picasso.get().load("https://api.example/gamex/" + homePostsData.getUserImage()).into(userImg);
        Picasso.get().load("https://api.example/gamex/" + homePostsData.getCategoryImage()).into(categoryImage);
        Picasso.get().load(homePostsData.getPostImage()).into(thumbnail);

        // Only 1 counts as liked; any other value shows the unliked icon.
        if (homePostsData.getIsLiked() == 1) {
            likeIcon.setImageResource(R.drawable.liked_icon);
        } else {
            likeIcon.setImageResource(R.drawable.unliked_icon);
        }

        // The player exists only while the row is attached. It is built on attach and stopped and
        // released on detach, so scrolled-off rows hold no decoder. The last bind's listener is
        // removed first, so a rebound row builds one player for the post it now shows.
        exo.removeOnAttachStateChangeListener(attachListener);
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // A player left from an earlier attach is released before a new one replaces it.
                if (player != null) {
                    player.release();
                }
                // Stays hidden until playVideo picks this row and makes it visible.
                exo.setVisibility(View.GONE);
                // ExoPlayer buffer settings: a minimum and maximum of 1024 ms kept buffered,
                // playback starting after 500 ms, and 1024 ms after a rebuffer.
                LoadControl loadControl = new DefaultLoadControl.Builder().
                        setBufferDurationsMs(1024, 1024, 500, 1024).createDefaultLoadControl();
                TrackSelector trackSelector = new DefaultTrackSelector();
                player = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                // The video loops without end while the row is attached.
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "Trophy"));
                extractorFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                Uri uri = Uri.parse(homePostsData.getPostVideo());
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // A progressive source reads a single media file from the parsed URI.
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
                player.prepare(mediaSource);
                // Prepared but paused, so an attached row loads data without sound or motion until
                // playVideo sets play-when-ready.
                player.setPlayWhenReady(false);
                exo.setPlayer(player);


            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // exo's player is the one set on attach; stopping and then releasing it frees its
                // decoder while the row is off screen.
                exo.getPlayer().stop();
                exo.getPlayer().release();
                exo.setVisibility(View.GONE);
            }
        };
        exo.addOnAttachStateChangeListener(attachListener);

        // Opens the author's profile with the author fields from this post, passed under the
        // argument keys as they are spelled here.
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment myFragment = new ProfileFragmentJava();
                Bundle args = new Bundle();
                args.putBoolean("isOtherUser", true);
                args.putString("OtherUserID", homePostsData.getUserID());
                args.putString("OtherUserName", homePostsData.getUserName());
                args.putString("OtherUserImage", homePostsData.getUserImage());
                args.putString("OtherUserCoverImage", homePostsData.getCoverImage());
                args.putString("OtherUserAbout", homePostsData.getAbout());
                args.putInt("OtherUserIsFollowing", homePostsData.getIsFollowing());

                args.putString("total_follower", homePostsData.getTotal_follower());
                args.putString("following", homePostsData.getTotal_following());
                args.putString("AllPostsReadCount", homePostsData.getAllPostsReadCount());
                args.putString("Youtube", homePostsData.getYoutube());
                args.putString("Twitch", homePostsData.getTwitch());
                args.putString("Discord", homePostsData.getDiscord());
                args.putString("Instragram", homePostsData.getInstragram());
                myFragment.setArguments(args);
                // replace swaps whatever fragment is in R.id.container, and the commit adds no
                // back-stack entry.
                FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, myFragment);
                ft.commit();
            }
        });

        // Same profile navigation as the user-name click.
        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment myFragment = new ProfileFragmentJava();
                Bundle args = new Bundle();
                args.putBoolean("isOtherUser", true);
                args.putString("OtherUserID", homePostsData.getUserID());
                args.putString("OtherUserName", homePostsData.getUserName());
                args.putString("OtherUserImage", homePostsData.getUserImage());
                args.putString("OtherUserCoverImage", homePostsData.getCoverImage());
                args.putString("OtherUserAbout", homePostsData.getAbout());
                args.putInt("OtherUserIsFollowing", homePostsData.getIsFollowing());

                args.putString("total_follower", homePostsData.getTotal_follower());
                args.putString("following", homePostsData.getTotal_following());
                args.putString("AllPostsReadCount", homePostsData.getAllPostsReadCount());
                args.putString("Youtube", homePostsData.getYoutube());
                args.putString("Twitch", homePostsData.getTwitch());
                args.putString("Discord", homePostsData.getDiscord());
                args.putString("Instragram", homePostsData.getInstragram());
                myFragment.setArguments(args);
                FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, myFragment);
                ft.commit();
            }
        });

        // The category page receives only the category id.
        gameName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment myFragment = new CategoryPageFragment();
                Bundle args = new Bundle();
                args.putString("CategoryID", homePostsData.getCategoryID());
                myFragment.setArguments(args);
                FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, myFragment);
                ft.commit();
            }
        });

        categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment myFragment = new CategoryPageFragment();
                Bundle args = new Bundle();
                args.putString("CategoryID", homePostsData.getCategoryID());
                myFragment.setArguments(args);
                FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, myFragment);
                ft.commit();
            }
        });

        media_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "From" is set to "Home" for the details screen; the next step finishes the
                // current activity.
                Intent intent = new Intent(mContext, PostDetailsActivity.class);
                intent.putExtra("PostID", homePostsData.getPostID());
                intent.putExtra("From", "Home");
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        });

        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to an empty string when no user id is stored.
                String UserID = sharedpreferences.getString("UserID", "");
                // The loading indicator is a static view on HomeFragmenJava; every response branch
                // below hides it again.
                HomeFragmenJava.avi.setVisibility(View.VISIBLE);
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserID", UserID);
                // The request type follows the stored state: a liked post sends "dislike" and any
                // other post sends "like".
                if (homePostsData.getIsLiked() == 1) {
                    params.put("Type", "dislike");
                } else {
                    params.put("Type", "like");
                }
                params.put("PostID", homePostsData.getPostID());
                Log.e("LikeParams", params.toString());
                HashMap<String, String> headers = new HashMap<>();
                // Sends the stored token in a VerifyToken header, empty if none is stored.
                headers.put("VerifyToken", sharedpreferences.getString("HeaderToken", ""));
                // Logs only the header names, not the token.
                Log.e("LikeHeader", headers.keySet().toString());
                ApiModelClass.GetApiResponse(Request.Method.POST, "https://api.example/gamex/api/likePost", mContext, params, headers, new ServerCallback() {
                    @Override
                    public void onSuccess(String response, String Error) {
                        // An empty Error string marks a successful call; any other value only
                        // hides the indicator.
                        if (Error.isEmpty()) {
                            Log.e("LikeUnlikeResp", response);
                            try {
                                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                                // The body's own status field decides success, separate from the
                                // transport result.
                                int Status = jsonObject.getInt("status");
                                if (Status == 200) {
                                    HomeFragmenJava.avi.setVisibility(View.GONE);
                                    // The count the server returns after the change replaces the
                                    // shown count.
                                    String LikesCount = jsonObject.getString("LikesCount");
                                    // The stored state follows the Type that was sent, so two quick
                                    // taps can't leave it contrary to the server; the next tap
                                    // sends the opposite Type. The row's views change only while
                                    // it still shows this post.
                                    homePostsData.setIsLiked(params.get("Type").equals("like") ? 1 : 0);
                                    // Compares by reference: if the row now shows another post,
                                    // only the model is updated.
                                    if (boundPost == homePostsData) {
                                        likesCount.setText(LikesCount);
                                        likeIcon.setImageResource(homePostsData.getIsLiked() == 1 ? R.drawable.liked_icon : R.drawable.unliked_icon);
                                    }
                                } else {
                                    // A non-200 status leaves both the model and the views
                                    // unchanged.
                                    HomeFragmenJava.avi.setVisibility(View.GONE);
                                    String Message = jsonObject.getString("message");
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON or lacks a field also hides the
                                // indicator.
                                HomeFragmenJava.avi.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        } else {
                            HomeFragmenJava.avi.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

    }
}
