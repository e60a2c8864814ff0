package com.velvadex.trafficsentinel.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Async.DoneDetailsAsync;
import com.velvadex.trafficsentinel.Async.LoadImageAsync;
import com.velvadex.trafficsentinel.R;

import java.util.HashMap;

/**
 * One uploaded report, loaded from the backend by its complaint number (the int extra "id"), with
 * its status and the reason given for it. It shares the screen, the video player and the
 * full-screen video of InProgressDetailActivity; there is nothing to send here.
 */
public class DoneDetailActivity extends InProgressDetailActivity {
    private HashMap<String, String> doneMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        send.setVisibility(View.GONE);
        int doneId = getIntent().getIntExtra("id", 0);
        getSupportActionBar().setTitle("#" + doneId);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doneMap != null && !doneMap.get("imageUri").isEmpty()) {
                    Intent intent = new Intent(DoneDetailActivity.this, FullImageActivity.class);
                    intent.putExtra("activityName", "done");
                    intent.putExtra("imageUri", doneMap.get("imageUri"));
                    intent.putExtra("latlng", doneMap.get("latlng"));
                    intent.putExtra("timeStamp", doneMap.get("timeStamp"));
                    startActivity(intent);
                }
            }
        });

        new DoneDetailsAsync(this).execute(getString(R.string.COMPLAINT_DETAIL_API), String.valueOf(doneId));
    }

    // Called by DoneDetailsAsync with what the backend holds for the report.
    public void setDatavalue(HashMap<String, String> detailmap) {
        doneMap = detailmap;
        rcNumber.setText(detailmap.get("rcNumber"));
        offense.setText(database.getOffenceName(detailmap.get("offence").split(",")));
        comment.setText(detailmap.get("comment"));
        // The typed address comes before the one found from the position.
        if (!detailmap.get("manualAddress").trim().isEmpty()) {
            address.setText(detailmap.get("manualAddress"));
        } else {
            address.setText(detailmap.get("address"));
        }

        statusContainer.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status)).setText(detailmap.get("action"));
        if (!detailmap.get("action_comment").trim().isEmpty()) {
            findViewById(R.id.reasonContainer).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.reason)).setText(detailmap.get("action_comment"));
        }

        if (!detailmap.get("imageUri").isEmpty()) {
            new LoadImageAsync(image).execute(detailmap.get("imageUri"));
            imageContainer.setVisibility(View.VISIBLE);
        } else imageContainer.setVisibility(View.GONE);
        if (!detailmap.get("videoUri").isEmpty()) {
            videoUri = Uri.parse(detailmap.get("videoUri"));
            videoView.setVideoURI(videoUri);
            videoContainer.setVisibility(View.VISIBLE);
        } else videoContainer.setVisibility(View.GONE);
    }
}
