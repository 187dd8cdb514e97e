/*
 * Shows the user's trophy balance with two switchable lists: fixed reward entries that trophies
 * can be redeemed for, and fixed ways of earning trophies. The balance arrives as the Points
 * string extra, is displayed, and is compared as a double with an entry's cost whenever that entry
 * is tapped. An entry costing no more than the balance opens RedeemActivity with its cost, reward
 * amount and game name. The earn and redeem buttons toggle which RecyclerView is visible and swap
 * their own drawables and text colors so the selected tab stands out. All list contents are built
 * locally in initializeViews, with no network call.
 */
package com.torvenia.trophy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Adapters.EarnRecyclerAdapter;
import com.torvenia.trophy.Adapters.MyTrophiesRecyclerAdapter;
import com.torvenia.trophy.Models.EarnData;
import com.torvenia.trophy.Models.TrophiesListData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class MyTrophiesActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView myTrophiesRecycler, earRecycler;

    /**
     * Filled once in initializeViews; a position in this list is the same position the adapter
     * passes to the click callback.
     */
    ArrayList<TrophiesListData> data = new ArrayList<TrophiesListData>();
    ArrayList<EarnData> earnData = new ArrayList<EarnData>();

    Button earn, redeem;

    TextView points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trophies);

        initializeViews();
    }

    private void initializeViews() {
        myTrophiesRecycler = findViewById(R.id.myTrophiesRecycler);
        earRecycler = findViewById(R.id.earnRecycler);

        points = findViewById(R.id.points);

        earn = findViewById(R.id.earn);
        redeem = findViewById(R.id.redeem);

        // Showing earRecycler hides the rewards list; the selected button gets redeem_select with
        // black text and the other gets redeem_unselect with white text, and the redeem listener
        // below mirrors this.
        earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTrophiesRecycler.setVisibility(View.GONE);
                earRecycler.setVisibility(View.VISIBLE);

                earn.setBackground(getResources().getDrawable(R.drawable.redeem_select));
                earn.setTextColor(getResources().getColor(R.color.black));

                redeem.setBackground(getResources().getDrawable(R.drawable.redeem_unselect));
                redeem.setTextColor(getResources().getColor(R.color.white));
            }
        });

        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTrophiesRecycler.setVisibility(View.VISIBLE);
                earRecycler.setVisibility(View.GONE);

                redeem.setBackground(getResources().getDrawable(R.drawable.redeem_select));
                redeem.setTextColor(getResources().getColor(R.color.black));

                earn.setBackground(getResources().getDrawable(R.drawable.redeem_unselect));
                earn.setTextColor(getResources().getColor(R.color.white));
            }
        });

        // The same extra is read again on every tap, so it must hold a numeric string for the
        // comparison below to parse.
        points.setText(getIntent().getStringExtra("Points"));

        // Costs and reward amounts are kept as strings and are parsed only when an entry is
        // tapped.
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.freefire), "850", "100", "Game", "Freefire", "Get 100 Diamonds"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.freefire), "3600","530", "Game", "Freefire", "Get 530 Diamonds" ));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.freefire), "7000", "1180","Game", "Freefire", "Get 1080 Diamonds + 100 Bonus"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.playstore), "700", "50", "GooglePlay", "GooglePlay", "Google Play Gift Card 50 INR"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.playstore), "1200", "100", "GooglePlay", "GooglePlay", "Google Play Gift Card 100 INR"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.playstore), "5000", "500", "GooglePlay", "GooglePlay", "Google Play Gift Card 500 INR"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.amazon), "5350", "500", "Amazon", "Amazon", "Amazon Gift Card 500 INR"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.amazon), "10100", "1000", "Amazon", "Amazon", "Amazon Gift Card 1000 INR"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.amazon), "50000", "5000", "Amazon", "Amazon", "Amazon Gift Card 5000 INR"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.flipkart), "1100", "100", "Flipkart", "Flipkart", "Flipkart Gift Card 100 INR"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.flipkart), "2550", "250", "Flipkart", "Flipkart", "Flipkart Gift Card 250 INR"));
        data.add(new TrophiesListData(getResources().getDrawable(R.drawable.flipkart), "9700", "1000", "Flipkart", "Flipkart", "Flipkart Gift Card 1000 INR"));

        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        myTrophiesRecycler.setLayoutManager(manager);

        MyTrophiesRecyclerAdapter adapter = new MyTrophiesRecyclerAdapter(this, data, new MyTrophiesRecyclerAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // A tap is refused only when the cost is greater than the balance: with a balance
                // of 850 the first entry, costing 850, opens RedeemActivity, while the 3600 entry
                // shows the toast. Both values go through Double.parseDouble, so a non-numeric
                // cost or balance throws NumberFormatException.
                if(Double.parseDouble(data.get(position).getPoints()) > Double.parseDouble(getIntent().getStringExtra("Points"))){
                    Toast.makeText(MyTrophiesActivity.this, "You dont have enough Trophies", Toast.LENGTH_SHORT).show();
                }else {

                    Intent back = new Intent(MyTrophiesActivity.this, RedeemActivity.class);
                    // RedeemActivity receives the entry's own cost under Points, not the user's
                    // balance.
                    back.putExtra("Points", data.get(position).getPoints());
                    back.putExtra("Diamonds", data.get(position).getDiamonds());
                    back.putExtra("GameName", data.get(position).getGameName());
                    startActivity(back);
                }
            }
        });

        myTrophiesRecycler.setAdapter(adapter);

        // Each entry pairs a title and a reward caption with a background drawable and a text
        // drawable; tapping one does nothing.
        earnData.add(new EarnData("Daily Upload Gaming Clips", "Earn Upto 150 Trophies", getResources().getDrawable(R.drawable.banner_one_back), getResources().getDrawable(R.drawable.banner_one_text)));
        earnData.add(new EarnData("Daily Comment & Like Gaming Clips", "Earn Upto 150 Trophies", getResources().getDrawable(R.drawable.banner_two_back), getResources().getDrawable(R.drawable.banner_two_text)));
        earnData.add(new EarnData("Get 100 Views on your Clips", "Earn Upto 700 Trophies", getResources().getDrawable(R.drawable.banner_three_back), getResources().getDrawable(R.drawable.banner_three_text)));
        earnData.add(new EarnData("Daily Follow 5 new Accounts", "Earn Upto 50 Trophies", getResources().getDrawable(R.drawable.banner_four_back), getResources().getDrawable(R.drawable.banner_four_text)));

        LinearLayoutManager manag = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        earRecycler.setLayoutManager(manag);

        EarnRecyclerAdapter adapte = new EarnRecyclerAdapter(this, earnData, new EarnRecyclerAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

            }
        });

        earRecycler.setAdapter(adapte);
    }

    /**
     * Required by View.OnClickListener; the buttons in this activity are given their own anonymous
     * listeners instead.
     */
    @Override
    public void onClick(View view) {

    }
}
