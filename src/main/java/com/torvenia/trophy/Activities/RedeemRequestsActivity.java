/*
 * Loads and lists the signed-in user's redeem requests. onCreate binds the views and calls
 * getRequests, which shows a spinner and sends a GET with the stored "UserID" in the query and the
 * stored token in the "VerifyToken" header. On a 200 reply each entry of "requests" becomes a
 * RedeemRequestsData item, and the list is shown through a vertical RecyclerView with a new
 * adapter. Other replies, parse errors and transport errors hide the spinner and show a toast. The
 * list is loaded once each time the activity is created.
 */
package com.torvenia.trophy.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.torvenia.trophy.Adapters.RedeemRequestsAdapter;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.Models.RedeemRequestsData;
import com.torvenia.trophy.Models.UserObjectModel;
import com.torvenia.trophy.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemRequestsActivity extends AppCompatActivity {
    /**
     * Same preferences file name as the other activities, so the "UserID" and "HeaderToken" values
     * written elsewhere are read here.
     */
    public static final String MyPREFERENCES = "getSharedPreferences" ;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    AVLoadingIndicatorView avi;
    RecyclerView requestsRecycler;
    /**
     * Items are only ever appended; each new activity instance starts with an empty list.
     */
    ArrayList<RedeemRequestsData> redeemRequestsData = new ArrayList<RedeemRequestsData>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_requests);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        requestsRecycler = findViewById(R.id.redeemRequests);
        avi = findViewById(R.id.progress);
        getRequests();
    }

    private void getRequests(){
        avi.setVisibility(View.VISIBLE);
        UserObjectModel userObjectModel = new UserObjectModel();
        // An absent ID falls back to "", which is then sent as an empty UserID query value.
        String UserID = sharedpreferences.getString("UserID","");
        Map<String,String> param = new HashMap<String, String>();
        HashMap<String,String> header = new HashMap<String, String>();
        header.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));
        ApiModelClass.GetApiResponse(Request.Method.GET,"https://backend.example/gamex/api/getRedeemRequest?UserID=" + UserID, RedeemRequestsActivity.this, param, header, new ServerCallback() {
            @Override
            public void onSuccess(String result, String Error) {
                if(Error.isEmpty()){
                    Log.e("RequestsResp",result);
                    try {
                        JSONObject jsonRootObject = new JSONObject(String.valueOf(result));
                        Integer status = jsonRootObject.getInt("status");
                        if (status == 200) {
                            // Each path that handles the reply hides the spinner, including the
                            // error branches below.
                            avi.setVisibility(View.GONE);
                            JSONArray jsonArray = jsonRootObject.getJSONArray("requests");
                            // Every field is read with getString, so numeric values arrive in
                            // their string form. A missing key in any entry throws, and then the
                            // adapter is never set and the catch shows the error toast, so one bad
                            // entry hides the whole list.
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                String CreatedAt = object.getString("CreatedAt");
                                String GameTitle = object.getString("GameTitle");
                                String IsRequestDone = object.getString("IsRequestDone");
                                String PlayerID = object.getString("PlayerID");
                                String RedeemRequestID = object.getString("RedeemRequestID");
                                String TotalDiamonds = object.getString("TotalDiamonds");
                                String TotalPoints = object.getString("TotalPoints");
                                String UpdatedAt = object.getString("UpdatedAt");
                                // Inside this loop, this UserID is the entry's own field and
                                // shadows the requesting user's ID declared above.
                                String UserID = object.getString("UserID");
                                String UserName = object.getString("UserName");
                                // The arguments follow the constructor's order exactly; swapping
                                // two String values would still compile but would put data in the
                                // wrong field.
                                redeemRequestsData.add(new RedeemRequestsData(CreatedAt, GameTitle,
                                        IsRequestDone, PlayerID, RedeemRequestID, TotalDiamonds, TotalPoints
                                        , UpdatedAt, UserID, UserName));
                            }
                            LinearLayoutManager verticalLayoutManager
                                    = new LinearLayoutManager(RedeemRequestsActivity.this, LinearLayoutManager.VERTICAL, false);
                            requestsRecycler.setLayoutManager(verticalLayoutManager);
                            // The adapter is created only after the whole array has parsed; item
                            // clicks are wired but do nothing.
                            RedeemRequestsAdapter redeemRequestsAdapter = new RedeemRequestsAdapter(RedeemRequestsActivity.this, redeemRequestsData, new RedeemRequestsAdapter.CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {

                                }
                            });
                            requestsRecycler.setAdapter(redeemRequestsAdapter);
                        }else {
                            avi.setVisibility(View.GONE);
                            String message = jsonRootObject.getString("message");
                            Toast.makeText(RedeemRequestsActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e){
                        avi.setVisibility(View.GONE);
                        e.printStackTrace();
                        Toast.makeText(RedeemRequestsActivity.this, "Error in getRedeemRequest API", Toast.LENGTH_LONG).show();
                    }
                }else {
                    avi.setVisibility(View.GONE);
                    Toast.makeText(RedeemRequestsActivity.this, Error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
