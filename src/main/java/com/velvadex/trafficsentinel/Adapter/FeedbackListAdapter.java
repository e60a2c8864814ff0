/*
 * Shows feedback entries as RecyclerView rows and asks for more data when a downward scroll nears
 * the end. The constructor's scroll listener calls the registered OnLoadMoreListener and sets the
 * loading flag. That flag blocks further requests until the owner calls setLoaded. Rows come
 * straight from responseList, whose reference the caller keeps. Each row shows the title, the
 * message, a reply state and the created_at time, and a tap opens FeedbackDetailActivity with that
 * entry's values passed as extras.
 */
package com.velvadex.trafficsentinel.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Activity.FeedbackDetailActivity;
import com.velvadex.trafficsentinel.Activity.FeedbackListActivity;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    String TAG = "DoneListAdapter";
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    public ArrayList<HashMap<String, String>> responseList;

    public FeedbackListAdapter(Context context, ArrayList<HashMap<String, String>> responseList, RecyclerView recyclerView) {

        this.responseList = responseList;
        this.context = context;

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
                            // With 5 items and the last visible row at position 3, 5 <= 3 + 2
                            // holds and a load fires; at position 2, 5 <= 4 fails.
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
                                // Upward scrolls and events with a dy of 0 hide
                                // FeedbackListActivity's static progress bar, which must not be
                                // null by then.
                                FeedbackListActivity.progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_item_feedback, parent, false);

        return new TextViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof TextViewHolder) {
            Log.e(TAG, "onBindViewHolder: position " + position);
            final HashMap<String, String> map = responseList.get(position);
            // A non-null map needs title, feedback, created_at and id, or toString or parseInt
            // throws. Only reply may be absent.
            if (map != null) {
                ((TextViewHolder) holder).title.setText(map.get("title").toString());
                ((TextViewHolder) holder).description.setText(map.get("feedback").toString());
                // A missing reply or the literal text null counts as pending. Any other value,
                // even an empty string, counts as replied, and each state has its own card color.
                if(map.get("reply")==null || map.get("reply").equals("null")){
                    ((TextViewHolder) holder).statustxt.setText("Pending...");
                    ((TextViewHolder) holder).cardview_feedback_team.setCardBackgroundColor(Color.parseColor("#D9534F"));
                }else{
                    ((TextViewHolder) holder).statustxt.setText("Replied");
                    ((TextViewHolder) holder).cardview_feedback_team.setCardBackgroundColor(Color.parseColor("#5CB85C"));
                }
                String timestamp = map.get("created_at").toString();
                Log.e(TAG, "onBindViewHolder: timestamp: " + timestamp);
                // The stored pattern with seconds goes first and a display pattern second:
                // dd/MM/yyyy for the date, and hh:mm a, a 12-hour time with an AM/PM marker, for
                // the time.
                String date = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", timestamp);
                String time = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "hh:mm a", timestamp);
                Log.e(TAG, "onBindViewHolder: Time: " + time);

                ((TextViewHolder) holder).date.setText(date);
                ((TextViewHolder) holder).time.setText(time);
                // The click handler reads the position back from this tag, so it uses the position
                // from the row's latest bind.
                holder.itemView.setTag(position);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int tag = (int) view.getTag();
                        HashMap<String, String> obj = responseList.get(tag);
                        if (obj != null) {
                            // parseInt throws NumberFormatException for a null or non-numeric id
                            // before the activity is started.
                            int doneId = Integer.parseInt(obj.get("id"));
                            Intent intent = new Intent(context, FeedbackDetailActivity.class);
                            intent.putExtra("id", doneId);

                            // The detail screen gets the entry's values as extras. updatedAt is
                            // read from the map key update_at, and absent keys pass through as
                            // null.
                            intent.putExtra("title", obj.get("title"));
                            intent.putExtra("feedback", obj.get("feedback"));
                            intent.putExtra("createdAt", obj.get("created_at"));
                            intent.putExtra("reply", obj.get("reply"));
                            intent.putExtra("updatedAt", obj.get("update_at"));
                            context.startActivity(intent);
                        }
                    }
                });


            }

        }
    }

    /**
     * The owner calls this after a load finishes; until then the scroll listener fires no further
     * onLoadMore.
     */
    public void setLoaded() {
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
        TextView date = (TextView) itemView.findViewById(R.id.date);
        TextView time = (TextView) itemView.findViewById(R.id.time);
        TextView statustxt = (TextView) itemView.findViewById(R.id.status_txt);
        TextView title = (TextView) itemView.findViewById(R.id.feedback_title);
        TextView description = (TextView) itemView.findViewById(R.id.feedback_message);
        CardView cardview_feedback_team = (CardView) itemView.findViewById(R.id.cardview_feedback_team);


        public TextViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
