/*
 * Shows a grid of game categories the user can pick, with a checkmark on chosen ones and a short
 * view total under each. Tapping an image flips the item's IsUserCategory flag between 1 and 0. It
 * also moves the shared counter GamesSelectionActivity.categoriesCount, which caps picks at 5. The
 * item list is a static field, so the latest constructed adapter replaces it for every reader of
 * GamesSelectionAdapter.data.
 */
package com.torvenia.trophy.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Activities.GamesSelectionActivity;
import com.torvenia.trophy.Models.UserCategoriesData;
import com.torvenia.trophy.R;

import java.util.ArrayList;

public class GamesSelectionAdapter extends RecyclerView.Adapter<GamesSelectionAdapter.MyViewHolder> {
    GamesSelectionAdapter.CustomItemClickListener listener;

    /**
     * Static, and each constructor call overwrites it, so all instances share one list and other
     * classes can read the current selection flags through it.
     */
    public static ArrayList<UserCategoriesData> data;

    private Context context;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    public static final String MyPREFERENCES = "getSharedPreferences" ;



    public GamesSelectionAdapter(Context context,ArrayList<UserCategoriesData> data, GamesSelectionAdapter.CustomItemClickListener listener) {
        GamesSelectionAdapter.data = data;
        this.context = context;
        this.listener = listener;
    }
    public interface CustomItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public GamesSelectionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.game_selection_item,parent,false);
        final GamesSelectionAdapter.MyViewHolder viewHolder = new GamesSelectionAdapter.MyViewHolder(view);

        view.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires for taps on the cell outside the image, because the image gets its own
                // listener in onBindViewHolder.
                listener.onItemClick(v,viewHolder.getPosition());

            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        Picasso.get().load( "https://app-backend.example/media/"+data.get(position).getImage()).into(holder.img);
        // Visibility is set in both branches because holders are reused. Without the else, a
        // recycled cell could keep a stale checkmark.
        if(data.get(position).getIsUserCategory()==1)
            holder.check.setVisibility(View.VISIBLE);
        else
            holder.check.setVisibility(View.GONE);
        // A new listener is set on every bind and closes over that bind's position. Example: with
        // categoriesCount at 5, tapping an unchosen game only shows the toast; tapping a chosen
        // one clears its flag and drops the count to 4, after which another pick is allowed.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data.get(position).getIsUserCategory()==1) {
                    data.get(position).setIsUserCategory(0);
                    holder.check.setVisibility(View.GONE);
                    GamesSelectionActivity.categoriesCount--;
                }else {
                    if(GamesSelectionActivity.categoriesCount>=5) {
                        Toast.makeText(context, "Maximum 5 Categories", Toast.LENGTH_SHORT).show();
                        }
                    else {
                        data.get(position).setIsUserCategory(1);
                        holder.check.setVisibility(View.VISIBLE);
                        GamesSelectionActivity.categoriesCount++;
                    }
                }
            }
        });
        String count="";
        // The total must parse as an int. Example: 2500000 gives "2m", 1500 gives "1k" and 45000 gives "45k".
        // Math.abs lets negative totals take the same branches.
        if(Math.abs(Integer.parseInt(data.get(position).getTotalViewCount())/1000000)>=1)
            count= Integer.parseInt(data.get(position).getTotalViewCount())/1000000 +"m";
        else if(Math.abs(Integer.parseInt(data.get(position).getTotalViewCount())/1000)>=1)
            count= Integer.parseInt(data.get(position).getTotalViewCount())/1000 +"k";
        else
            count= String.valueOf(Integer.parseInt(data.get(position).getTotalViewCount()));

        // Integer division truncates, so 999999 shows as "999k Views" and 1999 as "1k Views".
        holder.views.setText(count+" Views");
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView views;
        ImageView check;

        MyViewHolder(View itemView) {
            super(itemView);
            views= itemView.findViewById(R.id.views);
            check= itemView.findViewById(R.id.check);
            img= itemView.findViewById(R.id.image);

        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

}
