package com.velvadex.trafficsentinel.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.trafficsentinel.Adapter.InProgressAdapter;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.R;

/**
 * The "In progress" tab: the reports saved on the device and not yet uploaded.
 */
public class InProgressFragment extends Fragment {
    RecyclerView recyclerView;
    Database database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        database = new Database(getActivity());
        return view;
    }

    // Read again each time the tab shows, so a report saved or uploaded meanwhile appears or goes.
    @Override
    public void onResume() {
        super.onResume();
        recyclerView.setAdapter(new InProgressAdapter(getActivity(), database.getDataList(0)));
    }
}
