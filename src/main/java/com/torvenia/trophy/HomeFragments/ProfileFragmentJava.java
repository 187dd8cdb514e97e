/*
 * Shows a profile screen with header details and a three-column grid of posts, for either the
 * signed-in user or another user. initializeViews decides which by comparing the stored UserID
 * with the OtherUserID argument and records the result in isOtherUser. Another user's profile is
 * always fetched over the network; the own profile is rebuilt from the in-memory userData and
 * posts, from raw responses cached in SharedPreferences, or, on first load, from the network.
 * getUserDetails and getPosts send GET requests with a VerifyToken header, refill userData and
 * posts, bind the views, and cache the raw responses only for the own profile. Scrolling to the
 * end of the grid fetches further pages through PaginationApi, gated by isLoading, while one
 * onClick handles following, the follower lists, settings and the social links, which on the own
 * profile open an edit dialog that posts through updateProfileAPI.
 */
package com.torvenia.trophy.HomeFragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Activities.EditProfileActivity;
import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Activities.PostDetailsActivity;
import com.torvenia.trophy.Adapters.ProfileVideosGridAdpater;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.FollowerFollowingActivity;
import com.torvenia.trophy.Models.PostsDataForJavaProfile;
import com.torvenia.trophy.Models.UserData;
import com.torvenia.trophy.Models.UserObjectModel;
import com.torvenia.trophy.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the header views, so a single onClick dispatches
 * every tap by view id. The request callbacks are anonymous classes, so where a local of the same
 * name shadows a field they must reach it through ProfileFragmentJava.this.
 */
public class ProfileFragmentJava extends Fragment implements View.OnClickListener {


    /**
     * Keys for the two strings that newInstance stores and onCreate reads back. The rest of the
     * class reads OtherUserID, Youtube, Instragram, Twitch and Discord from the same arguments
     * bundle, and newInstance sets none of them. A caller must therefore supply that bundle before
     * the view is created.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ImageView img,coverImage;

    /**
     * Name of the private preferences file. This fragment reads UserID and HeaderToken from it and
     * writes the raw ProfileJSON and ProfilePostsJSON responses to it as a cache for the own
     * profile.
     */
    public static final String MyPREFERENCES = "getSharedPreferences";
    SharedPreferences sharedpreferences;
    /**
     * Created once in onViewCreated and reused. commit writes synchronously, so a cached response
     * is stored before the callback goes on to bind the views.
     */
    SharedPreferences.Editor mEditor;
    /**
     * followersCount and followers both display total_follower, and followings displays
     * total_following. videosCount is set from the TotalPostsCount of the posts response, not from
     * the header response.
     */
    TextView username,bio,videosCount,followersCount,followers,followings,totalViews,otherUserFollowText;
    AVLoadingIndicatorView avi;
    SwipeRefreshLayout swipeRefreshLayout;
    Button followBtn;
    /**
     * Social link icons. On another user's profile any icon whose link is empty is hidden. On the
     * own profile this code does not hide them, since tapping one opens the edit dialog.
     */
    ImageView settings,insta,youtube,twitch,discord;

    /**
     * Each full load builds a new adapter over posts, while pages fetched by PaginationApi go
     * through addfeed on the existing adapter.
     */
    RecyclerView grid;
    ProfileVideosGridAdpater adapter;

    /**
     * Set in initializeViews before any request is sent. It selects the request addresses, whether
     * responses are cached, the flag passed to the adapter, the extras for the follower lists, and
     * which header branch binds the views.
     */
    Boolean isOtherUser = false;

    Bundle bundle;
    /**
     * Cleared and refilled on each full load, so a refresh replaces the list instead of
     * duplicating it. Its size is the Start offset of the next page request.
     */
    ArrayList<PostsDataForJavaProfile> posts = new ArrayList<>();
    /**
     * Holds at most one entry, because every writer clears it before adding. The list lives as
     * long as this fragment object, so when only the view is rebuilt, a non-empty list lets
     * initializeViews rebind the header without a request.
     */
    ArrayList<UserData> userData = new ArrayList<>();
    LinearLayout mainLinear,followersCountLayout,followingLinear;
    /**
     * Always assigned a three-column GridLayoutManager just before the scroll listener is
     * attached. The listener reads it, so it never sees the field unset.
     */
    LinearLayoutManager layoutManager;

    String otherUserID = "";
    /**
     * "1" means the signed-in user follows the shown user. The follow button sends the opposite
     * action, and followApiCall flips this value only after the server answers 200.
     */
    String IsFollowing = "";
    String OtherUserImage = "";
    String OtherUserCoverImage = "";
    String OtherUserAbout = "";
    String OtherUserIsFollowing = "";
    String total_follower = "";
    String InstaLink = "";
    String YoutubeLink = "";
    String TwitchLink = "";
    String DiscordLink = "";
    /**
     * Filled only by getUserDetails and passed to the edit screen. It stays empty when the own
     * profile was rebuilt from the cache or from memory without a request.
     */
    String Points = "";

    public ProfileFragmentJava() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into an arguments bundle through setArguments. The framework keeps that
     * bundle and restores it when it recreates the fragment, which constructor parameters would
     * not survive.
     */
    public static ProfileFragmentJava newInstance(String param1, String param2) {
        ProfileFragmentJava fragment = new ProfileFragmentJava();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the two stored strings back out; the null check covers a fragment created without
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_java, container, false);
    }

    /**
     * The preferences must be opened before initializeViews, which reads UserID and the cached
     * responses from them at once. getActivity is non-null here because the view only exists while
     * the fragment is attached.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();

        initializeViews();
    }

    /**
     * Looks up every view, wires the listeners and then picks one of the loading paths. It must
     * run after the view exists, since each lookup goes through getView.
     */
    private void initializeViews() {
        swipeRefreshLayout = getView().findViewById(R.id.refresh);
        avi = getView().findViewById(R.id.avi);
        mainLinear = getView().findViewById(R.id.mainLinear);
        followersCountLayout = getView().findViewById(R.id.followersLayout);
        followBtn = getView().findViewById(R.id.followBtn);
        img = getView().findViewById(R.id.profileImg);
        coverImage = getView().findViewById(R.id.coverImage);
        settings = getView().findViewById(R.id.settings);
        username = getView().findViewById(R.id.username);
        bio = getView().findViewById(R.id.bio);
        followersCount = getView().findViewById(R.id.followersCount);
        videosCount = getView().findViewById(R.id.videosCount);
        grid = getView().findViewById(R.id.grid);
        otherUserFollowText = getView().findViewById(R.id.otherUserFollowText);
        totalViews = getView().findViewById(R.id.totalViews);
        followers = getView().findViewById(R.id.followers);
        followings = getView().findViewById(R.id.followings);

        youtube = getView().findViewById(R.id.youtube);
        insta = getView().findViewById(R.id.insta);
        twitch = getView().findViewById(R.id.twitch);
        discord = getView().findViewById(R.id.discord);
        followingLinear = getView().findViewById(R.id.followingLinear);


        //CilckListeners
        followingLinear.setOnClickListener(this);
        youtube.setOnClickListener(this);
        insta.setOnClickListener(this);
        twitch.setOnClickListener(this);
        discord.setOnClickListener(this);
        settings.setOnClickListener(this);
        followersCountLayout.setOnClickListener(this);
        followBtn.setOnClickListener(this);

        // Pull to refresh reloads header and posts together with refresh set to true. Each
        // callback clears the refreshing state on its own, so the spinner stops as soon as the
        // first of the two answers arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserDetails(true);
                getPosts(true);
            }
        });

        // The profile counts as the user's own when the stored UserID equals the OtherUserID
        // argument. With UserID "42", an argument of "42" takes this branch and "57" takes the
        // other-user branch. A missing argument yields null, which equals never matches, so it
        // also counts as another user; getArguments itself must be non-null here.
        if(sharedpreferences.getString("UserID","").equals(getArguments().getString("OtherUserID"))){
            isOtherUser = false;

            followBtn.setVisibility(View.GONE);
            settings.setVisibility(View.VISIBLE);

            otherUserID = getArguments().getString("OtherUserID");

            // Three cases for the own profile. With nothing in memory and no cached posts, the
            // data comes from the network; a kept userData entry rebinds from memory; otherwise
            // both cached responses are parsed. Only the posts cache is tested here, so an empty
            // ProfileJSON reaches the parse below, throws JSONException and lands in its catch.
            if(userData.size() == 0 && sharedpreferences.getString("ProfilePostsJSON","").equals("")){
                getUserDetails(false);
                getPosts(false);
            }
            else if(userData.size() != 0){
                // Restores the link fields from the kept entry. posts still holds the last loaded
                // list, so the grid below is rebuilt without parsing anything.
                InstaLink = userData.get(0).getInstragram();
                DiscordLink = userData.get(0).getDiscord();
                TwitchLink = userData.get(0).getTwitch();
                YoutubeLink = userData.get(0).getYoutube();

                // No request is sent on this path. The bottom navigation, which only
                // getUserDetails disables, needs no re-enabling here.
                totalViews.setText(userData.get(0).getAllPostsReadCount());
                followersCount.setText(userData.get(0).getTotal_follower());
                followers.setText(userData.get(0).getTotal_follower());
                followings.setText(userData.get(0).getFollowing());
                username.setText("@"+userData.get(0).getOtherUserName());
                bio.setText(userData.get(0).getOtherUserAbout());
                // Image fields are relative paths joined to the backend base address. The cover
                // has no placeholder or error drawable, so it stays blank when loading fails. The
                // avatar shows the given drawable both while loading and on failure.
                Picasso.get().load("https://backend.example/gamex/"+userData.get(0).getOtherUserCoverImage()).into(coverImage);
                Picasso.get().load("https://backend.example/gamex/"+userData.get(0).getOtherUserImage())
                        .placeholder(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                        .error(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                        .into(img);

                // The adapter gets false for the flag that getPosts sets from isOtherUser, which
                // is false on the own profile. A tap opens PostDetailsActivity with the PostID at
                // the tapped position.
                layoutManager = new GridLayoutManager(getActivity(), 3);
                grid.setLayoutManager(layoutManager);
                adapter = new ProfileVideosGridAdpater(getActivity(), posts, false, new ProfileVideosGridAdpater.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent i = new Intent(getActivity(), PostDetailsActivity.class);
                        i.putExtra("PostID",posts.get(position).getPostID());
                        startActivity(i);
                    }
                });
                grid.setAdapter(adapter);
                // setOnScrollListener replaces any earlier listener rather than adding one, so
                // rebuilding the grid does not stack duplicate pagination triggers.
                grid.setOnScrollListener(recyclerViewOnScrollListener);
            }
            else {
                try {
                    // The cached string is the raw getPosts response for this user, so it is
                    // parsed the same way as in getPosts' callback. A non-200 status goes to the
                    // else branch, and a missing key throws into the catch.
                    JSONObject jsnobject = new JSONObject(String.valueOf(sharedpreferences.getString("ProfilePostsJSON", "")));
                    int status = jsnobject.getInt("status");
                    if (status == 200) {
                        posts.clear();

                        avi.setVisibility(View.GONE);
                        JSONArray jsonArray = jsnobject.getJSONArray("posts");

                        // For an empty posts array the loop does nothing, leaving posts empty and
                        // the grid blank.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Get Object for each JSON node.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Fetch keys
                            String PostID = jsonObject.getString("PostID");
                            String PostImage = jsonObject.getString("PostImage");
                            String IsLiked = jsonObject.getString("IsLiked");
                            String ReadCount = jsonObject.getString("ReadCount");
                            String Description = jsonObject.getString("Description");
                            String CategoryTitle = jsonObject.getString("CategoryTitle");

                            // Each entry carries its own TotalPostsCount and the label is
                            // overwritten for every entry, so the last entry's value is shown.
                            // With three entries each reading "12", the label shows 12, not 3.
                            String TotalPostsCount = jsonObject.getString("TotalPostsCount");

                            videosCount.setText(TotalPostsCount);

                            posts.add(new PostsDataForJavaProfile(PostID,PostImage,IsLiked,ReadCount,Description,CategoryTitle));
                        }
                        layoutManager = new GridLayoutManager(getActivity(), 3);
                        grid.setLayoutManager(layoutManager);
                        adapter = new ProfileVideosGridAdpater(getActivity(), posts, false, new ProfileVideosGridAdpater.CustomItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent i = new Intent(getActivity(), PostDetailsActivity.class);
                                i.putExtra("PostID",posts.get(position).getPostID());
                                startActivity(i);
                            }
                        });
                        grid.setAdapter(adapter);
                        grid.setOnScrollListener(recyclerViewOnScrollListener);

                        // Re-enables the first five bottom navigation items. This needs the host
                        // activity to be MainActivity with at least five menu items, and
                        // requireActivity throws if the fragment is detached.
                        for(int i = 0; i < 5;i++){
                            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                        }
                        
                    } else {
                        for(int i = 0; i < 5;i++){
                            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                        }
                        avi.setVisibility(View.GONE);
                        
                        // getString throws when the message key is missing, which sends control to
                        // the catch below.
                        String message = jsnobject.getString("message");
                    }

                } catch (JSONException e) {
                    for(int i = 0; i < 5;i++){
                        ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                    }
                    avi.setVisibility(View.GONE);
                    
                    e.printStackTrace();
                }

                // Get My Profile Details
                try {
                    // The cached header response. If it is absent or empty, the stored default
                    // cannot be parsed, so the catch re-enables the navigation and the header
                    // keeps the values the layout gave it.
                    JSONObject jsnobject = new JSONObject(String.valueOf(sharedpreferences.getString("ProfileJSON", "")));
                    int status = jsnobject.getInt("status");
                    if (status == 200) {
                        userData.clear();

                        JSONObject jsonObject = jsnobject.getJSONObject("user_info");

                        String UserName = jsonObject.getString("UserName");
                        String Image = jsonObject.getString("Image");
                        String CoverImage = jsonObject.getString("CoverImage");
                        String About = jsonObject.getString("About");
                        String total_follower = jsonObject.getString("total_follower");
                        String total_following = jsonObject.getString("total_following");
                        String AllPostsReadCount = jsonObject.getString("AllPostsReadCount");

                        String YoutubeLink = jsonObject.getString("Youtube");
                        String TwitchLink = jsonObject.getString("Twitch");
                        String DiscordLink = jsonObject.getString("Discord");
                        String InstaLink = jsonObject.getString("Instragram");

                        IsFollowing = jsonObject.getString("IsFollowing");

                        // Storing the entry means the next pass through initializeViews in this
                        // fragment object takes the in-memory branch instead of parsing the cache
                        // again.
                        userData.add(new UserData(UserName,Image,CoverImage,About,total_follower,total_following,
                                AllPostsReadCount,YoutubeLink,TwitchLink,DiscordLink,InstaLink,IsFollowing));

                        // Both branches set the same fields and header views. The other-user
                        // branch also styles the follow button, hides empty links and swaps the
                        // settings icon for the follow button.
                        if(!isOtherUser) {

                            this.InstaLink = InstaLink;
                            this.DiscordLink = DiscordLink;
                            this.TwitchLink = TwitchLink;
                            this.YoutubeLink = YoutubeLink;

                            totalViews.setText(AllPostsReadCount);
                            followersCount.setText(total_follower);
                            followers.setText(total_follower);
                            followings.setText(total_following);
                            username.setText("@" + UserName);
                            bio.setText(About);
                            Picasso.get().load("https://backend.example/gamex/" + CoverImage).into(coverImage);
                            Picasso.get().load("https://backend.example/gamex/" + Image)
                                    .placeholder(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                                    .error(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                                    .into(img);
                        } else {
                            this.InstaLink = InstaLink;
                            this.DiscordLink = DiscordLink;
                            this.TwitchLink = TwitchLink;
                            this.YoutubeLink = YoutubeLink;

                            totalViews.setText(AllPostsReadCount);
                            followersCount.setText(total_follower);
                            followers.setText(total_follower);
                            followings.setText(total_following);
                            username.setText("@" + UserName);
                            bio.setText(About);
                            Picasso.get().load("https://backend.example/gamex/" + CoverImage).into(coverImage);
                            Picasso.get().load("https://backend.example/gamex/" + Image)
                                    .placeholder(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                                    .error(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                                    .into(img);
                            // "1" shows the following drawable; any other value shows the follow
                            // drawable.
                            if (IsFollowing.equals("1")) {
                                followBtn.setBackgroundResource(R.drawable.following_green);
                            } else {
                                followBtn.setBackgroundResource(R.drawable.follow_green);
                            }

                            // An empty link hides its icon, so another user's profile only offers
                            // the services they have filled in.
                            if(YoutubeLink.equals("")){
                                youtube.setVisibility(View.GONE);
                            }
                            if(InstaLink.equals("")){
                                insta.setVisibility(View.GONE);
                            }
                            if(TwitchLink.equals("")){
                                twitch.setVisibility(View.GONE);
                            }
                            if(DiscordLink.equals("")){
                                discord.setVisibility(View.GONE);
                            }

                            followBtn.setVisibility(View.VISIBLE);
                            settings.setVisibility(View.GONE);
                        }
                        for(int i = 0; i < 5;i++){
                            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                        }

                    } else {
                        for(int i = 0; i < 5;i++){
                            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                        }
                        String message = jsnobject.getString("message");
                    }

                } catch (JSONException e) {
                    for(int i = 0; i < 5;i++){
                        ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                    }
                    e.printStackTrace();
                }
            }
        } else {
            // Another user's profile is never cached, so it is always fetched. The navigation
            // stays disabled until getUserDetails' callback answers.
            isOtherUser = true;

            otherUserID = getArguments().getString("OtherUserID");


            getUserDetails(false);
            getPosts(false);


        }
    }

    /**
     * Loads the first page of up to 50 posts for the shown user and rebuilds the grid from it.
     * refresh tells the callback to stop the pull-to-refresh spinner. The loading indicator shown
     * here is hidden in each of the four callback outcomes.
     */
    private void getPosts(Boolean refresh) {
        avi.setVisibility(View.VISIBLE);
        
        final UserObjectModel listObj = new UserObjectModel();
        final String userid = sharedpreferences.getString("UserID", "");
        Map<String, String> params_sub = new HashMap<String, String>();
        HashMap<String, String> param_header = new HashMap<>();
        // Each request in this class sends the stored HeaderToken as the VerifyToken header; if
        // none is stored, an empty value is sent.
        param_header.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));



        // The owner of the posts is the OtherUserID argument for another user and the signed-in
        // user's own id otherwise. Both requests start at offset 0 with a limit of 50.
        ApiModelClass.GetApiResponse(Request.Method.GET, isOtherUser ? "https://backend.example/gamex/api/getPosts?UserID=" + userid + "&PostOwnerID="+getArguments().getString("OtherUserID")+"&Start=0&Limit=50":
                "https://backend.example/gamex/api/getPosts?UserID=" + userid + "&PostOwnerID="+userid+"&Start=0&Limit=50", getActivity(), params_sub, param_header,new ServerCallback() {
            @Override
            public void onSuccess(String response, String error) {
                // Failure is reported through a non-empty error string. The callback must pass a
                // non-null error, since isEmpty is called on it.
                if (error.isEmpty()) {
                    Log.e("PostsResp", response);
                    Log.e("PostsURL", "https://backend.example/gamex/api/getPosts?UserID=" + userid + "&PostOwnerID="+getArguments().getString("OtherUserID"));

                    try {
                        JSONObject jsnobject = new JSONObject(String.valueOf(response));
                        int status = jsnobject.getInt("status");
                        if (status == 200) {
                            if(!isOtherUser){
                                // Only the own profile's response is stored, as the raw string, so
                                // initializeViews can later rebuild the grid from it without a
                                // request.
                                mEditor.putString("ProfilePostsJSON", response).commit();
                            }
                            if(refresh){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            // Clearing before refilling makes a refresh replace the list instead
                            // of appending to it.
                            posts.clear();

                            avi.setVisibility(View.GONE);
                            JSONArray jsonArray = jsnobject.getJSONArray("posts");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Get Object for each JSON node.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Fetch keys
                                String PostID = jsonObject.getString("PostID");
                                String PostImage = jsonObject.getString("PostImage");
                                String IsLiked = jsonObject.getString("IsLiked");
                                String ReadCount = jsonObject.getString("ReadCount");
                                String Description = jsonObject.getString("Description");
                                String CategoryTitle = jsonObject.getString("CategoryTitle");

                                String TotalPostsCount = jsonObject.getString("TotalPostsCount");

                                videosCount.setText(TotalPostsCount);

                                posts.add(new PostsDataForJavaProfile(PostID,PostImage,IsLiked,ReadCount,Description,CategoryTitle));
                            }
                            // A fresh layout manager and adapter are built on every load. The
                            // adapter receives isOtherUser, which is false on the own profile and
                            // so matches the constant used in initializeViews.
                            layoutManager = new GridLayoutManager(getActivity(), 3);
                            grid.setLayoutManager(layoutManager);
                            adapter = new ProfileVideosGridAdpater(getActivity(), posts, isOtherUser, new ProfileVideosGridAdpater.CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    Intent i = new Intent(getActivity(), PostDetailsActivity.class);
                                    i.putExtra("PostID",posts.get(position).getPostID());
                                    startActivity(i);
                                }
                            });
                            grid.setAdapter(adapter);
                            grid.setOnScrollListener(recyclerViewOnScrollListener);

                        } else {
                            // On a non-200 status the indicators are cleared, but posts and the
                            // grid keep their previous content.
                            if(refresh){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            
                            avi.setVisibility(View.GONE);
                            
                            String message = jsnobject.getString("message");
                        }

                    } catch (JSONException e) {
                        if(refresh){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        
                        avi.setVisibility(View.GONE);
                        
                        e.printStackTrace();
                    }
                } else {
                    // On a transport error posts and the grid stay as they were; only the
                    // indicators are cleared.
                    if(refresh){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    
                    avi.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Loads the header for the shown user. The first five bottom navigation items are disabled
     * before the request, and all four callback outcomes enable them again, so the user cannot
     * switch tabs while the header is loading.
     */
    private void getUserDetails(Boolean refresh) {

        for(int i = 0; i < 5;i++){
            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(false);
        }

        final UserObjectModel listObj = new UserObjectModel();
        final String userid = sharedpreferences.getString("UserID", "");
        Map<String, String> params_sub = new HashMap<String, String>();
        HashMap<String, String> param_header = new HashMap<>();
        param_header.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));

        // The own profile sends only UserID; another user's request adds OtherUserID from the
        // arguments.
        ApiModelClass.GetApiResponse(Request.Method.GET, isOtherUser ? "https://backend.example/gamex/api/getUserDetail?UserID=" + userid
                + "&OtherUserID=" + getArguments().getString("OtherUserID") : "https://backend.example/gamex/api/getUserDetail?UserID=" + userid, getActivity(), params_sub, param_header,new ServerCallback() {
            @Override
            public void onSuccess(String response, String error) {
                if (error.isEmpty()) {
                    Log.e("UserDetailsResp", response);
                    try {
                        JSONObject jsnobject = new JSONObject(String.valueOf(response));
                        int status = jsnobject.getInt("status");
                        if (status == 200) {
                            if(!isOtherUser){
                                // Cached raw for the own profile only, and read back by the cache
                                // branch of initializeViews.
                                mEditor.putString("ProfileJSON",response).commit();
                            }
                            if(refresh){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            // Clearing before the add keeps userData at a single entry.
                            userData.clear();

                            JSONObject jsonObject = jsnobject.getJSONObject("user_info");

                            String UserName = jsonObject.getString("UserName");
                            String Image = jsonObject.getString("Image");
                            String CoverImage = jsonObject.getString("CoverImage");
                            String About = jsonObject.getString("About");
                            String total_follower = jsonObject.getString("total_follower");
                            String total_following = jsonObject.getString("total_following");
                            String AllPostsReadCount = jsonObject.getString("AllPostsReadCount");

                            String YoutubeLink = jsonObject.getString("Youtube");
                            String TwitchLink = jsonObject.getString("Twitch");
                            String DiscordLink = jsonObject.getString("Discord");
                            String InstaLink = jsonObject.getString("Instragram");

                            // Points is read only from this live response; the cache branch does
                            // not restore it.
                            Points = jsonObject.getString("Points");

                            IsFollowing = jsonObject.getString("IsFollowing");

                            userData.add(new UserData(UserName, Image, CoverImage, About, total_follower,
                                    total_following, AllPostsReadCount, YoutubeLink, TwitchLink, DiscordLink, InstaLink, IsFollowing));

                            if (!isOtherUser) {

                                // The locals declared above shadow the link fields, so the
                                // qualified name is needed to write the fields.
                                ProfileFragmentJava.this.InstaLink = InstaLink;
                                ProfileFragmentJava.this.DiscordLink = DiscordLink;
                                ProfileFragmentJava.this.TwitchLink = TwitchLink;
                                ProfileFragmentJava.this.YoutubeLink = YoutubeLink;

                                totalViews.setText(AllPostsReadCount);
                                followersCount.setText(total_follower);
                                followers.setText(total_follower);
                                followings.setText(total_following);
                                username.setText("@" + UserName);
                                bio.setText(About);
                                Picasso.get().load("https://backend.example/gamex/" + CoverImage).into(coverImage);
                                Picasso.get().load("https://backend.example/gamex/" + Image)
                                        .placeholder(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                                        .error(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                                        .into(img);
                            } else {
                                ProfileFragmentJava.this.InstaLink = InstaLink;
                                ProfileFragmentJava.this.DiscordLink = DiscordLink;
                                ProfileFragmentJava.this.TwitchLink = TwitchLink;
                                ProfileFragmentJava.this.YoutubeLink = YoutubeLink;

                                totalViews.setText(AllPostsReadCount);
                                followersCount.setText(total_follower);
                                followers.setText(total_follower);
                                followings.setText(total_following);
                                username.setText("@" + UserName);
                                bio.setText(About);
                                Picasso.get().load("https://backend.example/gamex/" + CoverImage).into(coverImage);
                                Picasso.get().load("https://backend.example/gamex/" + Image)
                                        .placeholder(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                                        .error(R.drawable.view_40dp_corner_2dp_stroke_toolbar_color)
                                        .into(img);
                                // "1" shows the following drawable; any other value shows the
                                // follow drawable, so the next tap sends the matching opposite
                                // action.
                                if (IsFollowing.equals("1")) {
                                    followBtn.setBackgroundResource(R.drawable.following_green);
                                } else {
                                    followBtn.setBackgroundResource(R.drawable.follow_green);
                                }

                                // Empty links hide their icons only on another user's profile.
                                if (YoutubeLink.equals("")) {
                                    youtube.setVisibility(View.GONE);
                                }
                                if (InstaLink.equals("")) {
                                    insta.setVisibility(View.GONE);
                                }
                                if (TwitchLink.equals("")) {
                                    twitch.setVisibility(View.GONE);
                                }
                                if (DiscordLink.equals("")) {
                                    discord.setVisibility(View.GONE);
                                }

                                followBtn.setVisibility(View.VISIBLE);
                                settings.setVisibility(View.GONE);
                            }
                            for(int i = 0; i < 5;i++){
                                ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                            }
                        } else {
                            // On a non-200 status the header keeps its previous values; only the
                            // navigation and the refresh spinner are restored.
                            for(int i = 0; i < 5;i++){
                                ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                            }
                            if(refresh){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            String message = jsnobject.getString("message");
                        }

                    } catch (JSONException e) {
                        for(int i = 0; i < 5;i++){
                            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                        }
                        if(refresh){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        e.printStackTrace();
                    }
                } else {
                    // A transport error still restores the navigation, so a failed load never
                    // leaves the tabs disabled.
                    if(refresh){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    for(int i = 0; i < 5;i++){
                        ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                    }
                }
            }
        });

    }

    /**
     * Fetches the next page, using the number of posts already held as Start: after a first page
     * of 50, the request asks for Start=50 and Limit=50. Both branches of the conditional build
     * the same address, with PostOwnerID taken from the OtherUserID argument. On the own profile
     * that argument equals the stored UserID, as checked in initializeViews.
     */
    private void PaginationApi() {

        final String userid = sharedpreferences.getString("UserID", "");
        Map<String, String> params_sub = new HashMap<String, String>();
        final HashMap<String, String> param_header = new HashMap<>();
        param_header.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));

        ApiModelClass.GetApiResponse(Request.Method.GET, isOtherUser ? "https://backend.example/gamex/api/getPosts?UserID=" + userid + "&PostOwnerID="+getArguments().getString("OtherUserID")+"&Start="+posts.size()+"&Limit=50":
                "https://backend.example/gamex/api/getPosts?UserID=" + userid + "&PostOwnerID="+getArguments().getString("OtherUserID")+"&Start="+posts.size()+"&Limit=50", getActivity(), params_sub, param_header,new ServerCallback() {
                    @Override
                    public void onSuccess(String response, String error) {
                        // On a transport error nothing runs, so isLoading stays false and
                        // scrolling requests no further pages until it is set true again.
                        if (error.isEmpty()) {
                            Log.e("PostsResp", response);
                            Log.e("PostsURL", "https://backend.example/gamex/api/getPosts?UserID=" + userid + "&PostOwnerID="+getArguments().getString("OtherUserID"));

                            try {
                                JSONObject jsnobject = new JSONObject(String.valueOf(response));
                                int status = jsnobject.getInt("status");
                                if (status == 200) {
                                    // The scroll trigger is re-armed only after a 200 answer. An
                                    // empty page also re-arms it, so the next scroll to the end
                                    // asks again with the same Start.
                                    isLoading = true;

                                    // This local list shadows the posts field for the rest of the
                                    // block. The loop fills only the page list, and the posts
                                    // field is not touched in this method.
                                    ArrayList<PostsDataForJavaProfile> posts = new ArrayList<>();
                                    JSONArray jsonArray = jsnobject.getJSONArray("posts");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Get Object for each JSON node.
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // Fetch keys
                                        String PostID = jsonObject.getString("PostID");
                                        String PostImage = jsonObject.getString("PostImage");
                                        String IsLiked = jsonObject.getString("IsLiked");
                                        String ReadCount = jsonObject.getString("ReadCount");
                                        String Description = jsonObject.getString("Description");
                                        String CategoryTitle = jsonObject.getString("CategoryTitle");

                                        // Collects the page; addfeed appends it to the list the
                                        // adapter was built on, whose size gives the next Start
                                        // offset.
                                        posts.add(new PostsDataForJavaProfile(PostID,PostImage,IsLiked,ReadCount,Description,CategoryTitle));
                                    }
                                    // Requires adapter to exist. The scroll listener that leads
                                    // here is only attached together with a newly built adapter,
                                    // so one has always been set.
                                    adapter.addfeed(posts);

                                } else {
                                    // A non-200 status, or a JSON error below, leaves isLoading
                                    // false as well.
                                    String message = jsnobject.getString("message");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * postid carries the action: "Follow" sends Follow=1, and any other value sends Follow=0. The
     * request pairs the stored UserID with the OtherUserID argument as Following.
     */
    private void followApiCall(String postid) {


        final UserObjectModel listObj = new UserObjectModel();
        final String userid = sharedpreferences.getString("UserID", "");
        Map<String, String> params_sub = new HashMap<String, String>();
        params_sub.put("UserID", userid);
        params_sub.put("Following", getArguments().getString("OtherUserID"));

        if(postid.equals("Follow")){
            params_sub.put("Follow", "1");
        } else {
            params_sub.put("Follow", "0");
        }
        HashMap<String, String> param_header = new HashMap<>();
        param_header.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));
        ApiModelClass.GetApiResponse(Request.Method.POST, "https://backend.example/gamex/api/follow", getActivity(), params_sub, param_header, new ServerCallback() {
            @Override
            public void onSuccess(String response, String error) {
                if (error.isEmpty()) {
                    Log.e("FollowUnfollowResp", response);
                    try {
                        JSONObject jsnobject = new JSONObject(String.valueOf(response));
                        int status = jsnobject.getInt("status");
                        // The button and IsFollowing change only after a 200 answer. On a failure
                        // both stay as they were, and the next tap sends the same action again.
                        if (status == 200) {
                            if(postid.equals("Follow")){
                                IsFollowing = "1";
                                followBtn.setBackgroundResource(R.drawable.following_green);
                            }else {
                                IsFollowing = "0";
                                followBtn.setBackgroundResource(R.drawable.follow_green);
                            }
                        } else {
                            String message = jsnobject.getString("message");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Sends one profile field: phoneNumber becomes the form key and username its value, so
     * ("Twitch", "abc") posts Twitch=abc along with UserID. Every outcome hides the indicator
     * shown at the start.
     */
    private void updateProfileAPI(String phoneNumber, String username) {
        final String userid = sharedpreferences.getString("UserID", "");
        avi.setVisibility(View.VISIBLE);
        Map<String, String> params_sub = new HashMap<String, String>();
        params_sub.put("UserID", userid);
        params_sub.put(phoneNumber, username);
        HashMap<String, String> param_header = new HashMap<>();
        param_header.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));
        ApiModelClass.GetApiResponse(Request.Method.POST, "https://backend.example/gamex/api/updateProfile", getActivity(), params_sub,param_header, new ServerCallback() {
            @Override
            public void onSuccess(String response, String error) {
                if (error.isEmpty()) {
                    Log.e("UpdateProfileResp", response);
                    try {
                        JSONObject jsnobject = new JSONObject(String.valueOf(response));
                        int status = jsnobject.getInt("status");
                        if (status == 200) {
                            avi.setVisibility(View.GONE);
                            JSONObject jsonObject = jsnobject.getJSONObject("user_info");
                        } else {
                            avi.setVisibility(View.GONE);
                            String message = jsnobject.getString("message");
                        }

                    } catch (JSONException e) {
                        avi.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    avi.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dispatches taps on the views registered in initializeViews by their id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // This case sends followFollowingIsFollowing as true, where the followers case below
            // sends false. Another user's id is passed, while the own profile passes an empty id.
            case R.id.followingLinear:
                Intent intent1 = new Intent(getActivity(), FollowerFollowingActivity.class);
                if(isOtherUser){
                    intent1.putExtra("followFollowingIsFollowing",true);
                    intent1.putExtra("followFollowingIsOtherUser",true);
                    intent1.putExtra("followFollowingOtherUserID",getArguments().getString("OtherUserID"));
                } else {
                    intent1.putExtra("followFollowingIsFollowing",true);
                    intent1.putExtra("followFollowingIsOtherUser",false);
                    intent1.putExtra("followFollowingOtherUserID","");
                }
                startActivity(intent1);
                break;

            // Points is empty unless getUserDetails has succeeded in this fragment object.
            case R.id.settings:
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                intent.putExtra("Points",Points);
                startActivity(intent);
                break;

            // On the own profile each link icon opens the edit dialog, and the break inside the if
            // skips the opening code. Otherwise the Youtube argument is opened first in the
            // YouTube app through setPackage. If that app is missing, any handler for the address
            // opens it, and a failure there is ignored.
            case R.id.youtube:
                if(sharedpreferences.getString("UserID","").equals(getArguments().getString("OtherUserID"))){
                    socialMediaUsernameDialog("Youtube");
                    break;
                }
                try {
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setPackage("com.google.android.youtube");
                    appIntent.setData(Uri.parse(getArguments().getString("Youtube")));
                    startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent appIntent = new Intent(Intent.ACTION_VIEW);
                        appIntent.setData(Uri.parse(getArguments().getString("Youtube")));
                        startActivity(appIntent);
                    } catch (Exception e) {
                    }
                }
                break;

            case R.id.insta:
                if(sharedpreferences.getString("UserID","").equals(getArguments().getString("OtherUserID"))){
                    socialMediaUsernameDialog("Instragram");
                    break;
                }
                // The _u path is tried in the Instagram app. If that app is not installed, the
                // plain profile address is opened with no package restriction.
                Uri uri = Uri.parse("http://instagram.com/_u/"+getArguments().getString("Instragram"));
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + getArguments().getString("Instragram"))));
                }
                break;

            case R.id.twitch:
                if(sharedpreferences.getString("UserID","").equals(getArguments().getString("OtherUserID"))){
                    socialMediaUsernameDialog("Twitch");
                    break;
                }
                // Follows the same two-step pattern as the Instagram case, with the Twitch app
                // package.
                Uri uri1 = Uri.parse("https://www.twitch.com/_u/"+getArguments().getString("Twitch"));
                Intent likeIng1 = new Intent(Intent.ACTION_VIEW, uri1);

                likeIng1.setPackage("tv.twitch.android.viewer");

                try {
                    startActivity(likeIng1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.twitch.com/" + getArguments().getString("Twitch"))));
                }
                break;

            case R.id.discord:
                if(sharedpreferences.getString("UserID","").equals(getArguments().getString("OtherUserID"))){
                    socialMediaUsernameDialog("Discord");
                    break;
                }
                // The Discord address opens in whatever handles it, and any exception, such as no
                // matching activity, is swallowed.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("Discord")));
                    startActivity(i);
                } catch (Exception e) {
                }
                break;

            case R.id.followBtn:

                // Chooses the action from the current follow state, so each tap sends the opposite
                // of what the server last confirmed.
                if(IsFollowing.equals("1")){
                    followApiCall("Unfollow");
                } else {
                    followApiCall("Follow");
                }

                break;
            // Uses the same extras as the following case, except that followFollowingIsFollowing
            // is false.
            case R.id.followersLayout:
                Intent intent2 = new Intent(getActivity(), FollowerFollowingActivity.class);
                if(isOtherUser){
                    intent2.putExtra("followFollowingIsFollowing",false);
                    intent2.putExtra("followFollowingIsOtherUser",true);
                    intent2.putExtra("followFollowingOtherUserID",getArguments().getString("OtherUserID"));
                } else {
                    intent2.putExtra("followFollowingIsFollowing",false);
                    intent2.putExtra("followFollowingIsOtherUser",false);
                    intent2.putExtra("followFollowingOtherUserID","");
                }
                startActivity(intent2);
                break;
        }
    }

    /**
     * Opens an edit dialog for one link. socialMedia is used as the title, as the arguments key
     * for the current value, and as the field name sent by updateProfileAPI, so it must match the
     * keys used in onClick.
     */
    public void socialMediaUsernameDialog(String socialMedia){
        final Dialog dialog = new Dialog(getActivity(), android.R.style.ThemeOverlay_Material_Dialog_Alert);
        dialog.setContentView(R.layout.social_media_username_dialog);
        TextView title = dialog.findViewById(R.id.title);
        EditText username = dialog.findViewById(R.id.username);
        ImageView cancel = dialog.findViewById(R.id.cancel);
        Button save = dialog.findViewById(R.id.save);

        title.setText(socialMedia);

        // Youtube and Discord take a full address and the others a username, which matches how
        // onClick builds their links.
        if(socialMedia.equals("Youtube") || socialMedia.equals("Discord")){
            username.setHint("Enter your account URL");
        }

        // The current value comes from the arguments bundle. getString returns null for a missing
        // key, so the key must be present or equals throws NullPointerException.
        if(!getArguments().getString(socialMedia).equals("")){
            username.setText(getArguments().getString(socialMedia));
        } else if(socialMedia.equals("Youtube") || socialMedia.equals("Discord")){
            username.setHint("Enter your account URL");
        }


        // A transparent window background lets the layout's own shape show instead of the theme's
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only entry keeps the dialog open and colours the hint red;
                // any other entry is sent untrimmed.
                if(username.getText().toString().trim().equals("")){
                    username.setHintTextColor(getActivity().getResources().getColor(R.color.redColor));
                    return;
                }
                dialog.dismiss();
                updateProfileAPI(socialMedia,username.getText().toString());
            }
        });
    }

    /**
     * Asks for the next page when a downward scroll reaches the end of the grid. With 50 items,
     * the first visible at position 42 and 9 children attached, 9 + 42 = 51 ≥ 50 triggers a load;
     * with the first visible at 30, 30 + 9 = 39 does not.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Upward scrolls, and horizontal-only ones where dy is 0, never trigger paging.
            if (dy > 0) //check for scroll down
            {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem;

                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // isLoading starts true and means a page may be requested. It is set false before
                // the request, so further scroll events during the same fling cannot send
                // duplicates. PaginationApi sets it true again on a 200 answer.
                if (isLoading)
                {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        isLoading = false;
                        loadMoreItems();
                    }
                }
            }
        }
    };

    /*loadmore*/
    boolean isLoading = true;

    /**
     * Clears isLoading again, as the listener already did, then sends the page request.
     */
    private void loadMoreItems() {
        isLoading = false;
        PaginationApi();
    }

}
