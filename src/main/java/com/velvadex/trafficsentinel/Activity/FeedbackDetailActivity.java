/*
 * Shows one feedback entry built entirely from the intent extras put there by the opener, with no
 * network call. The title, message and creation date are shown as given, and only the reply extra
 * decides how the reply block looks.
 */
package com.velvadex.trafficsentinel.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.velvadex.trafficsentinel.R;

/**
 * One feedback and the team's reply, or that the reply is pending.
 */
public class FeedbackDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing id extra falls back to 0, so the title reads "#0".
        getSupportActionBar().setTitle("#" + getIntent().getIntExtra("id", 0));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.feedback_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.feedback_message)).setText(getIntent().getStringExtra("feedback"));
        ((TextView) findViewById(R.id.date)).setText(getIntent().getStringExtra("createdAt"));
        TextView reply = (TextView) findViewById(R.id.reply);
        TextView replyDate = (TextView) findViewById(R.id.reply_date);
        // As in FeedbackListAdapter, a missing reply and the text "null" both mean pending.
        String replyText = getIntent().getStringExtra("reply");
        if (replyText == null || replyText.equals("null")) {
            reply.setText(R.string.reply_pending);
            // A pending reply has no date of its own, so the date line is hidden rather than left
            // blank.
            replyDate.setVisibility(View.GONE);
        } else {
            reply.setText(replyText);
            // The entry's updatedAt is shown as the time of the reply.
            replyDate.setText(getIntent().getStringExtra("updatedAt"));
        }
    }
}
