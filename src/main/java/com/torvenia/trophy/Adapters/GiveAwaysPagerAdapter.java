/*
 * Pages through giveaway winner images in a ViewPager, with one inflated page per WinnersData
 * entry. Each page's view is itself the key that instantiateItem returns. That is why
 * isViewFromObject compares by identity and destroyItem removes that same view from the container.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Models.WinnersData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class GiveAwaysPagerAdapter extends PagerAdapter{

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<String> data;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    public static final String MyPREFERENCES = "MyPrefs" ;
    ArrayList<WinnersData> winnersData=new ArrayList<>();


    public GiveAwaysPagerAdapter(Context context, ArrayList<WinnersData> winnersData) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.winnersData = winnersData;
    }

    @Override
    public int getCount() {
        // The page count follows the list passed to the constructor, which replaces the empty
        // default list.
        return winnersData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        View view = layoutInflater.inflate(R.layout.giveaways_pager_item, container, false);
        RoundedImageView image = (RoundedImageView) view.findViewById(R.id.img);

        // The image name is appended to the fixed media base address before Picasso loads it into
        // the page's rounded image.
        Picasso.get().load( "https://app-backend.example/media/"+winnersData.get(position).getImage()).into(image);

        // The adapter must add the page to the container itself, since the pager only tracks the
        // returned object.
        container.addView(view);

        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
