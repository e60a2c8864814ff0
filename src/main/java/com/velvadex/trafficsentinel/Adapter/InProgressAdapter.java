/*
 * Shows complaint entries with their rcNumber, a fixed status message from string resources, a
 * temporary number built from the timeStamp value, and the date and time of createdAt. Tapping a
 * row opens InProgressDetailActivity with that entry's id as a string and tabStatus 0.
 */
package com.velvadex.trafficsentinel.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Activity.InProgressDetailActivity;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class InProgressAdapter extends RecyclerView.Adapter<InProgressAdapter.MyViewHolder> {
private static final String TAG="InProgressAdapter";
    boolean status;
    Context context;
    public ArrayList<HashMap<String, String>> list;

    public InProgressAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder: view type:"+viewType );
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder: position "+position );
        final HashMap<String, String> map = list.get(position);
        // A non-null map needs rcNumber, timeStamp and createdAt, or toString throws
        // NullPointerException. A null map leaves the recycled row's text unchanged.
        if (map != null) {
            holder.rcNumber.setText(map.get("rcNumber").toString());
            holder.statustxt.setText(context.getString(R.string.please_upload_this_complaint));
            String timeStamp = map.get("timeStamp").toString();
            String timestamp = map.get("createdAt").toString();
            Log.e(TAG,"onBindViewHolder: createdAT: "+timestamp);
            Log.e(TAG,"onBindViewHolder: timestamp: "+timeStamp);
            // createdAt is read with a pattern without seconds, unlike timeStamp. The time uses
            // h:mm a, which shows the hour without a leading zero.
            String date = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm", "dd/MM/yyyy",timestamp);

            String time = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm", "h:mm a",timestamp);
       // The output pattern yyyyMMddHHmmss has no separators, so the #TEMP_ label is a compact
       // form built from timeStamp rather than from id.
       String finaltimeStamp= Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss",timeStamp);
            Log.d(TAG, "onBindViewHolder: finalTimeStamp:"+finaltimeStamp);
            holder.complaintNumber.setText("#TEMP_" +finaltimeStamp);

            holder.date.setText(date);
            holder.time.setText(time);


        }


        // The listener is set even when the map is null, so the click handler checks the list
        // entry again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> obj = list.get(position);
                if (obj != null) {
                    // Fails early if the stored id is not numeric
                    int id = Integer.parseInt(obj.get("id"));
                    Intent intent = new Intent(context, InProgressDetailActivity.class);
                    // The id goes in as the original String extra, not the parsed int, alongside
                    // tabStatus 0.
                    intent.putExtra("id", obj.get("id"));
                    intent.putExtra("tabStatus", 0);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the five text views once in the constructor, so binding only has to set text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, time, statustxt,rcNumber,complaintNumber;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            time = (TextView) view.findViewById(R.id.time);
            statustxt = (TextView) view.findViewById(R.id.status_txt);
            rcNumber = (TextView) view.findViewById(R.id.rcNumber);
            complaintNumber = (TextView) view.findViewById(R.id.complaint_number);
        }
    }
}
