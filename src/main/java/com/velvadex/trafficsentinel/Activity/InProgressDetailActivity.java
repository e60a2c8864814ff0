/*
 * Shows one complaint record stored in the local database and lets the user upload it. onCreate
 * calls initViews first, reads the record id from the intent, loads that record's field map from
 * Database, and setDatavalue fills the screen. setDatavalue also stores offenceList, commentText,
 * imagePath, videoPath and videoUri in fields. The send, image, play and video click handlers read
 * those fields later. Send passes them, with the map's address, coordinates and creation time, to
 * SendDetailsAsyncTask.
 */
package com.velvadex.trafficsentinel.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvadex.trafficsentinel.Async.SendDetailsAsyncTask;
import com.velvadex.trafficsentinel.Connection.ConnectionDetector;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class InProgressDetailActivity extends AppCompatActivity   {
    String TAG = "DetailsActivity";



    /**
     * Field map for the record returned by Database.getDetails(id). Keys read here are rcNumber,
     * offence, comment, address, manualAddress, latitude, longitude, createdAt, timestamp,
     * imageUri and videoUri.
     */
    private HashMap<String, String> detailmap;

    private String id;

    Toolbar toolbar;
     TextView rcNumber,address,offense,comment;
    ImageView image;
    private ImageView fullImage;
    /**
     * Both paths stay null when the record has no image or video, and the send handler passes them
     * on as null.
     */
    private String imagePath=null;
    private String videoPath=null;

    /**
     * Raw comma-separated offence string from the record. It is sent unchanged, and only its split
     * form is used for display.
     */
    String offenceList=null;
    String commentText=null;
    private AlertDialog imageDialog;

    private VideoView fullVideoView;
    VideoView videoView;
    ImageView playPause;
    public Button send;
    Uri videoUri;


    Database database;
    ConnectionDetector detector;

    FrameLayout videoContainer, imageContainer;
    LinearLayout statusContainer;
    private LinearLayout reasonContainer;
    private AlertDialog videoDialog;
    /**
     * Read from the intent and only logged in this class.
     */
    int tabStatus;

    LinkedHashMap<String, String> offenceMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Must run before anything else in onCreate, because it creates the database and detector
        // objects as well as finding the views.
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offenceMap = database.getOffenceMap();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            tabStatus = getIntent().getIntExtra("tabStatus", 0);
            Log.e(TAG, "onCreate: tabStatus:" + tabStatus);

            // With a missing or empty id nothing is loaded and the screen stays blank. With an
            // empty record finish() is called, but the listeners below are still attached because
            // the method does not return.
            if (id != null && !id.isEmpty()) {
                detailmap = database.getDetails(id);

                if (detailmap!=null && detailmap.size() > 0) {
                    setDatavalue(detailmap);
                } else finish();
            }
        }

        // Pauses if playing. Otherwise it plays only when the record has a video: it clears the
        // thumbnail background set in setDatavalue so it no longer covers playback, then reloads
        // the URI and starts.
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPause.setImageResource(R.drawable.play);
                } else if (videoUri != null) {
                    videoView.setBackgroundResource(0);
                    videoView.setVideoURI(videoUri);
                    videoView.requestFocus();
                    videoView.start();
                    playPause.setImageResource(R.drawable.pause);
                }
            }
        });

        // Restores the play icon once playback reaches the end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playPause.setImageResource(R.drawable.play);
            }
        });
        send.setOnClickListener(new View.OnClickListener(

        ) {
            @Override
            public void onClick(View view) {
                if (detector.isConnectingToInternet()) {
                    // The button is dimmed and disabled before the task starts, so a second tap
                    // cannot start another upload while this one runs.
                    send.setAlpha(0.4f);
                    send.setEnabled(false);
                    SendDetailsAsyncTask sendDetailsAsyncTask =new SendDetailsAsyncTask(InProgressDetailActivity.this);
                    // Arguments are positional: API URL, trimmed RC number, offence string,
                    // comment, image path, video path, address, latitude, longitude, createdAt,
                    // the literal "offline", record id, and manualAddress or "" when absent.
                    // Reordering them changes what the task receives.
                    sendDetailsAsyncTask.execute(getString(R.string.CREATE_COMPLAINT_API),rcNumber.getText().toString().trim(),offenceList, commentText,imagePath,videoPath, detailmap.get("address").toString(),detailmap.get("latitude").toString(),detailmap.get("longitude").toString(), detailmap.get("createdAt").toString(),"offline",id,
                            detailmap.get("manualAddress") == null ? "" : detailmap.get("manualAddress").toString());
                } else {
                    Util.showAlert(InProgressDetailActivity.this, getString(R.string.please_check_internet));
                    // Without a connection the button is left enabled and fully opaque, so the
                    // user can retry.
                    send.setEnabled(true);
                    send.setAlpha(1.0f);
                }
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full-screen image only when the record has one. Coordinates are joined
                // into one string, for example latitude 12.9 and longitude 77.6 give "12.9,77.6".
                if (imagePath!=null) {
                    Intent intent=new Intent(InProgressDetailActivity.this,FullImageActivity.class);
                    intent.putExtra("activityName","inProgress");
                    intent.putExtra("imageUri",imagePath);
                    intent.putExtra("latlng", detailmap.get("latitude").toString() + "," + detailmap.get("longitude").toString());
                    intent.putExtra("timeStamp", detailmap.get("createdAt").toString());
                    startActivity(intent);
                }
            }
        });

        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The container is GONE when there is no video, so videoUri is set whenever this
                // click can occur.
                Intent intent=new Intent(InProgressDetailActivity.this,FullVideoViewActivity.class);
                intent.putExtra("videoPath",videoUri.toString());
                startActivity(intent);
            }
        });

    }







    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * Each optional text field is used only when it is non-null and non-blank after trimming, and
     * is otherwise cleared. The RC number is the exception: it is simply left untouched.
     */
    private void setDatavalue(HashMap<String, String> detailmap) {
        if (detailmap != null && detailmap.size() > 0) {
            if (detailmap.get("rcNumber") != null && !detailmap.get("rcNumber").toString().trim().isEmpty())
            {
                rcNumber.setText(detailmap.get("rcNumber").toString());

            }
            if (detailmap.get("offence") != null && !detailmap.get("offence").toString().trim().isEmpty())
            {
                offenceList=detailmap.get("offence").toString();

                // For example "3,7" becomes ["3","7"], and Database.getOffenceName turns that
                // array into the text shown.
                String [] offence  = offenceList.split(",");


                offense.setText(database.getOffenceName(offence));

            } else {
                offense.setText("");
            }
            if (detailmap.get("comment") != null && !detailmap.get("comment").toString().trim().isEmpty())
            {
                commentText=detailmap.get("comment").toString();
                comment.setText(commentText);
            }
            else {
                comment.setText("");
            }
            // A manually entered address takes precedence over the stored address.
            if (detailmap.get("manualAddress") != null && !detailmap.get("manualAddress").toString().trim().isEmpty())
            {
                address.setText(detailmap.get("manualAddress").toString());
            } else {
                address.setText(detailmap.get("address").toString());
            }
            if (detailmap.get("timestamp")!=null &&! detailmap.get("timestamp").toString().trim().isEmpty()){

                // Util converts the timestamp between the two patterns shown, and the result is
                // appended to "#TEMP_" to form the toolbar title.
                String apiFormat = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss","yyyyMMddHHmmss", detailmap.get("timestamp").toString());
                getSupportActionBar().setTitle("#TEMP_"+apiFormat);
            }

            if (detailmap.get("imageUri") != null && !detailmap.get("imageUri").toString().trim().isEmpty()) {
                // imagePath is assigned before the image loads. If decoding throws
                // OutOfMemoryError, the path stays set but the container keeps its previous
                // visibility.
                try {
                    imagePath=detailmap.get("imageUri").toString();
                    Uri uri = Uri.parse(imagePath);
                    image.setImageURI(uri);
                    imageContainer.setVisibility(View.VISIBLE);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();

                }


            } else imageContainer.setVisibility(View.GONE);
            if (detailmap.get("videoUri") != null && !detailmap.get("videoUri").toString().trim().isEmpty()) {
                   videoPath=detailmap.get("videoUri").toString();
                    videoUri = Uri.parse(videoPath);
                    Log.e(TAG, "setDatavalue: videoUri: " + videoUri);
                    videoView.setVideoURI(videoUri);
                    videoContainer.setVisibility(View.VISIBLE);
                // Builds a mini thumbnail from the file path and shows it as the VideoView
                // background until play is pressed.
                Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(detailmap.get("videoUri").toString(), MediaStore.Images.Thumbnails.MINI_KIND);
                // no thumbnail when the video can't be decoded
                if (bitmap != null) {
                    Log.e(TAG, "onTouch: "+bitmap.getWidth()+"::"+bitmap.getHeight());
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                    videoView.setBackground(drawable);
                }
                } else videoContainer.setVisibility(View.GONE);
        }
    }



    private void initViews() {
        rcNumber = (TextView) findViewById(R.id.rcNumber);
        address = (TextView) findViewById(R.id.address);
        offense = (TextView) findViewById(R.id.offense);
        comment = (TextView) findViewById(R.id.comment);
        send = (Button) findViewById(R.id.send);
        playPause = (ImageView) findViewById(R.id.playPause);
        image = (ImageView) findViewById(R.id.imageview);
        videoView = (VideoView) findViewById(R.id.videoview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        database =  new Database(getApplicationContext());
        detector = new ConnectionDetector(getApplicationContext());

        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        imageContainer = (FrameLayout) findViewById(R.id.image_container);

        // The status and reason sections of the shared layout are always hidden on this screen.
        statusContainer = (LinearLayout) findViewById(R.id.statusContainer);
        statusContainer.setVisibility(View.GONE);
        reasonContainer = (LinearLayout) findViewById(R.id.reasonContainer);
        reasonContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playPause.setImageResource(R.drawable.play);
        // Each return to the screen resets the icon to play and seeks the player to 100 ms.
        videoView.seekTo(100);
    }



}
