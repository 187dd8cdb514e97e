/*
 * Lists pending redeem requests, each as a sentence saying who redeemed what for how many
 * trophies, with an approve button on each row. The constructor loads the preferences that supply
 * the user ID and header token. Approving a row sends that request's ID, with IsRequestDone set to
 * "1", to the server's updateRedeemRequest endpoint through ApiModelClass. On status 200 the
 * request is dropped from the shared list and the rows are refreshed. Other parsed replies show a
 * toast and make the button clickable again.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.Models.RedeemRequestsData;
import com.torvenia.trophy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemRequestsAdapter extends RecyclerView.Adapter<RedeemRequestsAdapter.MyViewHolder> {
    /**
     * The profile grid adapter uses the same file name, so both read the same stored UserID and
     * HeaderToken.
     */
    public static final String MyPREFERENCES = "getSharedPreferences";
    CustomItemClickListener listener;
    ArrayList<RedeemRequestsData> data;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    private Context context;

    public RedeemRequestsAdapter(Context context, ArrayList<RedeemRequestsData> data, CustomItemClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
        // Loaded once at construction; the approve handlers read UserID and HeaderToken from it at
        // tap time.
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.redeem_requests_item, viewGroup, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, viewHolder.getPosition());
            }
        });

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int i) {

        // The four known titles get fixed wording: three become gift cards in INR and Freefire
        // becomes diamonds. Matching is exact and case-sensitive, so "amazon" falls to the last
        // branch. For example, title "Amazon", user "U", 100 diamonds, 500 points and player ID
        // "P1" give "U has redeemed 100 INR Amazon Gift Card for 500 Trophies using ID P1".
        if (data.get(i).getGameTitle().equals("GooglePlay")) {
            holder.statement.setText(data.get(i).getUserName() + " has redeemed " + data.get(i).getTotalDiamonds() + " INR GooglePlay Gift Card for " + data.get(i).getTotalPoints() + " Trophies using ID " + data.get(i).getPlayerID());
        } else if (data.get(i).getGameTitle().equals("Flipkart")) {
            holder.statement.setText(data.get(i).getUserName() + " has redeemed " + data.get(i).getTotalDiamonds() + " INR FlipKart Gift Card for " + data.get(i).getTotalPoints() + " Trophies using ID " + data.get(i).getPlayerID());
        } else if (data.get(i).getGameTitle().equals("Amazon")) {
            holder.statement.setText(data.get(i).getUserName() + " has redeemed " + data.get(i).getTotalDiamonds() + " INR Amazon Gift Card for " + data.get(i).getTotalPoints() + " Trophies using ID " + data.get(i).getPlayerID());
        } else if (data.get(i).getGameTitle().equals("Freefire")) {
            holder.statement.setText(data.get(i).getUserName() + " has redeemed " + data.get(i).getTotalDiamonds() + " Freefire Diamonds for " + data.get(i).getTotalPoints() + " Trophies using ID " + data.get(i).getPlayerID());
        } else {
            // Any other title is inserted as it stands. For title "X", user "U", 60 diamonds, 300
            // points and player ID "P1", this gives "U has redeemed 60 X Diamonds for 300 Trophies
            // using ID P1".
            holder.statement.setText(data.get(i).getUserName() + " has redeemed " + data.get(i).getTotalDiamonds() + " " + data.get(i).getGameTitle() + " Diamonds for " + data.get(i).getTotalPoints() + " Trophies using ID " + data.get(i).getPlayerID());

        }


        holder.approveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps while the request is in flight. The button becomes clickable
                // again when the server answers; a failed network call leaves it unclickable for
                // this holder.
                holder.approveBtn.setClickable(false);
                // Captured now, so the reply handler works on this request and not on whatever
                // sits at index i when the reply arrives.
                final RedeemRequestsData request = data.get(i);
                String UserID = sharedpreferences.getString("UserID", "");
                Map<String, String> mapp = new HashMap<>();
                mapp.put("UserID", UserID);
                mapp.put("RedeemRequestID", request.getRedeemRequestID());
                mapp.put("IsRequestDone", "1");

                Log.e("RedeemReqParams", mapp.toString());
                HashMap<String, String> headers = new HashMap<String, String>();
                // A missing stored token is sent as an empty string.
                headers.put("VerifyToken", sharedpreferences.getString("HeaderToken", ""));


                Log.e("LikeHeader", headers.keySet().toString());

                ApiModelClass.GetApiResponse(com.android.volley.Request.Method.POST, "https://backend.example/gamex/api/updateRedeemRequest", context, mapp, headers, new ServerCallback() {
                    @Override
                    public void onSuccess(String result, String message) {
                        // A non-empty message skips all handling, including making the button
                        // clickable again.
                        if (message.isEmpty()) {
                            Log.e("RedeemReqResp", result);

                            try {
                                JSONObject json = new JSONObject(String.valueOf(result));
                                if (json.getInt("status") == 200) {
                                    holder.approveBtn.setClickable(true);

                                    // Removes the approved request wherever earlier removals moved it.
                                    int position = data.indexOf(request);
                                    // indexOf finds the request through its equals method, and the
                                    // same index drives both the removal and the notification.
                                    data.remove(position);
                                    notifyItemRemoved(position);
                                    // The full refresh after notifyItemRemoved rebinds every row,
                                    // so each approve handler captures its updated index i.
                                    notifyDataSetChanged();

                                } else {
                                    holder.approveBtn.setClickable(true);
                                    // A reply with any status other than 200 shows the server's
                                    // message and leaves the list as it is.
                                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                holder.approveBtn.setClickable(true);
                                Toast.makeText(context, "Error in updateRedeemRequest API", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });


            }
        });


    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }


    /**
     * Caches the row views once for each inflated layout, so binding and the approve handler reuse
     * them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView statement, points;
        Button approveBtn;

        MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            statement = itemView.findViewById(R.id.statement);
            points = itemView.findViewById(R.id.points);
            approveBtn = itemView.findViewById(R.id.approveBtn);
        }
    }
}
