/*
 * Loads the first 50 posts from getPosts when the view is created and shows each post as a cell in
 * a three-column grid. onViewCreated must find the views and open the preferences before getPosts
 * runs, because the request reads the stored token and user id, and the answer updates the spinner
 * and the grid. Each answer builds a fresh adapter that replaces the grid's old one.
 */
package com.torvenia.trophy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.HomeFragments.SearchGripCellItem;
import com.torvenia.trophy.Models.PostObjectModel;
import com.wang.avi.AVLoadingIndicatorView;
import com.xwray.groupie.GroupAdapter;
import com.xwray.groupie.GroupieViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The search tab: a three-column grid of the posts' images.
 */
public class SearchFragmentJava extends Fragment {
    RecyclerView grid;
    AVLoadingIndicatorView avi;
    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_java, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same preferences file that holds HeaderToken and UserID after sign-in; a missing
        // entry is sent as an empty string.
        sharedpreferences = getActivity().getSharedPreferences("getSharedPreferences", Context.MODE_PRIVATE);
        grid = view.findViewById(R.id.grid);
        avi = view.findViewById(R.id.avi);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        getPosts();
    }

    private void getPosts() {
        // Shown until the answer comes back; it is hidden again on both success and failure.
        avi.setVisibility(View.VISIBLE);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("VerifyToken", sharedpreferences.getString("HeaderToken", ""));
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://backend.example/gamex/api/getPosts?UserID=" + sharedpreferences.getString("UserID", "") + "&Start=0&Limit=50",
                getActivity(), new HashMap<>(), headers, new ServerCallback() {
                    @Override
                    public void onSuccess(String result, String error) {
                        // The fragment may have been removed while the request was in flight;
                        // without this check the callback would touch a detached screen, and
                        // getActivity() could be null.
                        if (!isAdded()) {
                            return;
                        }
                        avi.setVisibility(View.GONE);
                        // On failure, or on a status other than 200, the grid keeps whatever it
                        // showed and no message is given.
                        if (error.isEmpty()) {
                            try {
                                JSONObject jsonRoot = new JSONObject(result);
                                if (jsonRoot.getInt("status") == 200) {
                                    GroupAdapter<GroupieViewHolder> adapter = new GroupAdapter<>();
                                    JSONArray posts = jsonRoot.getJSONArray("posts");
                                    for (int i = 0; i < posts.length(); i++) {
                                        // Cells keep the server's order; each one is built from
                                        // one post object.
                                        adapter.add(new SearchGripCellItem(new PostObjectModel().parseSinglePostData(posts.getJSONObject(i)), getActivity()));
                                    }
                                    grid.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged; the spinner is already hidden by
                                // this point.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
