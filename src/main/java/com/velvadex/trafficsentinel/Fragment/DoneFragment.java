/*
 * Uses the same paging flow as the feedback list: page 1 is fetched when the view is created, and
 * the adapter's load-more callback fetches each next page. Each page's objects are cut down to
 * four fields under the app's own key names. They are appended to doneList, which the adapter
 * shares, and the adapter is then notified. The static progressBar is reassigned each time the
 * view is created.
 */
package com.velvadex.trafficsentinel.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velvadex.trafficsentinel.Adapter.DoneListAdapter;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "Done" tab: the user's uploaded reports from the backend, a page at a time as the list is
 * scrolled.
 */
public class DoneFragment extends Fragment {
    // DoneListAdapter hides it.
    public static ProgressBar progressBar;
    RecyclerView recyclerView;
    DoneListAdapter adapter;
    ArrayList<HashMap<String, String>> doneList = new ArrayList<>();
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DoneListAdapter(getActivity(), doneList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new DoneListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the call, so after page 1 the first load-more asks for
                // page 2.
                getDoneList(++page);
            }
        });
        getDoneList(page);
        return view;
    }

    private void getDoneList(int page) {
        Util.requestPage(getActivity(), getString(R.string.COMPLAINT_LIST_API), page, progressBar, new Util.OnPageLoaded() {
            @Override
            public void onPageLoaded(JSONArray data) throws JSONException {
                // A missing field makes getString throw JSONException, which ends onPageLoaded
                // before notifyDataSetChanged; objects already added from that page stay in
                // doneList.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject complaint = data.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // The backend's rc_number, action, complaint_number and survey_date become
                    // rcNumber, action, id and createdAt; all other fields are dropped.
                    map.put("rcNumber", complaint.getString("rc_number"));
                    map.put("action", complaint.getString("action"));
                    map.put("id", complaint.getString("complaint_number"));
                    map.put("createdAt", complaint.getString("survey_date"));
                    doneList.add(map);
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
