/*
 * Builds a plain list screen from the string array faq_questions, with no network call. FAQAdapter
 * receives the questions in array order, and WebViewActivity later picks the answer from
 * faq_answers by the same index, so the two arrays have to stay in the same order and length.
 */
package com.velvadex.trafficsentinel.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvadex.trafficsentinel.Adapter.FAQAdapter;
import com.velvadex.trafficsentinel.R;

import java.util.Arrays;

/**
 * The frequently asked questions; a tap opens the answer in WebViewActivity.
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.faq);
        // The up arrow finishes this screen, so the user returns to whichever screen opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FAQAdapter(this, Arrays.asList(getResources().getStringArray(R.array.faq_questions))));
    }
}
