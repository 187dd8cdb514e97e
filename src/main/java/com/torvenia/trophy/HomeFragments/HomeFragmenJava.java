/*
 * Builds the home screen: a horizontal header of categories and a vertical feed of video posts,
 * both fetched from the server through ApiModelClass using the stored UserID and HeaderToken.
 * onViewCreated picks a source for each list in turn: the in-memory list if it already holds
 * items, else the raw JSON cached in SharedPreferences under "HomeJSON" or "HomeCatJSON", else a
 * network request through getPost or getCategories. Tapping a header category stores its
 * CategoryID and reloads the feed, and swipe-to-refresh reloads both lists. Scrolling to the end
 * of the feed calls PaginationApi, guarded by the isLoading flag, and hands the new page to the
 * adapter. The pause, stop, resume and destroy callbacks release the video player.
 */
package com.torvenia.trophy.HomeFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torvenia.trophy.Activities.GamesSelectionActivity;
import com.torvenia.trophy.Adapters.HomeHeaderRecyclerAdapter;
import com.torvenia.trophy.Adapters.HomePostsJavaAdapter;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.Models.CategoriesData;
import com.torvenia.trophy.Models.HomePostsData;
import com.torvenia.trophy.Models.PostDetailsCommentsData;
import com.torvenia.trophy.R;
import com.torvenia.trophy.VideoPlayerRecyclerAdapter;
import com.torvenia.trophy.VideoPlayerRecyclerViewExperiment;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the feed and header lists as fields of the fragment instance rather than of its view, so
 * they outlive a destroyed view and can be rebound without a request when the view is recreated.
 */
public class HomeFragmenJava extends Fragment {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled in onCreate from the argument bundle written by newInstance; they stay null when the
     * fragment was created through the bare constructor.
     */
    private String mParam1;
    private String mParam2;
    RecyclerView postsRecycler, homeHeaderRecycler;
    /**
     * Static, so it holds the indicator found by the most recent initializeViews call, whichever
     * instance made it; getPost, getCategories and the cached-JSON branches show or hide it
     * through this field.
     */
    public static AVLoadingIndicatorView avi;
    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file that holds the cached feed and category JSON, the chosen
     * CategoryID, and the UserID and HeaderToken read by every request.
     */
    public static final String MyPREFERENCES = "getSharedPreferences";
    /**
     * One editor is taken in onViewCreated and shared by every writer; each write is followed by
     * commit, which stores synchronously, so a read right after sees the new value.
     */
    SharedPreferences.Editor mEditor;
    /**
     * Parsed feed posts; cleared and refilled by getPost on each successful first-page answer and
     * by the cached-JSON branch, then passed to setMediaObjects and to the adapter when the feed
     * is bound.
     */
    ArrayList<HomePostsData> postsData = new ArrayList<>();
    /**
     * Reassigned to a fresh list for each post parsed, so every post gets its own comment list and
     * the field ends up referring to the last post's comments.
     */
    ArrayList<PostDetailsCommentsData> commentsData;
    /**
     * With N categories from the server this holds N + 2 entries: a blank first entry, the
     * categories in server order, and a blank last entry that the click handlers treat as the
     * game-selection item.
     */
    ArrayList<CategoriesData> categoriesData = new ArrayList<>();
    HomePostsJavaAdapter homePostsJavaAdapter;
    BottomNavigationView bottomNavigationView;
    /**
     * The view that actually draws the feed; the lifecycle callbacks release its player, and its
     * null check there covers callbacks that run before initializeViews has assigned it.
     */
    private VideoPlayerRecyclerViewExperiment mRecyclerView;
    /**
     * True when the scroll listener may request another page. It is set false when a page request
     * starts and back to true when PaginationApi's answer arrives, so one page is fetched at a
     * time; starting true lets the first scroll to the end load.
     */
    boolean isLoading = true;
    /**
     * The swipe container. getPost and getCategories take a parameter with the same name that
     * shadows this field, so getPost reaches the view through HomeFragmenJava.this.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * The framework re-creates fragments through this constructor, so parameters travel in the
     * argument bundle set by newInstance, which is restored along with the fragment.
     */
    public HomeFragmenJava() {
        // Required empty public constructor
    }

    /**
     * Stores both strings under ARG_PARAM1 and ARG_PARAM2 in a new bundle; onCreate reads them
     * back with the same keys.
     */
    public static HomeFragmenJava newInstance(String param1, String param2) {
        HomeFragmenJava fragment = new HomeFragmenJava();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was created without newInstance; both parameters
        // then keep their null default.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_fragmen_java, container, false);
    }

    /**
     * Runs on every view creation, including a return to an instance whose view was destroyed but
     * whose fields survived, which is why each list is checked before anything is fetched.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened before any branch below, since every fetch reads UserID and HeaderToken from it
        // and writes its cache through mEditor.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        // Must run before the branches below, which touch mRecyclerView, avi and
        // homeHeaderRecycler.
        initializeViews();


        // Three cases: nothing in memory and an empty cache fetches the unfiltered feed; a filled
        // list is rebound as it is; otherwise the JSON of the last successful getPost is parsed.
        // After a failed getPost the cache is still empty, because getPost clears it before each
        // request and writes it only on status 200, so the next view creation with an empty list
        // fetches again.
        if (postsData.size() == 0 && sharedpreferences.getString("HomeJSON", "").equals("")){
            getPost(false,"");
        }else if (postsData.size() != 0){
            // The view and mRecyclerView are new objects here, so a fresh layout manager and
            // adapter are built around the surviving postsData instead of refetching.
            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setMediaObjects(postsData);
            adapter = new VideoPlayerRecyclerAdapter(getActivity(), postsData);
            mRecyclerView.setAdapter(adapter);
            // Attached after the layout manager and adapter are set, because the listener's end
            // check reads the static layoutManager and PaginationApi hands its page to adapter.
            mRecyclerView.setOnScrollListener(recyclerViewOnScrollListener);
        }else {
            try {
                // The cached string has the same shape as a getPost answer; a missing key throws
                // JSONException, which is caught below with only a stack trace, leaving the feed
                // unbound.
                JSONObject responseObj = new JSONObject(String.valueOf(sharedpreferences.getString("HomeJSON", "")));
                int status = responseObj.getInt("status");
                if (status == 200) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Cleared before refilling so a rebuild from cache does not add its posts on
                    // top of existing ones.
                    postsData.clear();

                    JSONArray posts = responseObj.getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject postsObj = posts.getJSONObject(i);
                        String postId = postsObj.getString("PostID");
                        String postImage = postsObj.getString("PostImage");
                        Integer isLiked = postsObj.getInt("IsLiked");
                        String readCount = postsObj.getString("ReadCount");
                        String description = postsObj.getString("Description");
                        String postCategoryTitle = postsObj.getString("CategoryTitle");
                        String categoryImage = postsObj.getString("CategoryImage");
                        String likesCount = postsObj.getString("LikesCount");
                        String commentCount = postsObj.getString("CommentCount");
                        String userName = postsObj.getString("UserName");
                        String userImage = postsObj.getString("UserImage");
                        String videoUrl = postsObj.getString("PostVideo");
                        Integer isFollowing = postsObj.getInt("IsFollowing");
                        String categoryId = postsObj.getString("CategoryID");
                        String userId = postsObj.getString("UserID");
                        String coverImage = postsObj.getString("CoverImage");
                        String about_me = postsObj.getString("About");
                        String totalFollowing = postsObj.getString("total_following");
                        String totalFollower = postsObj.getString("total_follower");
                        String allPostsReadCount = postsObj.getString("AllPostsReadCount");
                        String youtube = postsObj.getString("Youtube");
                        String twitch = postsObj.getString("Twitch");
                        String discord = postsObj.getString("Discord");
                        String instagram = postsObj.getString("Instragram");

                        // A new list per post, so posts do not share one comment list.
                        commentsData = new ArrayList<>();
                        JSONArray comments = postsObj.getJSONArray("comments");
                        for (int j = 0; j < comments.length(); j++) {
                            JSONObject commentObj = comments.getJSONObject(j);
                            String commentUsername = commentObj.getString("UserName");
                            String comment = commentObj.getString("Comment");

                            commentsData.add(new PostDetailsCommentsData(commentUsername, comment));
                        }

                       // Arguments are positional and must keep the order of the HomePostsData
                       // constructor.
                       postsData.add(new HomePostsData(postId, postImage, isLiked, readCount, description, postCategoryTitle,
                                categoryImage, likesCount, commentCount, userName, userImage, videoUrl, isFollowing,
                               categoryId, userId, coverImage, about_me, totalFollowing, totalFollower, allPostsReadCount,
                               youtube, twitch, discord, instagram, commentsData));
                    }

                    layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setMediaObjects(postsData);
                    adapter = new VideoPlayerRecyclerAdapter(getActivity(), postsData);
                    mRecyclerView.setAdapter(adapter);
                    mRecyclerView.setOnScrollListener(recyclerViewOnScrollListener);

                } else {
                    // A cached answer with another status only hides the indicator; the feed is
                    // left as the layout drew it.
                    avi.setVisibility(View.GONE);
                    String message = responseObj.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Same three-way choice as for posts, using categoriesData and the "HomeCatJSON" cache
        // filled by getCategories.
        if (categoriesData.size() == 0 && sharedpreferences.getString("HomeCatJSON", "").equals("")){
            getCategories(false);
        }else if (categoriesData.size() != 0){
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            homeHeaderRecycler.setLayoutManager(linearLayoutManager);
            // With three categories the list has five entries: tapping position 4, the blank last
            // entry, opens GamesSelectionActivity, while positions 0 to 3 store that entry's
            // CategoryID and reload the feed, so the blank first entry stores its own empty-field
            // ID.
            HomeHeaderRecyclerAdapter homeHeaderRecyclerAdapter = new HomeHeaderRecyclerAdapter(getActivity(), categoriesData, new HomeHeaderRecyclerAdapter.CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The last header item opens the game selection screen
                    if (position == categoriesData.size()-1){
                        startActivity(new Intent(getActivity(), GamesSelectionActivity.class));
                    }else {
                        // commit writes synchronously, so the getString read just below returns
                        // this ID; getPost then builds a URL with CategoryID, or without it when
                        // the stored ID is empty.
                        mEditor.putString("CategoryID", categoriesData.get(position).getCategoryID());
                        mEditor.commit();
                        // Passed false because this reload comes from a tap, not from the swipe
                        // spinner.
                        getPost(false, sharedpreferences.getString("CategoryID", ""));
                    }

                }
            });
            homeHeaderRecycler.setAdapter(homeHeaderRecyclerAdapter);
        }else {
            try {
                // Parsed like a getCategories answer; any missing key lands in the catch below and
                // leaves the header unbound.
                JSONObject responseObj = new JSONObject(String.valueOf(sharedpreferences.getString("HomeCatJSON", "")));
                int status = responseObj.getInt("status");
                if (status == 200) {
                    categoriesData.clear();
                    // The blank leading entry is added before the server categories, so server
                    // category i sits at position i + 1.
                    categoriesData.add(new CategoriesData("", "", "", "", "", ""));
                    JSONArray categories = responseObj.getJSONArray("categories");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject categoryObj = categories.getJSONObject(i);
                        String categoryId = categoryObj.getString("CategoryID");
                        String parentId = categoryObj.getString("ParentID");
                        String image = categoryObj.getString("Image");
                        String title = categoryObj.getString("Title");
                        String totalVideos = categoryObj.getString("TotalVideos");
                        String totalViewCount = categoryObj.getString("TotalViewCount");

                        categoriesData.add(new CategoriesData(categoryId, parentId, image, title, totalVideos, totalViewCount));
                    }
                    // The blank trailing entry must stay last, since the click handler's size
                    // minus one check is what turns it into the game-selection item.
                    categoriesData.add(new CategoriesData("", "", "", "", "", ""));
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    homeHeaderRecycler.setLayoutManager(linearLayoutManager);
                    HomeHeaderRecyclerAdapter homeHeaderRecyclerAdapter = new HomeHeaderRecyclerAdapter(getActivity(), categoriesData, new HomeHeaderRecyclerAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            if (position == categoriesData.size()-1){
                                startActivity(new Intent(getActivity(), GamesSelectionActivity.class));
                            }else {
                                mEditor.putString("CategoryID", categoriesData.get(position).getCategoryID());
                                mEditor.commit();
                                getPost(false, sharedpreferences.getString("CategoryID", ""));
                            }

                        }
                    });
                    homeHeaderRecycler.setAdapter(homeHeaderRecyclerAdapter);
                } else {
                    // A cached answer with another status hides the indicator and leaves the
                    // header unbound.
                    avi.setVisibility(View.GONE);
                    String message = responseObj.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both requests run in parallel. Only getPost is passed true, so its answer is the one
        // that stops the spinner; the stored CategoryID keeps the category the user last chose.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategories(false);
                getPost(true, sharedpreferences.getString("CategoryID", ""));
            }
        });
    }


    /**
     * getView returns the view only after onCreateView has returned, so this lookup has to run
     * from onViewCreated or later, never from onCreate.
     */
    private void initializeViews(){
        avi = getView().findViewById(R.id.avi);
        postsRecycler = getView().findViewById(R.id.postsRecycler);
        mRecyclerView = getView().findViewById(R.id.recycler_view);
        refreshLayout = getView().findViewById(R.id.refresh);
        homeHeaderRecycler= getView().findViewById(R.id.homeHeaderRecycler);
    }


    /**
     * Loads the first page of the feed, optionally filtered by categoryID, replaces postsData and
     * rebinds the list. The Boolean parameter tells whether the swipe spinner must be stopped; it
     * shadows the field of the same name.
     */
    private void getPost(Boolean refreshLayout, String categoryID){
        // Sent as the AppVersion query value; the server may answer with status 402, handled below
        // by opening the store page.
        String version = "39";
        Log.e("AppVersion", version);
        // The cache is emptied before the request and written again only on status 200, so any
        // failed or rejected answer leaves it empty.
        mEditor.putString("HomeJSON", "").commit();
        // The list is hidden and the indicator shown while the request is in flight; the 200
        // branch reverses both.
        mRecyclerView.setVisibility(View.GONE);
        avi.setVisibility(View.VISIBLE);
        String userid = sharedpreferences.getString("UserID", "");
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> headerParams = new HashMap<String, String>();
        String header = sharedpreferences.getString("HeaderToken", "");
        // The stored token goes out in the VerifyToken header on every request this class makes.
        headerParams.put("VerifyToken", header);

        // With an empty categoryID the URL carries UserID, Start=0, Limit=50 and AppVersion; with
        // a categoryID of, say, 7 it also carries CategoryID=7 after UserID. Start is fixed at 0,
        // so each call restarts the feed from its first page of at most 50 posts.
        ApiModelClass.GetApiResponse(Request.Method.GET, categoryID.equals("") ? "https://api.example/gamex/api/getPosts?UserID=" + userid + "&Start=" + 0 + "&Limit="+50+"&AppVersion="+version :
                        "https://api.example/gamex/api/getPosts?UserID=" + userid + "&CategoryID=" + categoryID + "&Start=" + 0 + "&Limit="+50+"&AppVersion="+version,
                getActivity(), params, headerParams, new ServerCallback() {
                                @Override
                                public void onSuccess(String result, String error) {
                                    // A feed the user has left has no activity to show the answer in.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // A non-empty error means the request itself failed; only the
                                    // spinners are stopped, and postsData keeps its previous
                                    // posts.
                                    if (error.isEmpty()){
                                        Log.e("PostsResp", result);
                                        Log.e("PostsURL", "https://api.example/gamex/api/getPosts?UserID=" + userid);
                                        try {
                                            JSONObject responseObj = new JSONObject(String.valueOf(result));
                                            // 200 rebinds the feed, 402 sends the user to the
                                            // store page, and any other status shows the server's
                                            // message.
                                            int status = responseObj.getInt("status");
                                            if (status == 200) {
                                                // The raw answer is cached only after the status
                                                // check, so onViewCreated rebuilds from successful
                                                // answers alone.
                                                mEditor.putString("HomeJSON", result).commit();
                                                avi.setVisibility(View.GONE);
                                                mRecyclerView.setVisibility(View.VISIBLE);
                                                // Cleared so a new category or a refresh replaces
                                                // the feed instead of extending it.
                                                postsData.clear();
                                                mEditor.putString("HomeJSON", result).commit();
                                                JSONArray posts = responseObj.getJSONArray("posts");
                                                for (int i = 0; i < posts.length(); i++) {
                                                    JSONObject postsObj = posts.getJSONObject(i);
                                                    String postId = postsObj.getString("PostID");
                                                    String postImage = postsObj.getString("PostImage");
                                                    Integer isLiked = postsObj.getInt("IsLiked");
                                                    String readCount = postsObj.getString("ReadCount");
                                                    String description = postsObj.getString("Description");
                                                    String postCategoryTitle = postsObj.getString("CategoryTitle");
                                                    String categoryImage = postsObj.getString("CategoryImage");
                                                    String likesCount = postsObj.getString("LikesCount");
                                                    String commentCount = postsObj.getString("CommentCount");
                                                    String userName = postsObj.getString("UserName");
                                                    String userImage = postsObj.getString("UserImage");
                                                    String videoUrl = postsObj.getString("PostVideo");
                                                    Integer isFollowing = postsObj.getInt("IsFollowing");
                                                    String categoryId = postsObj.getString("CategoryID");
                                                    String userId = postsObj.getString("UserID");
                                                    String coverImage = postsObj.getString("CoverImage");
                                                    String about_me = postsObj.getString("About");
                                                    String totalFollowing = postsObj.getString("total_following");
                                                    String totalFollower = postsObj.getString("total_follower");
                                                    String allPostsReadCount = postsObj.getString("AllPostsReadCount");
                                                    String youtube = postsObj.getString("Youtube");
                                                    String twitch = postsObj.getString("Twitch");
                                                    String discord = postsObj.getString("Discord");
                                                    String instagram = postsObj.getString("Instragram");

                                                    commentsData = new ArrayList<>();
                                                    JSONArray comments = postsObj.getJSONArray("comments");
                                                    for (int j = 0; j < comments.length(); j++) {
                                                        JSONObject commentObj = comments.getJSONObject(j);
                                                        String commentUsername = commentObj.getString("UserName");
                                                        String comment = commentObj.getString("Comment");

                                                        commentsData.add(new PostDetailsCommentsData(commentUsername, comment));
                                                    }

                                                    postsData.add(new HomePostsData(postId, postImage, isLiked, readCount, description, postCategoryTitle,
                                                            categoryImage, likesCount, commentCount, userName, userImage, videoUrl, isFollowing,
                                                            categoryId, userId, coverImage, about_me, totalFollowing, totalFollower, allPostsReadCount,
                                                            youtube, twitch, discord, instagram, commentsData));
                                                }

                                                // A fresh layout manager replaces the static one the
                                                // scroll listener reads, and a fresh adapter is
                                                // built, so the list starts again from its first
                                                // post.
                                                layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                                                mRecyclerView.setLayoutManager(layoutManager);
                                                mRecyclerView.setMediaObjects(postsData);
                                                adapter = new VideoPlayerRecyclerAdapter(getActivity(), postsData);
                                                mRecyclerView.setAdapter(adapter);
                                                mRecyclerView.setOnScrollListener(recyclerViewOnScrollListener);
                                                // True only for the call made by the swipe-refresh
                                                // listener.
                                                if (refreshLayout)
                                                    HomeFragmenJava.this.refreshLayout.setRefreshing(false);

                                            } else if (status == 402){
                                                // Outdated app version: send the user to the store page
                                                if (refreshLayout)
                                                    HomeFragmenJava.this.refreshLayout.setRefreshing(false);
                                                avi.setVisibility(View.GONE);
                                                String message = responseObj.getString("message");
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                                                final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                                                // The store app's market scheme is tried first;
                                                // ActivityNotFoundException means no installed app
                                                // handles it, so the web store page is opened
                                                // instead.
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }

                                            } else {
                                                if (refreshLayout)
                                                    HomeFragmenJava.this.refreshLayout.setRefreshing(false);
                                                avi.setVisibility(View.GONE);
                                                String message = responseObj.getString("message");
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            // A malformed answer stops both spinners and only
                                            // prints the trace; the list remains hidden.
                                            if (refreshLayout)
                                                HomeFragmenJava.this.refreshLayout.setRefreshing(false);
                                            avi.setVisibility(View.GONE);
                                            e.printStackTrace();
                                        }
                                    }else {
                                        if (refreshLayout)
                                            HomeFragmenJava.this.refreshLayout.setRefreshing(false);
                                        avi.setVisibility(View.GONE);
                                    }

                                }
                            });
    }


    /**
     * Fetches the category list and rebuilds the header around it. Unlike getPost it does not show
     * the indicator or hide any view before the request, though it hides the indicator on success
     * or on a failed request.
     */
    private void getCategories(Boolean refreshLayout){
        // Emptied before the request and refilled only on status 200, like the posts cache.
        mEditor.putString("HomeCatJSON", "").commit();
        String userid = sharedpreferences.getString("UserID", "");
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> headerParams = new HashMap<String, String>();
        String header = sharedpreferences.getString("HeaderToken", "");
        headerParams.put("VerifyToken", header);

        String version = "39";

        // The category request carries UserID and AppVersion and nothing else.
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://api.example/gamex/api/categories?UserID=" + userid + "&AppVersion=" + version,
                getActivity(), params, headerParams, new ServerCallback() {
                    @Override
                    public void onSuccess(String result, String error) {
                        // The answer can arrive after the fragment has left its activity; building
                        // views or toasts then would have no context.
                        if (getActivity() == null) {
                            return;
                        }
                        if (error.isEmpty()){
                            Log.e("HomeCatResp", result);

                            try {
                                JSONObject responseObj = new JSONObject(String.valueOf(result));
                                int status = responseObj.getInt("status");
                                if (status == 200) {
                                    // Written only after the 200 check, so onViewCreated rebuilds
                                    // the header from a successful answer alone.
                                    mEditor.putString("HomeCatJSON", result).commit();
                                    avi.setVisibility(View.GONE);
                                    categoriesData.clear();
                                    mEditor.putString("HomeCatJSON", result).commit();
                                    // Blank entries are added before and after the server
                                    // categories, exactly as in onViewCreated, so the click
                                    // handler's last-position rule still holds.
                                    categoriesData.add(new CategoriesData("", "", "", "", "", ""));
                                    JSONArray categories = responseObj.getJSONArray("categories");
                                    for (int i = 0; i < categories.length(); i++) {
                                        JSONObject categoryObj = categories.getJSONObject(i);
                                        String categoryId = categoryObj.getString("CategoryID");
                                        String parentId = categoryObj.getString("ParentID");
                                        String image = categoryObj.getString("Image");
                                        String title = categoryObj.getString("Title");
                                        String totalVideos = categoryObj.getString("TotalVideos");
                                        String totalViewCount = categoryObj.getString("TotalViewCount");

                                        categoriesData.add(new CategoriesData(categoryId, parentId, image, title, totalVideos, totalViewCount));
                                    }
                                    categoriesData.add(new CategoriesData("", "", "", "", "", ""));
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                                    homeHeaderRecycler.setLayoutManager(linearLayoutManager);
                                    // Same handler as in onViewCreated: the last position opens
                                    // game selection, every other position stores its CategoryID
                                    // and reloads the feed.
                                    HomeHeaderRecyclerAdapter homeHeaderRecyclerAdapter = new HomeHeaderRecyclerAdapter(getActivity(), categoriesData, new HomeHeaderRecyclerAdapter.CustomItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int position) {
                                            if (position == categoriesData.size()-1){
                                                startActivity(new Intent(getActivity(), GamesSelectionActivity.class));
                                            }else {
                                                mEditor.putString("CategoryID", categoriesData.get(position).getCategoryID());
                                                mEditor.commit();
                                                getPost(false, sharedpreferences.getString("CategoryID", ""));
                                            }

                                        }
                                    });
                                    homeHeaderRecycler.setAdapter(homeHeaderRecyclerAdapter);

                                } else if (status == 402){

                                    String message = responseObj.getString("message");
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();



                                } else {
                                    String message = responseObj.getString("message");
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                        else {
                            // A failed request only hides the indicator; the header keeps whatever
                            // it showed.
                            avi.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * The player is released before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (mRecyclerView != null) {
            mRecyclerView.releasePlayer();
        }
        super.onDestroy();
    }


    /**
     * Released on every pause, before super.onPause runs.
     */
    @Override
    public void onPause() {
        if (mRecyclerView != null) {
            mRecyclerView.releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Release and super.onStop share one try block; an exception from either is caught and
        // dropped.
        try {
            if (mRecyclerView != null) {
                mRecyclerView.releasePlayer();
            }
            super.onStop();
       }  catch (Exception e){}
    }

    @Override
    public void onResume() {
        // After releasing the view's player, every adapter position is walked and the player of
        // each laid-out PlayerView is released as well.
        try {
            if (mRecyclerView != null) {
                mRecyclerView.releasePlayer();
                for (int i = 0; i < mRecyclerView.getAdapter().getItemCount(); i++) {
                    // findViewHolderForAdapterPosition returns null for positions without a
                    // laid-out holder, and getPlayer may return null; the resulting exception is
                    // caught per position so the loop moves on. With 50 posts and three on screen,
                    // only the holders currently laid out reach release.
                    try {
                        if (mRecyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.exo) != null) {

                            PlayerView playerView = mRecyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.exo);

                            playerView.getPlayer().release();
                        }
                    } catch (Exception e) {

                    }

                }
            }
        } catch (Exception e){
            Log.e("OnResymeException", e.getMessage());
        }

        super.onResume();
    }

    /**
     * Fetches the next page of the feed and hands it to the adapter without touching the cache,
     * the indicator or the visibility of the list; it is reached only through loadMoreItems.
     */
    private void PaginationApi(){

        String userid = sharedpreferences.getString("UserID", "");
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> headerParams = new HashMap<String, String>();
        String header = sharedpreferences.getString("HeaderToken", "");
        headerParams.put("VerifyToken", header);
        // Start is the current number of loaded posts, so after a first page of 50 the next
        // request asks for Start=50. Like getPost it asks for the stored CategoryID (an empty one
        // stays out of the URL); unlike getPost it carries no AppVersion.
        String categoryID = sharedpreferences.getString("CategoryID", "");
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://api.example/gamex/api/getPosts?UserID=" + userid + (categoryID.equals("") ? "" : "&CategoryID=" + categoryID) + "&Start=" + postsData.size() + "&Limit="+50,
                getActivity(), params, headerParams, new ServerCallback() {
                    @Override
                    public void onSuccess(String result, String error) {
                        // isLoading is set on any answer, failed or not, so the next scroll to the
                        // end asks again.
                        isLoading = true;
                        // A failed request does nothing beyond re-arming isLoading above.
                        if (error.isEmpty()){
                            Log.e("PostsResp", result);
                            Log.e("PostsURL", "https://api.example/gamex/api/getPosts?UserID=" + userid + "&Start=" +  postsData.size() + "&Limit="+50);
                            try {
                                JSONObject responseObj = new JSONObject(String.valueOf(result));
                                int status = responseObj.getInt("status");
                                if (status == 200) {
                                    // New posts go into their own list rather than postsData, and
                                    // HomeJSON is not updated, so a later rebuild from cache shows
                                    // only the first page.
                                    ArrayList<HomePostsData> newPosts = new ArrayList<>();
                                    JSONArray posts = responseObj.getJSONArray("posts");
                                    for (int i = 0; i < posts.length(); i++) {
                                        JSONObject postsObj = posts.getJSONObject(i);
                                        String postId = postsObj.getString("PostID");
                                        String postImage = postsObj.getString("PostImage");
                                        Integer isLiked = postsObj.getInt("IsLiked");
                                        String readCount = postsObj.getString("ReadCount");
                                        String description = postsObj.getString("Description");
                                        String postCategoryTitle = postsObj.getString("CategoryTitle");
                                        String categoryImage = postsObj.getString("CategoryImage");
                                        String likesCount = postsObj.getString("LikesCount");
                                        String commentCount = postsObj.getString("CommentCount");
                                        String userName = postsObj.getString("UserName");
                                        String userImage = postsObj.getString("UserImage");
                                        String videoUrl = postsObj.getString("PostVideo");
                                        Integer isFollowing = postsObj.getInt("IsFollowing");
                                        String categoryId = postsObj.getString("CategoryID");
                                        String userId = postsObj.getString("UserID");
                                        String coverImage = postsObj.getString("CoverImage");
                                        String about_me = postsObj.getString("About");
                                        String totalFollowing = postsObj.getString("total_following");
                                        String totalFollower = postsObj.getString("total_follower");
                                        String allPostsReadCount = postsObj.getString("AllPostsReadCount");
                                        String youtube = postsObj.getString("Youtube");
                                        String twitch = postsObj.getString("Twitch");
                                        String discord = postsObj.getString("Discord");
                                        String instagram = postsObj.getString("Instragram");

                                        commentsData = new ArrayList<>();
                                        JSONArray comments = postsObj.getJSONArray("comments");
                                        for (int j = 0; j < comments.length(); j++) {
                                            JSONObject commentObj = comments.getJSONObject(j);
                                            String commentUsername = commentObj.getString("UserName");
                                            String comment = commentObj.getString("Comment");

                                            commentsData.add(new PostDetailsCommentsData(commentUsername, comment));
                                        }

                                        newPosts.add(new HomePostsData(postId, postImage, isLiked, readCount, description, postCategoryTitle,
                                                categoryImage, likesCount, commentCount, userName, userImage, videoUrl, isFollowing,
                                                categoryId, userId, coverImage, about_me, totalFollowing, totalFollower, allPostsReadCount,
                                                youtube, twitch, discord, instagram, commentsData));
                                    }

                                    // adapter is set whenever this runs, because the scroll
                                    // listener that leads here is attached only in the same step
                                    // that creates the adapter.
                                    adapter.addfeed(newPosts);

                                } else {
                                    // Any other status is dropped without a toast, and the feed
                                    // keeps what it has.
                                    String message = responseObj.getString("message");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Clears isLoading and starts the page request; the scroll listener has already cleared the
     * flag too, so the order of the two writes does not matter.
     */
    private void loadMoreItems() {
        isLoading = false;
        PaginationApi();
    }

    private int videoSurfaceDefaultHeight = 0;
    private int screenDefaultHeight = 0;
    private int playPosition = -1;
    /**
     * Watches the feed for the last item coming into view and asks for the next page at most once
     * per answer.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);


            // Load the next page once the end of the list is reached while scrolling down
            if (dy > 0) {
                // With 50 items, first visible index 46 and 4 laid-out children, 46 + 4 = 50 ≥ 50,
                // so the end counts as reached; getChildCount counts laid-out views, which can
                // include a partly visible one.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // False while a page is in flight, so further scroll events cannot start a second
                // request.
                if(isLoading )
                {
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount)
                    {
                        // isLoading is cleared first so further scroll events cannot send
                        // duplicate requests while this page is in flight. PaginationApi's answer
                        // sets it back to true.
                        isLoading = false;
                        loadMoreItems();

                    }

                }
            }

        }
    };

    /**
     * Static and reassigned at each bind of the feed, so the scroll listener always reads the
     * manager most recently attached by any instance.
     */
    public static LinearLayoutManager layoutManager;
    /**
     * Created at each bind of the feed around postsData; PaginationApi hands its pages to it
     * through addfeed.
     */
    VideoPlayerRecyclerAdapter adapter;


}
