/*
 * Shows completed complaints as RecyclerView rows and asks for more data as the user scrolls down.
 * The constructor attaches a scroll listener. When the list nears its end, the listener calls the
 * registered OnLoadMoreListener and sets the shared loading flag. The owner adds rows to
 * responseList, which this adapter reads directly, and must call setLoaded before another request
 * can fire. Each row shows the map's rcNumber, action, id and createdAt values, colors the status
 * by action, and opens DoneDetailActivity with the row's id when tapped.
 */
package com.velvadex.trafficsentinel.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Activity.DoneDetailActivity;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.Fragment.DoneFragment;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class DoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private String offenceList;
    private String [] offenceArray;
    private Database database;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    String TAG="DoneListAdapter";
    /**
     * The constructor keeps the caller's list reference as given, so the rows and the click
     * lookups both reflect whatever the caller later adds to it.
     */
    public ArrayList<HashMap<String, String>> responseList;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 2;

    public DoneListAdapter(Context context, ArrayList<HashMap<String, String>> responseList, RecyclerView recyclerView) {

        this.responseList = responseList;
        this.context = context;
        database = new Database(context);

        // Loading on scroll is set up only if the RecyclerView already has a LinearLayoutManager;
        // otherwise onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Only downward scrolls check for the end. With 10 items and the last
                            // visible row at position 8, 10 <= 8 + 2 holds and a load fires; at
                            // position 7, 10 <= 9 fails.
                            if (dy > 0) {
                                totalItemCount = linearLayoutManager.getItemCount();
                                lastVisibleItem = linearLayoutManager
                                        .findLastVisibleItemPosition();
                                if (!loading
                                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }
                                    // This is set even when no listener is registered, so later
                                    // scrolls stay blocked until setLoaded is called.
                                    loading = true;
                                }
                            } else {
                                // Upward scrolls and events with a dy of 0 hide DoneFragment's
                                // static progress bar, which must not be null by then.
                                DoneFragment.progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_row, parent, false);

        // Only TextViewHolder is created, whatever the view type, so the instanceof check in
        // onBindViewHolder always passes.
        return new TextViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof TextViewHolder) {
            Log.e(TAG, "onBindViewHolder: position "+position );
           final HashMap<String, String> map = responseList.get(position);
            // A non-null map needs rcNumber, action, id and createdAt, or toString throws
            // NullPointerException. A null map leaves the recycled row showing its old content.
            if (map != null) {
                ((TextViewHolder) holder).rcNumber.setText(map.get("rcNumber").toString());
                ((TextViewHolder) holder).statustxt.setText(map.get("action").toString());
                // Action is compared ignoring case: Approved gets dark green, Rejected gets dark
                // red, and any other value gets black.
                if (map.get("action").toString().equalsIgnoreCase("Approved")) {
                    ((TextViewHolder) holder).statustxt.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                } else if (map.get("action").toString().equalsIgnoreCase("Rejected")) {
                    ((TextViewHolder) holder).statustxt.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                } else {
                    ((TextViewHolder) holder).statustxt.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                }
                ((TextViewHolder) holder).complaintNumber.setText("#" + map.get("id").toString());
                String timestamp = map.get("createdAt").toString();
                Log.e(TAG,"onBindViewHolder: timestamp: "+timestamp);
                // The stored pattern with seconds goes first and a display pattern second:
                // dd/MM/yyyy for the date, and hh:mm a, a 12-hour time with an AM/PM marker, for
                // the time.
                String date = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy",timestamp);
                String time = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "hh:mm a",timestamp) ;
                Log.e(TAG, "onBindViewHolder: Time: " + time);

                ((TextViewHolder) holder).date.setText(date);
                ((TextViewHolder) holder).time.setText(time);

               holder.itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       HashMap<String, String> obj = responseList.get(position);
                       if (obj != null) {
                           // parseInt throws NumberFormatException for a null or non-numeric id
                           // before the activity is started. The id is sent as an int extra
                           // together with tabStatus 1.
                           int doneId = Integer.parseInt(obj.get("id"));
                           Intent intent = new Intent(context, DoneDetailActivity.class);
                           intent.putExtra("id", doneId);
                           intent.putExtra("tabStatus", 1);
                           context.startActivity(intent);
                       }
                   }
               });



            }

        }
    }

    public void setLoaded() {
        // The owner calls this after a load finishes; until then the scroll listener fires no
        // further onLoadMore.
        loading = false;
    }

    @Override
    public int getItemCount() {
       return responseList.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * each view is looked up.
         */
        TextView date = (TextView)  itemView.findViewById(R.id.date);
        TextView time = (TextView)  itemView.findViewById(R.id.time);
        TextView statustxt = (TextView)  itemView.findViewById(R.id.status_txt);
        TextView rcNumber = (TextView)  itemView.findViewById(R.id.rcNumber);
        TextView complaintNumber = (TextView)  itemView.findViewById(R.id.complaint_number);

        public TextViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
