/*
 * Submits a request to redeem the points passed in the intent. onCreate shows the "Points" extra,
 * sets the input hint from the "GameName" extra, and the button calls sendRedeemRequest only when
 * the ID field has text. That method posts the user ID, the entered ID, the points, the diamonds
 * and the game title, and shows a spinner with the button disabled while it waits. A 200 reply
 * returns to MainActivity and closes the activities below this one; every other outcome hides the
 * spinner, re-enables the button and shows a message.
 */
package com.torvenia.trophy.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends AppCompatActivity {
    TextView points;
    EditText playerID;
    Button redeemNowBtn;
    /**
     * Same preferences file name as the other activities; it is the source of "UserID" and
     * "HeaderToken".
     */
    public static final String MyPREFERENCES = "getSharedPreferences" ;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    AVLoadingIndicatorView avi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        points = findViewById(R.id.pointsText);
        playerID = findViewById(R.id.playerID);
        redeemNowBtn = findViewById(R.id.redeemNowBtn);
        avi = findViewById(R.id.progress);
        points.setText(getIntent().getStringExtra("Points"));
        // Objects.equals accepts a missing "GameName" in the first two checks; any game name other
        // than the three listed keeps the layout's own hint.
        if(Objects.equals(getIntent().getStringExtra("GameName"), "GooglePlay")){
            playerID.setHint("Email");
        } else if (Objects.equals(getIntent().getStringExtra("GameName"), "Amazon")){
            playerID.setHint("Amazon ID");
        }else if(getIntent().getStringExtra("GameName").equals("Flipkart")){
            playerID.setHint("Flipkart ID");
        }
        redeemNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; text made only of spaces passes and is sent as
                // typed.
                if(playerID.getText().toString().isEmpty()){
                    Toast.makeText(RedeemActivity.this, "Fill empty fields", Toast.LENGTH_SHORT).show();
                }else {
                    sendRedeemRequest();
                }
            }
        });
    }

    private void sendRedeemRequest(){
        String UserID = sharedpreferences.getString("UserID","");
        // The spinner is shown and the button disabled until the reply arrives, which keeps a
        // second tap from sending a duplicate request.
        avi.setVisibility(View.VISIBLE);
        redeemNowBtn.setEnabled(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("PlayerID",playerID.getText().toString());
        params.put("TotalPoints",getIntent().getStringExtra("Points"));
        // Every new request is sent with IsRequestDone set to "0"; the requests list later reads
        // this field back from the server.
        params.put("IsRequestDone","0");
        params.put("TotalDiamonds",getIntent().getStringExtra("Diamonds"));
        params.put("GameTitle", getIntent().getStringExtra("GameName"));
        Log.e("RedeemReqParams",params.toString());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));
        ApiModelClass.GetApiResponse(Request.Method.POST,"https://backend.example/gamex/api/saveRedeemRequest", RedeemActivity.this, params, headers, new ServerCallback() {
            @Override
            public void onSuccess(String result, String Error) {
                if (Error.isEmpty()) {
                    Log.e("RedeemReqResp", result);
                    try {
                        JSONObject jsonRootObject = new JSONObject(String.valueOf(result));
                        Integer status = jsonRootObject.getInt("status");
                        if (status == 200){
                            avi.setVisibility(View.GONE);
                            Toast.makeText(RedeemActivity.this, "Successfully Done", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(RedeemActivity.this,MainActivity.class));
                            // finishAffinity closes this activity and the ones below it in the
                            // task that share its affinity, so pressing back from the new
                            // MainActivity does not return to the redeem form.
                            finishAffinity();
                        } else {
                            // Every failure path restores the spinner and the button so the user
                            // can retry: a non-200 reply shows its "message", a parse failure
                            // shows a fixed text and a transport error shows the Error string
                            // itself.
                            avi.setVisibility(View.GONE);
                            redeemNowBtn.setEnabled(true);
                            String message = jsonRootObject.getString("message");
                            Toast.makeText(RedeemActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        avi.setVisibility(View.GONE);
                        redeemNowBtn.setEnabled(true);
                        e.printStackTrace();
                        Toast.makeText(RedeemActivity.this, "Error in saveRedeemRequest API", Toast.LENGTH_LONG).show();
                    }
                }else{
                    avi.setVisibility(View.GONE);
                    redeemNowBtn.setEnabled(true);
                    Toast.makeText(RedeemActivity.this, Error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
