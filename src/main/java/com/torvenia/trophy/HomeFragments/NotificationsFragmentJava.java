/*
 * Shows the notifications for the UserID stored in shared preferences as a vertical list, and
 * opens a profile screen or a post screen when a row is tapped. onViewCreated picks one of three
 * sources: rows already held in the notificationsData field, the last successful server response
 * cached as text under NotificationsJSON, or a fresh GET through notificationsApi, which a swipe
 * on the refresh layout also starts. Each source builds the same adapter with the same click
 * handler, so changes to row parsing or navigation have to be made in all three places. While a
 * request runs, the loading indicator is shown and the first five bottom navigation items of
 * MainActivity are disabled. Every completion path of the callback re-enables them, except the
 * early return when the fragment has lost its activity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Activities.PostDetailsActivity;
import com.torvenia.trophy.Adapters.NotifcationsAdapter;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.Models.NotificationsData;
import com.torvenia.trophy.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity: several paths cast requireActivity() to MainActivity, which
 * throws ClassCastException under any other host, and navigation replaces that activity's
 * R.id.container.
 */
public class NotificationsFragmentJava extends Fragment {
    /**
     * Bundle keys for the two optional string arguments that newInstance writes and onCreate reads
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Name of the shared preferences file that holds UserID, HeaderToken and the NotificationsJSON
     * cache; any code that opens preferences under this name sees the same values.
     */
    public static final String MyPREFERENCES = "getSharedPreferences" ;

    private String mParam1;
    private String mParam2;

    /**
     * Both are opened in onViewCreated before any branch runs; the editor writes the
     * NotificationsJSON cache with commit(), which writes synchronously.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    /**
     * Made visible when a request starts and hidden again on each completion path.
     */
    AVLoadingIndicatorView avi;
    RecyclerView notifcationsRecycler;
    SwipeRefreshLayout refresh;
    /**
     * Parsed rows, held on the fragment instance rather than on its view, so they outlive a
     * destroyed view; a non-empty list makes onViewCreated rebuild the adapter from it without
     * reading the cache or the network. Every click handler looks up rows in this list by adapter
     * position at tap time.
     */
    ArrayList<NotificationsData> notificationsData=new ArrayList<>();

    /**
     * The framework re-creates fragments through a public no-argument constructor, so any inputs
     * have to travel through setArguments, as newInstance does.
     */
    public NotificationsFragmentJava() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotificationsFragmentJava.
     */
    public static NotificationsFragmentJava newInstance(String param1, String param2) {
        NotificationsFragmentJava fragment = new NotificationsFragmentJava();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set before attachment are kept when the fragment is re-created, which is why
        // onCreate reads them from getArguments() rather than from constructor fields.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to container
     * itself; attaching it here as well would give the view a second parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifications_java, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preferences and editor have to exist before the branches below, because
        // notificationsApi writes through mEditor and reads UserID and HeaderToken.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor=sharedpreferences.edit();
        // The views have to be looked up before any branch, since each branch touches the recycler
        // or the indicator; getView() is already valid here because onCreateView has returned the
        // root.
        initializeViews();

        // There are three cases. With no rows in memory and no cached response, the fragment
        // fetches from the server without the swipe indicator (false). Rows in memory are shown as
        // they are. Otherwise the cached response is parsed. getString returns the empty default
        // when the key was never written, and notificationsApi stores an empty string before each
        // request, so a fetch that failed or never finished also leads to the first case next
        // time.
        if (notificationsData.size() == 0 && sharedpreferences.getString("NotificationsJSON", "").equals("")) {
            notificationsApi(false);
        } else if (notificationsData.size() != 0) {
            // Read once here and captured by the click handler below as the viewer's own ID.
            String userid = sharedpreferences.getString("UserID", "");
            // A new layout manager and adapter are needed on every view creation, because the
            // recycler is a new view each time the layout is inflated.
            LinearLayoutManager searchLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            notifcationsRecycler.setLayoutManager(searchLinearLayoutManager);
            NotifcationsAdapter libraryAdapter = new NotifcationsAdapter(getActivity(), notificationsData,
                    new NotifcationsAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View v, int pos) {
                            // A follow notification opens that user's profile inside
                            // MainActivity's container, but a tap on one whose UserID equals the
                            // viewer's own does nothing. Every other Type opens the post by PostID
                            // in a separate activity. Example: Type "follow" with UserID "42"
                            // while preferences hold "7" opens profile 42; if preferences hold
                            // "42", the tap is ignored.
                            if (notificationsData.get(pos).getType().equals("follow")) {
                                if (!notificationsData.get(pos).getUserID().equals(userid)) {
                                    Fragment fragment = new ProfileFragmentJava();
                                    Bundle args = new Bundle();
                                    // These keys, including "following" for the following total
                                    // and the spelling "Instragram", must match what
                                    // ProfileFragmentJava reads from its arguments.
                                    args.putBoolean("isOtherUser", true);
                                    args.putString("OtherUserID", notificationsData.get(pos).getUserID());
                                    args.putString("OtherUserName", notificationsData.get(pos).getUserName());
                                    args.putString("OtherUserImage", notificationsData.get(pos).getUserImage());
                                    args.putString("OtherUserCoverImage", notificationsData.get(pos).getCoverImage());
                                    args.putString("OtherUserAbout", notificationsData.get(pos).getAbout());
                                    args.putInt("OtherUserIsFollowing", notificationsData.get(pos).getIsFollowing());
                                    args.putString("total_follower", notificationsData.get(pos).getTotal_follower());
                                    args.putString("following", notificationsData.get(pos).getTotal_following());
                                    args.putString("AllPostsReadCount", notificationsData.get(pos).getAllPostsReadCount());
                                    args.putString("Youtube", notificationsData.get(pos).getYoutube());
                                    args.putString("Twitch", notificationsData.get(pos).getTwitch());
                                    args.putString("Discord", notificationsData.get(pos).getDiscord());
                                    args.putString("Instragram", notificationsData.get(pos).getInstragram());

                                    fragment.setArguments(args);
                                    // replace is committed without addToBackStack, so Back does
                                    // not pop this transaction to return to the list.
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.container, fragment);
                                    transaction.commit();
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                                intent.putExtra("PostID", notificationsData.get(pos).getPostID());
                                getActivity().startActivity(intent);
                            }

                        }
                    });
            notifcationsRecycler.setAdapter(libraryAdapter);
        } else {
            try {
                String userid = sharedpreferences.getString("UserID", "");

                // The constructor throws JSONException if the cached text is not a JSON object;
                // the catch below then only clears the loading state.
                JSONObject mainObj = new JSONObject(String.valueOf(sharedpreferences.getString("NotificationsJSON", "")));
                // notificationsApi caches only status 200 responses, so this check is false only
                // for text written elsewhere; any other status shows no rows but still ends the
                // loading state below.
                if (mainObj.getInt("status") == 200) {
                    notificationsData.clear();
                    JSONArray mJsonArray = mainObj.getJSONArray("notifications");
                    // getString and getInt throw JSONException on a missing key, and getInt also
                    // throws on a non-numeric value, so one bad entry ends the loop. Entries added
                    // before it stay in notificationsData while the adapter below is never set,
                    // and the next onViewCreated then takes the in-memory branch with that partial
                    // list.
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                        String UserNotificationID = mJsonObject.getString("UserNotificationID");
                        String LoggedInUserID = mJsonObject.getString("LoggedInUserID");
                        String Type = mJsonObject.getString("Type");
                        String UserID = mJsonObject.getString("UserID");
                        String PostID = mJsonObject.getString("PostID");
                        String NotificationText = mJsonObject.getString("NotificationText");
                        String IsRead = mJsonObject.getString("IsRead");
                        String LoggedInUserName = mJsonObject.getString("LoggedInUserName");
                        String LoggedInUserImage = mJsonObject.getString("LoggedInUserImage");
                        String UserName = mJsonObject.getString("UserName");
                        String UserImage = mJsonObject.getString("UserImage");
                        String PostImage = mJsonObject.getString("PostImage");
                        String CoverImage = mJsonObject.getString("CoverImage");
                        String About = mJsonObject.getString("About");
                        Integer IsFollowing = mJsonObject.getInt("IsFollowing");
                        String total_follower = mJsonObject.getString("total_follower");
                        String total_following = mJsonObject.getString("total_following");
                        String AllPostsReadCount = mJsonObject.getString("AllPostsReadCount");
                        String Youtube = mJsonObject.getString("Youtube");
                        String Twitch = mJsonObject.getString("Twitch");
                        String Discord = mJsonObject.getString("Discord");
                        String Instragram = mJsonObject.getString("Instragram");

                        // The arguments are positional and in the same order at all three parsing
                        // sites; IsFollowing is the only int among them.
                        notificationsData.add(new NotificationsData(UserNotificationID, LoggedInUserID, Type, UserID, PostID, NotificationText, IsRead, LoggedInUserName, LoggedInUserImage, UserName, UserImage, PostImage, CoverImage, About, IsFollowing, total_follower, total_following, AllPostsReadCount, Youtube, Twitch, Discord, Instragram));
                    }
                    LinearLayoutManager searchLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    notifcationsRecycler.setLayoutManager(searchLinearLayoutManager);
                    NotifcationsAdapter libraryAdapter = new NotifcationsAdapter(getActivity(), notificationsData,
                            new NotifcationsAdapter.CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, int pos) {
                                    if (notificationsData.get(pos).getType().equals("follow")) {
                                        if (!notificationsData.get(pos).getUserID().equals(userid)) {
                                            Fragment fragment = new ProfileFragmentJava();
                                            Bundle args = new Bundle();
                                            args.putBoolean("isOtherUser", true);
                                            args.putString("OtherUserID", notificationsData.get(pos).getUserID());
                                            args.putString("OtherUserName", notificationsData.get(pos).getUserName());
                                            args.putString("OtherUserImage", notificationsData.get(pos).getUserImage());
                                            args.putString("OtherUserCoverImage", notificationsData.get(pos).getCoverImage());
                                            args.putString("OtherUserAbout", notificationsData.get(pos).getAbout());
                                            args.putInt("OtherUserIsFollowing", notificationsData.get(pos).getIsFollowing());
                                            args.putString("total_follower", notificationsData.get(pos).getTotal_follower());
                                            args.putString("following", notificationsData.get(pos).getTotal_following());
                                            args.putString("AllPostsReadCount", notificationsData.get(pos).getAllPostsReadCount());
                                            args.putString("Youtube", notificationsData.get(pos).getYoutube());
                                            args.putString("Twitch", notificationsData.get(pos).getTwitch());
                                            args.putString("Discord", notificationsData.get(pos).getDiscord());
                                            args.putString("Instragram", notificationsData.get(pos).getInstragram());

                                            fragment.setArguments(args);
                                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.container, fragment);
                                            transaction.commit();
                                        }
                                    } else {
                                        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                                        intent.putExtra("PostID", notificationsData.get(pos).getPostID());
                                        getActivity().startActivity(intent);
                                    }

                                }
                            });
                    notifcationsRecycler.setAdapter(libraryAdapter);

                }
                // Runs whether or not the status was 200. Indices 0 to 4 require MainActivity's
                // bottom menu to have at least five items.
                for (int i = 0; i < 5; i++) {
                    ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                }
                avi.setVisibility(View.GONE);
                mainObj.getString("message");
            } catch (JSONException e) {
                // Same cleanup as the normal path, so an unreadable cache does not leave
                // navigation disabled or the indicator showing.
                for (int i = 0; i < 5; i++) {
                    ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                }
                avi.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after onCreateView has returned, because getView() is null before then. The
     * listener passes true so that the swipe indicator is stopped when the request completes.
     */
    private void initializeViews(){
        notifcationsRecycler=(RecyclerView)getView().findViewById(R.id.notificationScreenFragmentRecyclerView);
        refresh=(SwipeRefreshLayout)getView().findViewById(R.id.refreshLayout);
        avi = (AVLoadingIndicatorView) getView().findViewById(R.id.avi);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notificationsApi(true);
            }
        });
    }

    /**
     * The flag is true only for a swipe refresh; then every completion path after the activity
     * check stops the swipe indicator. The first load passes false and leaves that indicator
     * alone.
     */
    private void notificationsApi(Boolean bool) {
        // The cache is cleared first, with a synchronous commit. If this request fails or its
        // callback is dropped, the cache stays empty, and the next onViewCreated with no rows in
        // memory fetches again instead of parsing an older response.
        mEditor.putString("NotificationsJSON", "").commit();
        // queue is a static field that may be null before the first request. Volley's
        // cancelAll(this) cancels only queued requests whose tag is this fragment instance.
        if (ApiModelClass.queue != null) {
            ApiModelClass.queue.cancelAll(this); //Cancel the requests that queued up
        }

        avi.setVisibility(View.VISIBLE);
        // The items stay disabled until the callback re-enables them, so tabs cannot be switched
        // while this request runs; after the early return for a missing activity, nothing
        // re-enables them here.
        for (int i = 0; i < 5; i++) {
            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(false);
        }
        // If no user is stored, this is the empty default, and the request still goes out with an
        // empty UserID parameter. The value is also captured by the click handler below as the
        // viewer's own ID.
        String UserID = sharedpreferences.getString("UserID", "");
        Log.e("UserID", UserID);
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();

        // The stored token is sent as the VerifyToken header, or an empty string when none is
        // stored.
        headers.put("VerifyToken", sharedpreferences.getString("HeaderToken", ""));
        // params stays empty for this GET, since all input travels in the URL and the header.
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://backend.example/gamex/api/getNotifications?UserID=" + UserID, getActivity(), params, headers, new ServerCallback() {
            @Override
            public void onSuccess(String result, String error) {
                // A list the user has left has no activity to show the answer in.
                if (getActivity() == null) {
                    return;
                }
                // An empty error string marks success. Any other value skips parsing, and the else
                // branch only clears the loading state.
                if (error.isEmpty()) {
                    Log.e("NotificationsResp", result);
                    try {
                        JSONObject mainObj = new JSONObject(String.valueOf(result));
                        if (mainObj.getInt("status") == 200) {
                            if (bool) {
                                refresh.setRefreshing(false);
                            }
                            // Only status 200 responses are cached. The whole raw text is stored
                            // so that the cache branch of onViewCreated can parse it the same way
                            // on a later view creation.
                            mEditor.putString("NotificationsJSON", result).commit();
                            // Rows are replaced rather than appended, so repeated refreshes never
                            // duplicate entries.
                            notificationsData.clear();
                            JSONArray mJsonArray = mainObj.getJSONArray("notifications");
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                                String UserNotificationID = mJsonObject.getString("UserNotificationID");
                                String LoggedInUserID = mJsonObject.getString("LoggedInUserID");
                                String Type = mJsonObject.getString("Type");
                                String UserID = mJsonObject.getString("UserID");
                                String PostID = mJsonObject.getString("PostID");
                                String NotificationText = mJsonObject.getString("NotificationText");
                                String IsRead = mJsonObject.getString("IsRead");
                                String LoggedInUserName = mJsonObject.getString("LoggedInUserName");
                                String LoggedInUserImage = mJsonObject.getString("LoggedInUserImage");
                                String UserName = mJsonObject.getString("UserName");
                                String UserImage = mJsonObject.getString("UserImage");
                                String PostImage = mJsonObject.getString("PostImage");
                                String CoverImage = mJsonObject.getString("CoverImage");
                                String About = mJsonObject.getString("About");
                                Integer IsFollowing = mJsonObject.getInt("IsFollowing");
                                String total_follower = mJsonObject.getString("total_follower");
                                String total_following = mJsonObject.getString("total_following");
                                String AllPostsReadCount = mJsonObject.getString("AllPostsReadCount");
                                String Youtube = mJsonObject.getString("Youtube");
                                String Twitch = mJsonObject.getString("Twitch");
                                String Discord = mJsonObject.getString("Discord");
                                String Instragram = mJsonObject.getString("Instragram");

                                notificationsData.add(new NotificationsData(UserNotificationID, LoggedInUserID, Type, UserID, PostID, NotificationText, IsRead, LoggedInUserName, LoggedInUserImage, UserName, UserImage, PostImage, CoverImage, About, IsFollowing, total_follower, total_following, AllPostsReadCount, Youtube, Twitch, Discord, Instragram));
                            }

                            // Each successful load sets a new adapter on the recycler instead of
                            // notifying the existing one of changes.
                            LinearLayoutManager searchLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            notifcationsRecycler.setLayoutManager(searchLinearLayoutManager);
                            NotifcationsAdapter libraryAdapter = new NotifcationsAdapter(getActivity(), notificationsData,
                                    new NotifcationsAdapter.CustomItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int pos) {
                                            if (notificationsData.get(pos).getType().equals("follow")) {
                                                // UserID here is the value read from preferences
                                                // before the request was sent. The loop variable of
                                                // the same name is declared inside the for block and
                                                // is out of scope at this point.
                                                if (!notificationsData.get(pos).getUserID().equals(UserID)) {
                                                    Fragment fragment = new ProfileFragmentJava();
                                                    Bundle args = new Bundle();
                                                    args.putBoolean("isOtherUser", true);
                                                    args.putString("OtherUserID", notificationsData.get(pos).getUserID());
                                                    args.putString("OtherUserName", notificationsData.get(pos).getUserName());
                                                    args.putString("OtherUserImage", notificationsData.get(pos).getUserImage());
                                                    args.putString("OtherUserCoverImage", notificationsData.get(pos).getCoverImage());
                                                    args.putString("OtherUserAbout", notificationsData.get(pos).getAbout());
                                                    args.putInt("OtherUserIsFollowing", notificationsData.get(pos).getIsFollowing());
                                                    args.putString("total_follower", notificationsData.get(pos).getTotal_follower());
                                                    args.putString("following", notificationsData.get(pos).getTotal_following());
                                                    args.putString("AllPostsReadCount", notificationsData.get(pos).getAllPostsReadCount());
                                                    args.putString("Youtube", notificationsData.get(pos).getYoutube());
                                                    args.putString("Twitch", notificationsData.get(pos).getTwitch());
                                                    args.putString("Discord", notificationsData.get(pos).getDiscord());
                                                    args.putString("Instragram", notificationsData.get(pos).getInstragram());

                                                    fragment.setArguments(args);
                                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                    transaction.replace(R.id.container, fragment);
                                                    transaction.commit();
                                                }
                                            } else {
                                                Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                                                intent.putExtra("PostID", notificationsData.get(pos).getPostID());
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    });
                            notifcationsRecycler.setAdapter(libraryAdapter);
                        }
                        // Runs for every parsed response, whether the status was 200 or not, so a
                        // non-200 reply also ends the swipe animation.
                        if (bool) {
                            refresh.setRefreshing(false);
                        }
                        // The fragment is still attached here, so requireActivity holds.
                        for (int i = 0; i < 5; i++) {
                            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                        }
                        avi.setVisibility(View.GONE);
                        mainObj.getString("message");
                    } catch (JSONException e) {
                        if (bool) {
                            refresh.setRefreshing(false);
                        }
                        for (int i = 0; i < 5; i++) {
                            ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                        }
                        avi.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    // On an error reported by the callback, the list and adapter keep their
                    // previous contents, and the cache stays empty from the clear at the start of
                    // the request.
                    if (bool) {
                        refresh.setRefreshing(false);
                    }
                    for (int i = 0; i < 5; i++) {
                        ((MainActivity) requireActivity()).bottomNavigation.getMenu().getItem(i).setEnabled(true);
                    }
                    avi.setVisibility(View.GONE);
                }
            }
        });
    }

}
