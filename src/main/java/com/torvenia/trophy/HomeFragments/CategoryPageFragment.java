/*
 * Shows one category's page: its cover image, title, video count and follower count, a follow
 * toggle, and a three-column grid of the category's posts. Once the view exists, onViewCreated
 * opens the preferences that hold the user ID and token, binds the views and starts the
 * category-details and posts requests. The category response sets IsFollowing, InitialStateFollow
 * and total_follower. The follow handler reads these later to flip the button and to work out the
 * shown count from the loaded value. Every request reads the category from the CategoryID fragment
 * argument.
 */
package com.torvenia.trophy.HomeFragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Activities.PostDetailsActivity;
import com.torvenia.trophy.Adapters.CategoriesPageAdapter;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.Models.PostsDataForJavaProfile;
import com.torvenia.trophy.Models.UserObjectModel;
import com.torvenia.trophy.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPageFragment extends Fragment implements View.OnClickListener {

    TextView categoryName;
    AVLoadingIndicatorView avi;
    ImageView coverImage;
    /**
     * IsFollowing is 1 when the user follows this category and 0 otherwise. It stays null until
     * the category response arrives, and onClick checks for that. InitialStateFollow keeps the
     * value from load time as the baseline for the follower arithmetic.
     */
    Integer IsFollowing, InitialStateFollow;
    RecyclerView grid;
    LinearLayout followLinear;
    TextView videosCount, following;
    ImageView otherUserFollowBtn;
    public static final String MyPREFERENCES = "getSharedPreferences";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;

    /**
     * Follower count as the server sent it. The follow handler passes it to Integer.parseInt, so
     * it must hold a whole number for the count to update.
     */
    String total_follower;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public CategoryPageFragment() {
        // Required empty public constructor
    }


    /**
     * Parsed posts behind the grid. The item click listener looks up a post by its adapter
     * position, so this list and the adapter set on the grid must describe the same items.
     */
    ArrayList<PostsDataForJavaProfile> posts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional at this point, and param1 and param2 are read only when a bundle
        // was passed. The requests later read CategoryID from the bundle without this check.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_category_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same file name as MyPREFERENCES. UserID and HeaderToken are read from here for every
        // request.
        sharedpreferences = getActivity().getSharedPreferences("getSharedPreferences", Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        // Views must be bound first because both requests touch them. The two requests then run
        // side by side and share the loading indicator and the navigation items.
        initializeViews();
        getCategories();
        getPosts();
    }

    private void initializeViews() {
        categoryName = getView().findViewById(R.id.categoryName);
        following = getView().findViewById(R.id.followings);
        followLinear = getView().findViewById(R.id.followLinear);
        otherUserFollowBtn = getView().findViewById(R.id.otherUserFollowBtn);
        videosCount = getView().findViewById(R.id.videosCount);
        grid = getView().findViewById(R.id.grid);
        avi  =getView().findViewById(R.id.avi);
        coverImage = getView().findViewById(R.id.coverImage);

        // The whole follow row is the tap target; onClick decides between follow and unfollow.
        followLinear.setOnClickListener(this);
    }

    /**
     * Loads the category's posts, fills the posts list and sets a fresh adapter on the grid. It
     * also re-enables navigation when the request completes.
     */
    private void getPosts() {
        // Disables the first five bottom-navigation items of the hosting MainActivity while the
        // request runs. Every branch below that still has an activity turns them back on.
        for(int i=0;i<5;i++){
            ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(false);
        }
        avi.setVisibility(View.VISIBLE);
        UserObjectModel usr = new UserObjectModel();
        // Falls back to an empty string when no user ID is stored, and the request is still sent
        // with it.
        String userid =  sharedpreferences.getString("UserID","");
        Log.e("UserID",userid);
        Map<String, String> paramsGet = new HashMap<String, String>();

        Map<String, String> heads = new HashMap<>();
        // The VerifyToken header carries the stored token, or an empty value if none is saved.
        heads.put("VerifyToken", sharedpreferences.getString("HeaderToken",""));

        // The parameters travel in the query string, so paramsGet stays empty for this GET.
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://app.example/api/getPosts?UserID="+userid+"&CategoryID="+getArguments().getString("CategoryID"),
                getActivity(),paramsGet, heads , new ServerCallback() {
                    @Override
                    public void onSuccess(String result, String error) {
                        // A page the user has left has no activity to show the answer in.
                        if (getActivity() == null) {
                            return;
                        }
                        // The callback reports failure through a non-empty error string, and
                        // result is parsed only when that string is empty.
                        if (error.isEmpty()) {
                            Log.e("PostsResp",result);
                            Log.e("PostsURL","https://app.example/api/getPosts?UserID="+userid+"&PostOwnerID="+getArguments().getString("OtherUserID"));

                            try {
                                JSONObject jsonRoot = new JSONObject(String.valueOf(result));
                                int status_code = jsonRoot.getInt("status");
                                // The body carries its own status field. Only 200 counts as
                                // success, whatever the transport result.
                                if (status_code == 200) {
                                    // Clearing first keeps a repeated successful load from
                                    // appending duplicate posts.
                                    posts.clear();
                                    avi.setVisibility(View.GONE);
                                    JSONArray jsonRootp = jsonRoot.getJSONArray("posts");

                                    // Sets the video count to the number of posts returned. This
                                    // can overwrite the TotalVideos value from the category
                                    // response, depending on which answer arrives last.
                                    videosCount.setText(String.valueOf(jsonRootp.length()));
                                    for (int i = 0; i < jsonRootp.length(); i++) {
                                        // Any missing key throws JSONException and abandons the
                                        // loop before the grid is set. The catch below then
                                        // restores navigation and hides the indicator.
                                        JSONObject p = jsonRootp.getJSONObject(i);
                                        String PostID = p.getString("PostID");
                                        String PostImage = p.getString("PostImage");
                                        String IsLiked = p.getString("IsLiked");
                                        String ReadCount = p.getString("ReadCount");
                                        String Description = p.getString("Description");
                                        String CategoryTitle = p.getString("CategoryTitle");

                                        PostsDataForJavaProfile packageModel = new PostsDataForJavaProfile( PostID, PostImage, IsLiked, ReadCount, Description, CategoryTitle);
                                        posts.add(packageModel);
                                    }

                                    // Three columns, so for example seven posts lay out as rows of
                                    // 3, 3 and 1.
                                    grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                                    CategoriesPageAdapter adapter = new CategoriesPageAdapter(getActivity(), posts, new CategoriesPageAdapter.CustomItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int position) {
                                            // Opens the details screen and passes only the tapped
                                            // post's PostID.
                                            Intent i = new Intent(getActivity(), PostDetailsActivity.class);
                                            i.putExtra("PostID", posts.get(position).getPostID());
                                            startActivity(i);
                                        }
                                    });
                                    grid.setAdapter(adapter);
                                    for(int i=0;i<5;i++){
                                        ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                                    }

                                } else {
                                    for(int i=0;i<5;i++){
                                        ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                                    }
                                    avi.setVisibility(View.GONE);
                                    String message = jsonRoot.getString("message");
                                }
                            } catch (JSONException e) {
                                for(int i=0;i<5;i++){
                                    ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                                }
                                avi.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        } else {
                            for(int i=0;i<5;i++){
                                ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                            }
                            avi.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Loads the category's header details and sets the follow state that onClick and followApiCall
     * depend on.
     */
    private void getCategories() {
        for(int i=0;i<5;i++){
            ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(false);
        }
        avi.setVisibility(View.VISIBLE);
        UserObjectModel usr = new UserObjectModel();
        String userid =  sharedpreferences.getString("UserID","");
        Log.e("UserID",userid);

        Map<String, String> paramsGet = new HashMap<String, String>();
        Map<String, String> heads = new HashMap<>();
        heads.put("VerifyToken", sharedpreferences.getString("HeaderToken",""));

        // Same GET pattern as the posts request, with the CategoryID and UserID query parameters.
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://app.example/api/categories?CategoryID="+ getArguments().getString("CategoryID")+"&UserID="+userid,
                getActivity(),paramsGet, heads, new ServerCallback() {
                    @Override
                    public void onSuccess(String result, String error) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (error.isEmpty()) {
                            Log.e("CategoryDetailsResp",  result);

                            try {
                                JSONObject jsonRoot = new JSONObject(String.valueOf(result));
                                int status_code = jsonRoot.getInt("status");
                                if (status_code == 200) {
                                    avi.setVisibility(View.GONE);

                                    // Each entry overwrites the same fields and views, so if
                                    // several categories come back, the last one is what the page
                                    // shows.
                                    JSONArray arr = jsonRoot.getJSONArray("categories");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject p = arr.getJSONObject(i);
                                        String CategoryID = p.getString("CategoryID");
                                        String Image = p.getString("Image");
                                        // From here IsFollowing is non-null, so taps on the follow
                                        // row start sending requests.
                                        IsFollowing = p.getInt("IsFollowing");
                                        String title = p.getString("Title");
                                        String TotalVideos = p.getString("TotalVideos");
                                        total_follower = p.getString("total_follower");
                                        InitialStateFollow = IsFollowing;

                                        // The image path in the response is relative and is
                                        // prefixed with the site root before Picasso loads it into
                                        // the cover.
                                        Picasso.get()
                                                .load("https://app.example/" + Image)
                                                .into(coverImage);
                                        // The icon shows the action a tap would take: following
                                        // (1) shows the unfollow image, and anything else shows
                                        // the follow image.
                                        if (IsFollowing == 1) {
                                            otherUserFollowBtn.setImageResource(R.drawable.unfollow_purple);
                                        } else {
                                            otherUserFollowBtn.setImageResource(R.drawable.follow_purple);
                                        }

                                        videosCount.setText(TotalVideos);
                                        // A total_follower of "12" displays as "12 Following".
                                        following.setText(total_follower+" Following");
                                        categoryName.setText(title);

                                    }
                                } else {
                                    // On a non-200 status only navigation and the indicator are
                                    // restored, and the header views keep their layout defaults.
                                    for(int i=0;i<5;i++){
                                        ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                                    }
                                    avi.setVisibility(View.GONE);
                                    String message = jsonRoot.getString("message");
                                }
                            } catch (JSONException e) {
                                for(int i=0;i<5;i++){
                                    ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                                }
                                avi.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        } else {
                            for(int i=0;i<5;i++){
                                ((MainActivity)getActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                            }
                            avi.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sends a follow or unfollow for this category. The argument "Follow" sends Follow=1 and any
     * other string sends 0. On success, the button, IsFollowing and the shown count change to
     * match.
     */
    private void followApiCall(String followunfollow) {
        String userid =  sharedpreferences.getString("UserID","");
        Log.e("UserID",  userid);
        avi.setVisibility(View.VISIBLE);


        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userid);
        params.put("Type", "category");
        // The target goes in Following, and Type marks it as a category rather than a user.
        params.put("Following", getArguments().getString("CategoryID"));
        if(followunfollow.equals("Follow")){
            params.put("Follow", "1");
        }else{
            params.put("Follow", "0");
        }

        Map<String, String> heads = new HashMap<>();
        heads.put("VerifyToken", sharedpreferences.getString("HeaderToken",""));
        ApiModelClass.GetApiResponse(Request.Method.POST, "https://app.example/api/follow",
                getActivity(),params , heads, new ServerCallback() {
                    @Override
                    public void onSuccess(String result, String error) {
                        if (error.isEmpty()) {
                            Log.e("FollowUnfollowResp",  result);

                            try {
                                JSONObject jsonRoot = new JSONObject(String.valueOf(result));
                                int status_code = jsonRoot.getInt("status");
                                // The count is always worked out from the load-time value, so
                                // repeated taps never drift. With total_follower "12" and
                                // InitialStateFollow 0, follow shows 13 and a later unfollow shows
                                // 12 again. With InitialStateFollow 1, unfollow shows 11 and
                                // follow shows 12.
                                if (status_code == 200) {
                                    avi.setVisibility(View.GONE);
                                    if(followunfollow.equals("Follow")){
                                        // The state changes only after the server confirms, so the
                                        // next tap in onClick sends the opposite request.
                                        IsFollowing  = 1;
                                        otherUserFollowBtn.setImageResource(R.drawable.unfollow_purple);
                                        if(InitialStateFollow==1){
                                            following.setText(String.valueOf(Integer.parseInt(total_follower))+" Following");
                                        }else{
                                            following.setText(String.valueOf(Integer.parseInt(total_follower)+1)+" Following");
                                        }
                                    }else{
                                        IsFollowing  = 0;

                                        if(InitialStateFollow==0){
                                            following.setText(String.valueOf(Integer.parseInt(total_follower))+" Following");
                                        }else{
                                            following.setText(String.valueOf(Integer.parseInt(total_follower)-1)+" Following");
                                        }
                                        otherUserFollowBtn.setImageResource(R.drawable.follow_purple);
                                    }
                                } else {
                                    // On a non-200 status the icon, IsFollowing and count stay as
                                    // they were, so a repeat tap retries the same action.
                                    avi.setVisibility(View.GONE);
                                    String message = jsonRoot.getString("message");
                                }
                            } catch (JSONException e) {
                                avi.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        } else {
                            // A transport error also leaves the follow state unchanged and only
                            // hides the indicator.
                            avi.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.followLinear:
                // The request sent is the opposite of the current state. The success handler
                // updates IsFollowing, so the next tap reverses it. Until the category has
                // loaded, the state is unknown and a tap does nothing.
                if (IsFollowing == null) {
                    break;
                }
                if (IsFollowing ==1) {
                    followApiCall("Unfollow");
                } else {
                    followApiCall("Follow");
                }
                break;
        }
    }
}
