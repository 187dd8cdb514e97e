/*
 * Shows the user's game categories in a three-column grid and sends the chosen set back to the
 * server. onCreate opens the private preferences that hold UserID and HeaderToken, then
 * getCategories fetches the list with a GET request; its callback rebuilds categoriesData,
 * recounts categoriesCount and installs a new GamesSelectionAdapter. The confirm button reads the
 * choices from the adapter's static data list rather than from categoriesData, joins the chosen
 * IDs with commas and hands them to updateCategories. That method POSTs them and closes the
 * activity on a 200 status. Each request shows the loading indicator, and each branch of its
 * callback hides it again.
 */
package com.torvenia.trophy.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.torvenia.trophy.Adapters.GamesSelectionAdapter;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.Models.UserCategoriesData;
import com.torvenia.trophy.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesSelectionActivity extends AppCompatActivity {

    RecyclerView grid;
    ArrayList<UserCategoriesData> categoriesData = new ArrayList<>();

    Button confirmBtn;

    AVLoadingIndicatorView avi;

    //Shared Preferences Data saving.....
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    /**
     * Both requests read UserID and HeaderToken from the preferences file with this name; a
     * missing key yields an empty string, which is then sent as is.
     */
    public static final String MyPREFERENCES = "getSharedPreferences";

    /**
     * Static, so every instance shares it. Each successful load counts, from 0, the categories that
     * arrive with IsUserCategory == 1.
     */
    public static int categoriesCount;
    /**
     * Cleared at the start of each confirm click, so repeated clicks never accumulate IDs from
     * earlier clicks.
     */
    ArrayList<String> userSelectedCategories = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_selection);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();

        // Views must be bound before getCategories runs, because it makes avi visible straight
        // away.
        initializeViews();
        getCategories();
    }

    private void initializeViews() {

        grid = findViewById(R.id.grid);

        avi = findViewById(R.id.avi);

        confirmBtn = findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userSelectedCategories.clear();

                // An entry counts as chosen when its IsUserCategory is 1, read from
                // GamesSelectionAdapter.data rather than from this activity's categoriesData.
                for(int i=0; i<GamesSelectionAdapter.data.size(); i++){
                    if(GamesSelectionAdapter.data.get(i).getIsUserCategory() == 1){
                        userSelectedCategories.add(GamesSelectionAdapter.data.get(i).getCategoryID());
                    }
                }

                TextUtils.join(",", userSelectedCategories);

                // For example, chosen IDs 4, 9 and 12 are sent as "4,9,12"; with nothing chosen an
                // empty string is sent.
                updateCategories(TextUtils.join(",", userSelectedCategories));

            }
        });
    }

      private void getCategories() {
        avi.setVisibility(View.VISIBLE);
        String UserID = sharedpreferences.getString("UserID", "");
        Map<String, String> jsonParams = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        headers.put("VerifyToken" ,sharedpreferences.getString("HeaderToken", ""));
        // HeaderToken goes in the VerifyToken header and UserID goes in the query string;
        // jsonParams stays empty for this GET.
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://backend.example/gamex/api/getUserCategories?UserID=" + UserID + "&AppVersion=39", this, jsonParams, headers, new ServerCallback() {
            @Override
            public void onSuccess(String result, String error) {
                // An empty error string means the request succeeded; a non-empty one only hides
                // the indicator and leaves the grid as it was.
                if (error.isEmpty()) {
                    Log.e("HomeCatResp", result);
                    try {
                        JSONObject jsonObj = new JSONObject(String.valueOf(result));

                        int status = jsonObj.getInt("status");

                        // Only status 200 builds the grid; 402 and every other status take the
                        // same path, hiding the indicator and toasting the server's message.
                        if (status == 200) {
                            avi.setVisibility(View.GONE);

                            // Clearing the list and zeroing the shared count first means a reload
                            // replaces the previous result instead of adding to it.
                            categoriesData.clear();
                            categoriesCount = 0;

                            JSONArray categories = jsonObj.getJSONArray("categories");

                            for(int i=0; i<categories.length(); i++){
                                JSONObject categoriesArrObj = categories.getJSONObject(i);

                                String CategoryID = categoriesArrObj.getString("CategoryID");
                                String ParentID = categoriesArrObj.getString("ParentID");
                                String Image = categoriesArrObj.getString("Image");
                                String Title = categoriesArrObj.getString("Title");
                                String TotalVideos = categoriesArrObj.getString("TotalVideos");
                                // getInt and getString throw JSONException when a field is
                                // missing, which lands in the catch below; the partly filled list
                                // is then never given to an adapter.
                                Integer IsUserCategory = categoriesArrObj.getInt("IsUserCategory");
                                String TotalViewCount = categoriesArrObj.getString("TotalViewCount");

                                categoriesData.add(new UserCategoriesData(CategoryID, ParentID, Image, Title, TotalVideos, IsUserCategory, TotalViewCount));

                                // For example, three entries flagged 1, 0 and 1 leave
                                // categoriesCount at 2.
                                if(IsUserCategory == 1){
                                    categoriesCount++;
                                }
                            }

                            // RecyclerViewData....
                            GridLayoutManager trendingLayoutManag =new GridLayoutManager(GamesSelectionActivity.this, 3);
                            grid.setLayoutManager(trendingLayoutManag);

                            // A fresh adapter is made on each successful load, over the same
                            // categoriesData list that was just refilled.
                            final GamesSelectionAdapter trendingAdapter = new GamesSelectionAdapter(GamesSelectionActivity.this, categoriesData, new GamesSelectionAdapter.CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {

                                }
                            });

                            grid.setAdapter(trendingAdapter);
                        }
                        else if(status == 402) {
                            avi.setVisibility(View.GONE);
                            String respMessage = jsonObj.getString("message");
                            Toast.makeText(GamesSelectionActivity.this, respMessage, Toast.LENGTH_LONG).show();
                        }
                        else {
                            avi.setVisibility(View.GONE);
                            String respMessage = jsonObj.getString("message");
                            Toast.makeText(GamesSelectionActivity.this, respMessage, Toast.LENGTH_LONG).show();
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

    private void updateCategories(String categoryId) {
        // Disabled until the response arrives, so a second click cannot send another update; each
        // failure branch enables it again, while success closes the activity.
        confirmBtn.setEnabled(false);
        String UserID = sharedpreferences.getString("UserID", "");
        avi.setVisibility(View.VISIBLE);

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("UserID", UserID);
        // The comma-joined IDs travel in the UserCategories field beside UserID.
        jsonParams.put("UserCategories", categoryId);

        Map<String, String> headers = new HashMap<>();
        headers.put("VerifyToken" ,sharedpreferences.getString("HeaderToken", ""));
        ApiModelClass.GetApiResponse(Request.Method.POST, "https://backend.example/gamex/api/updateProfile", this, jsonParams, headers, new ServerCallback() {
            @Override
            public void onSuccess(String result, String error) {
                if (error.isEmpty()) {
                    Log.e("PostCommentResp", result);
                    try {
                        JSONObject jsonObj = new JSONObject(String.valueOf(result));
                        int status = jsonObj.getInt("status");
                        // Any status other than 200 keeps the activity open, shows the server's
                        // message and lets the user confirm again.
                        if (status == 200) {
                            avi.setVisibility(View.GONE);

                            finish();
                        }
                        else {
                            avi.setVisibility(View.GONE);
                            confirmBtn.setEnabled(true);
                            String respMessage = jsonObj.getString("message");
                            Toast.makeText(GamesSelectionActivity.this, respMessage, Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        confirmBtn.setEnabled(true);
                        avi.setVisibility(View.GONE);
                        e.printStackTrace();
                    }


                } else {
                    confirmBtn.setEnabled(true);
                    avi.setVisibility(View.GONE);
                }

            }
        });

    }

}
