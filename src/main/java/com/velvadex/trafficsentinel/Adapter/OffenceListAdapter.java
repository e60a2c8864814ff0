/*
 * Shows offences as a list of cards, each with a name and an optional image taken from one map per
 * row, and lets the user toggle a selection on each card by tapping it. The selection lives in the
 * boolean array passed in, indexed by row position. The adapter stores that same array object, so
 * the caller can read which offences were picked. Binding paints each card from the array, and a
 * tap flips the row's entry and repaints the card at once.
 */
package com.velvadex.trafficsentinel.Adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Activity.SendComplaintActivity;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OffenceListAdapter extends RecyclerView.Adapter<OffenceListAdapter.MyViewHolder> {

    private static final String TAG = "OffenceListAdapter";
    Context context;
    /**
     * Each map is one row. Binding reads "offenceName", which must be present, and "imagePath",
     * which may be absent.
     */
    public ArrayList<HashMap<String, String>> list;
    Database database;

    /**
     * Selected flag for each row, indexed like list. It must be at least as long as list, and
     * toggles write straight into the caller's array.
     */
    boolean[] statusArray;

    public OffenceListAdapter(Context context, ArrayList<HashMap<String, String>> list, boolean[] statusArray) {
        this.context = context;
        this.list = list;

        this.statusArray = statusArray;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder: view type:" + viewType);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offence_list_item, parent, false);
        return new MyViewHolder(v);

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder: position " + position);
        HashMap<String, String> map = list.get(position);
        // A null or empty map leaves the holder's views untouched.
        if (map != null && map.size() > 0) {
            holder.offenceText.setText(map.get("offenceName").toString());
            // Rows without an image path keep whatever the image view already shows.
            if (map.get("imagePath") != null)
                holder.offenceImage.setImageURI(Uri.parse(map.get("imagePath").toString()));

            // Selected rows use the primary colour with white text, and others use the offence
            // background with black text. The tap handler below applies the same pair.
            if (statusArray[position]) {

                holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.offenceText.setTextColor(ContextCompat.getColor(context,R.color.white));
            } else {
                holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.offenceBackgroundColor));
                holder.offenceText.setTextColor(ContextCompat.getColor(context,R.color.black));

            }

        }
        // A tap sets userInteractionStatus on the hosting activity, which must be a
        // SendComplaintActivity. It then flips this row's flag and repaints the card to match
        // without waiting for a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((SendComplaintActivity) context).userInteractionStatus = true;
                if (!statusArray[position]) {
                    holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.offenceText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    statusArray[position] = true;
                } else {
                    holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.offenceBackgroundColor));
                    holder.offenceText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    statusArray[position] = false;
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the card, image and label found in offence_list_item so that binding does not search
     * the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView offenceText;
        ImageView offenceImage;
        CardView backGroundView;

        public MyViewHolder(View v) {
            super(v);
            backGroundView = (CardView) v.findViewById(R.id.cardview);
            offenceImage = (ImageView) v.findViewById(R.id.offence_image);
            offenceText = (TextView) v.findViewById(R.id.offence_text);

        }
    }
}
