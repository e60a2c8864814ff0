/*
 * Takes the videoPath extra, hands it to a VideoView as a Uri and starts playback at once; the
 * MediaController supplies the on-screen controls.
 */
package com.velvadex.trafficsentinel.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velvadex.trafficsentinel.R;

/**
 * Plays a report's video (the extra videoPath, a file or a URL) full screen with play/pause
 * controls.
 */
public class FullVideoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoview);
        MediaController mediaController = new MediaController(this);
        // Anchoring lets the controller place its bar over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoPath")));
        // start is called before the video is prepared, and VideoView begins playing once
        // preparation is done.
        videoView.start();
    }
}
