/*
 * onCreate asks for page 1, and after that the adapter's load-more callback raises the page field
 * and asks for the next page. Util.requestPage fetches a page and hands its JSON array to
 * onPageLoaded. That method turns each object into a map from its own keys to string values and
 * appends it to feedbackList. The adapter holds that same list, so appending and then notifying is
 * all it takes to show the new rows. The static progressBar is reassigned on every onCreate, so it
 * points at the latest screen's bar.
 */
package com.velvadex.trafficsentinel.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.velvadex.trafficsentinel.Adapter.FeedbackListAdapter;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The user's feedback and the team's replies, from the backend, a page at a time as the list is
 * scrolled.
 */
public class FeedbackListActivity extends AppCompatActivity {
    // FeedbackListAdapter hides it.
    public static ProgressBar progressBar;
    Toolbar toolbar;
    RecyclerView recyclerView;
    FeedbackListAdapter adapter;
    /**
     * Passed by reference to the adapter; pages are only ever appended to it, never cleared.
     */
    ArrayList<HashMap<String, String>> feedbackList = new ArrayList<>();
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.feedback);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackListAdapter(this, feedbackList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new FeedbackListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The pre-increment stores the new number before the request, so page always holds
                // the last page asked for: after page 1, the first scroll to the end asks for page
                // 2.
                getFeedbackList(++page);
            }
        });
        getFeedbackList(page);
    }

    private void getFeedbackList(int page) {
        Util.requestPage(this, getString(R.string.FEEDBACK_LIST_API), page, progressBar, new Util.OnPageLoaded() {
            @Override
            public void onPageLoaded(JSONArray data) throws JSONException {
                // Each entry keeps the backend's keys, which FeedbackListAdapter reads.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject feedback = data.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    Iterator<String> keys = feedback.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString turns any value into text, and a JSON null becomes the text
                        // "null", which is why the detail screen treats that text as a pending
                        // reply.
                        map.put(key, feedback.getString(key));
                    }
                    feedbackList.add(map);
                }
                adapter.notifyDataSetChanged();
                // An empty page is the end of the list: no more pages are asked for.
                if (data.length() > 0) {
                    adapter.setLoaded();
                }
            }
        });
    }
}
