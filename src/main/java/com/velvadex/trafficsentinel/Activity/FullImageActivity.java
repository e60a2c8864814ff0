package com.velvadex.trafficsentinel.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Async.LoadImageAsync;
import com.velvadex.trafficsentinel.R;

/**
 * A report's photo full screen, with the position and the time under it. A saved report's photo
 * ("inProgress") is a file on the device; an uploaded one's is the backend's URL.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        ImageView fullImage = (ImageView) findViewById(R.id.full_image);
        TextView latlng = (TextView) findViewById(R.id.latlng);
        TextView timeStamp = (TextView) findViewById(R.id.timestamp);

        String imageUri = getIntent().getStringExtra("imageUri");
        if ("inProgress".equals(getIntent().getStringExtra("activityName"))) {
            fullImage.setImageURI(Uri.parse(imageUri));
        } else {
            new LoadImageAsync(fullImage).execute(imageUri);
        }
        latlng.setText(getIntent().getStringExtra("latlng"));
        timeStamp.setText(getIntent().getStringExtra("timeStamp"));
    }
}
