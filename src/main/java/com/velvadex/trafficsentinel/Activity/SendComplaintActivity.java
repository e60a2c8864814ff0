/*
 * Runs the screen where a user reports a traffic offence: a vehicle registration number, one or
 * more offences picked from a list, an optional photo and video, an address, date, time and
 * comment, with the spot taken from fused location updates and shown on a map. Location callbacks
 * and reverse geocoding write the static mLatitude and mLongitude fields, which the send handler,
 * the address refresh and the connectivity receiver all read. Photo and video results come back
 * through onActivityResult into finalImageCaptureUri and finalVideoUri, which the send handler
 * checks against the selected offences. On send, callSendDetailAsync either posts the report
 * through SendDetailsAsyncTask or, offline, stores it in the local Database and schedules a job.
 * onCreate must call initViews before any view is used, and must build the photo and video dialogs
 * before their buttons can be clicked.
 */
package com.velvadex.trafficsentinel.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialcamera.MaterialCamera;
import com.velvadex.trafficsentinel.Adapter.OffenceListAdapter;
import com.velvadex.trafficsentinel.Async.DownloadImagesAsync;
import com.velvadex.trafficsentinel.Async.SendDetailsAsyncTask;
import com.velvadex.trafficsentinel.Connection.ConnectionDetector;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.GooglePlaceAPI.DownloadLatLongAsync;
import com.velvadex.trafficsentinel.GooglePlaceAPI.GetAddressAsyncTask;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Util;
import com.velvadex.trafficsentinel.map.TouchableMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own fused location listener, the GoogleApiClient connection callback and
 * failure listener, and the callback for DownloadLatLongAsync geocoding results, so all of these
 * flow into its fields.
 */
public class SendComplaintActivity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DownloadLatLongAsync.OnGeocodeComplete {

    private static final String TAG = "SendComplaintActivity";
    Toolbar toolbar;
    public TextView centerView;
    TextView textViewIssueType;
    ImageView customMarker;
    GoogleMap googleMap;
    private EditText address;
    private EditText manualAddress, date, time, comment;
    /**
     * Request code for the location permission asked in checkLocationPermission; the matching case
     * in onRequestPermissionsResult starts location updates or closes the screen.
     */
    private final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 5;

    /**
     * Request code for the storage permission asked in onCreate; onRequestPermissionsResult has no
     * case for it, and checkCameraPermission and checkVideoCameraPermission read the granted state
     * again before any capture.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    private ImageView start;
    ImageView orientation;

    private SupportMapFragment mapFragment1;
    Marker mapMarker1;

    /**
     * The accepted video, parsed from the recorder's file path; null means no video. The send
     * handler requires it when offences 109 to 111 are chosen, removeVideoWarning clears it, and
     * it is kept across recreation through the saved state.
     */
    private Uri finalVideoUri;
    ImageView camera, videoCamera;
    private ImageView satellite, retake;
    private File compressedVideoMediaFile;
    private File finalvideomediaFile;
    ScrollView scrollView;

    /**
     * Set to true once a photo or video is accepted; together with a non-empty comment or
     * registration number it makes back navigation ask before the input is discarded.
     */
    public boolean userInteractionStatus;
    private EditText rcNumber;
    public Button send;
    private RippleBackground rippleBackground;
    /**
     * Holds the last photo decoded in onActivityResult; there it serves to prove the file decodes
     * and to log its size.
     */
    private Bitmap bitmap;
    private ConnectionDetector detector;
    RecyclerView recyclerView;
    BroadcastReceiver connectionChangeReceiver;
    public RelativeLayout connectionInfo;
    private Uri compressedVideoUri;
    /**
     * Request code whose case in onRequestPermissionsResult checks storage and audio recording
     * permissions before showing audioDialog.
     */
    private final int REQUEST_ID_MULTIPLE_PERMISSIONS = 3;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_CAMERA = 2;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_VIDEO = 4;
    /**
     * Paths filled in callSendDetailAsync just before a report is sent or saved; they stay null
     * when no photo or video is held.
     */
    private String outVideoFile = null;
    private String outImageFile = null;
    private String outMerchantName = null;
    /**
     * Request code passed to MaterialCamera; onActivityResult uses it to tell a recorded video
     * from photo and gallery results.
     */
    private final int REQUEST_VIDEO_CAPTURE = 1;
    private final int REQUEST_IMAGE_CAPTURE = 100;
    /**
     * Request code for the gallery pick started from the image selection dialog.
     */
    private static final int RESULT_LOAD_IMAGE = 15;
    /**
     * URI handed to the camera app as EXTRA_OUTPUT. After a successful capture it is rewritten to
     * a plain file URI, and a gallery pick overwrites it with the picked path.
     */
    private Uri mImageCaptureUri;
    private TextView sendComplaint;
    File audioFile;
    private Dialog mapDialog;
    private File mediaStorageDir;
    private GoogleMap googleMap1;
    private MediaPlayer mp;
    /**
     * Paths into the shared folder, reset to traffic_mitra under DCIM each time a capture starts;
     * onActivityResult joins it with the photo's file name, so it must still hold the folder the
     * camera wrote into.
     */
    private boolean isRecording = false;
    private Dialog videoDialog, photoDialog, imageSelecetioDialog, audioDialog;
    /**
     * True while no photo is held: the camera button then starts a capture; once a photo is
     * accepted the button opens the preview instead. removePhotoWarning sets it back.
     */
    boolean isCameraOpenFirstTime = true;
    /**
     * Same role for the video button: true records a new video, false opens the preview of the
     * held one.
     */
    boolean isVideoCapturedFirstTime = true;
    boolean isAudioRecordingFirstTime = true;
    private ImageView imageViewContainer, audioConfirm;
    /**
     * The accepted photo as a URI whose path is a file path, from either the camera or the
     * gallery; the send handler requires it for offences 101 to 108.
     */
    private Uri finalImageCaptureUri = null;
    String languageSelected;
    HandlerThread mHandlerThread;
    Handler mThreadHandler;
    Database database;
    private VideoView videoView;
    private Uri videoUri;
    private String videoPath;
    /**
     * Video preview state: isVideoPlaying is true during playback, videoResumed is true after a
     * pause so the next tap seeks back, and stopVideoPosition keeps the paused position in
     * milliseconds.
     */
    boolean isVideoPlaying = false;
    private boolean videoResumed = false;
    private int stopVideoPosition;
    private Handler myHandler = new Handler();
    /**
     * True while playback runs; the VideoView touch handler reads it to decide whether a tap may
     * hide the play button.
     */
    private boolean videoPauseButtonActivate = false;
    private MediaRecorder myRecorder;
    CountDownTimer countDownTimer;
    private TextView timer;
    private TextView timerPlay;
    private TextInputLayout addressTEL;
    private Timer timer1;
    private TimerTask timerTask;
    private String timeStamp;
    String workFolder = null;
    String demoVideoFolder = null;
    String demoVideoPath = null;
    String vkLogPath = null;
    private boolean commandValidationFailedFlag = false;
    public boolean confirmButtonActivate = false;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Fused location entry point; onConnected and setLocationRequest register this activity for
     * updates through it.
     */
    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
    /**
     * Last fix whose accuracy was 50 metres or better; getLocation returns it, or a 0,0 location
     * when none has arrived.
     */
    private Location location;
    /**
     * Updates are asked for every 30 seconds but accepted as often as every 5 seconds when another
     * client already gets fixes.
     */
    private static final long INTERVAL = 1000 * 30;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    /**
     * Same object as this; setLocationRequest checks permissions against it.
     */
    Activity locationActivity;
    /**
     * Comma-terminated list of the selected offence ids, rebuilt on every send tap; for example
     * selections with ids 101 and 109 give "101,109,".
     */
    private String offence;
    public boolean isActivityRunning;
    /**
     * True while the offence list scrolls horizontally; the orientation button flips it along with
     * the layout manager.
     */
    boolean orientationFlag = true;
    /**
     * Coordinates of the report. onLocationChanged and onGeocodeComplete write them, and sending,
     * saving and address lookup read them; both being 0 means no position yet. Being static, they
     * outlive this instance.
     */
    public static double mLatitude;
    public static double mLongitude;
    /**
     * Copies of the latest fix, written only in onLocationChanged, never by geocoding.
     */
    public static double cLatitude;
    public static double cLongitude;
    /**
     * Makes reverse geocoding run only on the first fix, so later fixes move the map without
     * replacing an address the user may have edited.
     */
    private boolean locationFirstTime = true;
    /**
     * One flag per offence, in the same order as the list from the database; it is handed to
     * OffenceListAdapter and read by the send handler to build the offence list.
     */
    boolean[] statusArray;

    String commentDetails, merchantDetails;

    public static boolean allImageDownload = false;

    private static final long REFRESH_TIME = 5 * 60000;

    private static final long ONE_MIN = 60 * 1000;    //time = 1min

    /**
     * Accuracy threshold in metres for keeping a fix in the location field; the map and
     * coordinates follow every fix.
     */
    private static final float MINIMUM_ACCURACY = 50.0f;

    private String token;

    /**
     * Marks the screen as running so the connectivity receiver updates the UI again, and reloads a
     * held video into the player.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.e(TAG, "onResume: ");
        isActivityRunning = true;

        // The network state here is only logged; the receiver below drives the banner and the
        // button label.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            Log.e(TAG, "onResume: Net connected");
        } else {
            Log.e(TAG, "onResume: Net Disconnected");
        }

        // Reattaches the held video after the screen was paused and seeks to where playback
        // stopped, so a paused preview resumes at the same frame.
        if (finalVideoUri != null) {
            videoView.setVideoURI(finalVideoUri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seek to saved position in video.
                    mp.seekTo(stopVideoPosition);
                }
            });
        }
    }

    /**
     * Stops the fused location client and removes the connectivity receiver when the screen goes
     * away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "onDestroy: ");


        if (googleApiClient != null)
            googleApiClient.disconnect();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onCreate failed before its last line; the exception is
        // caught and logged.
        try {
            unregisterReceiver(connectionChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing isActivityRunning makes the receiver ignore network changes while the screen is in
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityRunning = false;
    }

    /**
     * The order matters: the layout and initViews come first because everything after them reads
     * the view fields. After that come the receiver, location client, permissions, offence list,
     * listeners, map and dialogs, and the receiver registration last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_complaint);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Report Offence");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back arrow follows the same rule as onBackPressed: any photo, video,
                // comment or registration number triggers the data-loss warning, otherwise the
                // screen goes straight home.
                if (userInteractionStatus || !comment.getText().toString().isEmpty() || !rcNumber.getText().toString().isEmpty())
                    showWarning();
                else {
                    startActivity(new Intent(SendComplaintActivity.this, HomeActivity.class));
                    finish();
                }
            }
        });

        // Keeps the screen in step with connectivity. Online, it hides the banner, labels the
        // button "send" and refreshes the address for the current coordinates. Offline, it shows
        // the banner, labels the button "save" and puts the raw coordinates in the centre view.
        // The label matches the branch callSendDetailAsync will take.
        connectionChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "onReceive:intent " + intent);
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                Log.e(TAG, "onReceive: ");
                if (activeNetwork != null && activeNetwork.isConnected()) {

                    Log.d(TAG, "onReceive: net connected");
                    Log.e(TAG, "onReceive: " + isActivityRunning);

                    if (isActivityRunning) {
                        connectionInfo.setVisibility(View.GONE);
                        send.setText(context.getResources().getString(R.string.send));
                        // The geocoding URL is the API_ADDRESS resource, the map key, then the
                        // coordinates; for example 12.5 and 77.25 end the URL in
                        // "&latlng=12.5,77.25". GetAddressAsyncTask writes the result into the
                        // address field.
                        new GetAddressAsyncTask(context, address).execute(context.getString(R.string.API_ADDRESS) + getString(R.string.mapApiKey) + "&latlng=" + mLatitude + "," + mLongitude);

                    }

                } else {
                    if (isActivityRunning) {
                        Log.e(TAG, "onReceive: Reciever");
                        connectionInfo.setVisibility(View.VISIBLE);
                        send.setText(context.getResources().getString(R.string.save));
                        centerView.setText(mLatitude + "," + mLongitude);
                    }
                    Log.e(TAG, "onReceive: " + isActivityRunning);
                    // No Internet connection available
                }

            }

        };

        // High accuracy is asked for because the fix becomes the reported position of the offence.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationActivity = this;

        // The client is built with this activity as its callbacks; once connected, onConnected
        // starts location updates if a location permission is held.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        // Asked first: a second request made while one is open is answered at once as refused.
        checkLocationPermission();

        // Storage permission is needed to write photos, videos and compressed images under
        // external storage; it is requested after location, so the two dialogs do not overlap.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }

        // Offences come from the local database as maps; the send handler reads offenceId, and the
        // delayed check below reads imagePath, which is null when that offence's icon has not been
        // downloaded.
        final ArrayList<HashMap<String, String>> offenceList = database.getOffenceList();

        Handler handler = new Handler();
        // Five seconds after start, checks whether any offence still lacks its image. Online with
        // a missing image, one DownloadImagesAsync gets the whole list and the method returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (detector.isConnectingToInternet()) {
                    boolean fetchFresh = false;
                    for (int i = 0; i < offenceList.size(); i++) {

                        Object absolutePath = offenceList.get(i).get("imagePath");

                        // The first missing image is enough to decide on a fresh download.
                        if (absolutePath == null) {
                            fetchFresh = true;
                            break;
                        }
                    }

                    if (fetchFresh) {
                        new DownloadImagesAsync(SendComplaintActivity.this).execute(offenceList);
                        return;
                    }
                }

                // Reached when offline or when nothing was missing online. It starts one
                // DownloadImagesAsync, with the whole list, for each entry still lacking
                // imagePath; with no missing images it starts none.
                for (int i = 0; i < offenceList.size(); i++) {

                    Object absolutePath = offenceList.get(i).get("imagePath");

                    if (absolutePath == null) {
                        new DownloadImagesAsync(SendComplaintActivity.this).execute(offenceList);
                    }
                }
            }
        }, 5000);


        // Sized to the offence list with every flag false, so nothing is selected when the screen
        // opens.
        statusArray = new boolean[offenceList.size()];
        Arrays.fill(statusArray, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false));
        OffenceListAdapter adapter = new OffenceListAdapter(SendComplaintActivity.this, offenceList, statusArray);
        recyclerView.setAdapter(adapter);

        // Switches the offence list between vertical and horizontal layout and swaps the arrow
        // icon to match.
        orientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orientationFlag) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                            LinearLayoutManager.VERTICAL, false));
                    orientation.setImageResource(R.drawable.up_tri);
                    orientationFlag = false;
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                            LinearLayoutManager.HORIZONTAL, false));
                    orientation.setImageResource(R.drawable.down_tri);
                    orientationFlag = true;
                }
            }
        });

        // Validates in a fixed order, and the first failure shows an alert and stops: registration
        // number, location, manual address, at least one offence, then the media the chosen
        // offences require. Only when all pass is the report sent or saved.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The registration number must be non-blank, at least 8 characters counting
                // spaces, and neither all digits nor all letters. "KA01AB1234" passes, "12345678"
                // fails the digit rule, "ABCDEFGH" fails the letter rule, and "ABCD-EFG" passes
                // because neither pattern matches it.
                if (rcNumber.getText() == null || rcNumber.getText().toString().trim().isEmpty()) {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.rc_number_cannot_blank));
                    return;
                } else if (rcNumber.length() < 8) {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.rcnumber_should_be_8_chars));
                    return;
                } else if (rcNumber.getText().toString().matches("^[0-9]*$") ||
                        rcNumber.getText().toString().matches("[a-zA-Z]+")) {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.rc_number_should_be_alphanumeric));
                    return;
                }

                // Both coordinates start at 0 and stay so until a fix or geocode arrives, so 0,0
                // stands for no location yet.
                if (mLatitude == 0 && mLongitude == 0) {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.can_not_get_location));
                    return;
                } else if (manualAddress == null || manualAddress.getText().toString().trim().isEmpty()) {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.please_enter_address));
                    return;
                }

                // Each selected index adds its offenceId and a comma; for example flags true at
                // indices 0 and 2, with ids 101 and 109, give "101,109,".
                offence = "";

                for (int i = 0; i < statusArray.length; i++) {
                    if (statusArray[i]) {
                        HashMap<String, String> hashMap = offenceList.get(i);
                        offence += hashMap.get("offenceId").toString() + ",";
                    }
                }

                // Any string built by the loop ends in a comma, so this check in effect asks
                // whether at least one offence was chosen.
                if (offence == null || offence.isEmpty() || offence.charAt(offence.length() - 1) != ',') {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.please_select_offence));
                    return;
                } else {
                    Log.d(TAG, "onClick: selected offence: " + offence);
                }

                // Offences 109-111 need a video, 101-108 need a photo
                if ((offence.contains("109") || offence.contains("110") || offence.contains("111")) && finalVideoUri == null) {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.video_mandatory));
                    return;
                }

                if ((offence.contains("101") || offence.contains("102") || offence.contains("103") || offence.contains("104") ||
                        offence.contains("105") || offence.contains("106") || offence.contains("107") || offence.contains("108")) && finalImageCaptureUri == null) {
                    Util.showAlert(SendComplaintActivity.this, getString(R.string.image_mandatory));
                    return;
                }

                // All checks passed; the report is sent online or, after confirmation, saved
                // offline.
                callSendDetailAsync();
            }
        });


        // Only a finger lift inside the right-hand drawable counts: its raw x must be no further
        // from the field's right edge than the drawable's width. The event is consumed only when a
        // refresh starts; offline, an alert is shown and the touch passes on to the field.
        address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch on the right-hand drawable refreshes the address
                    if (event.getRawX() >= (address.getRight() - address.getCompoundDrawables()[2].getBounds().width())) {
                        if (detector.isConnectingToInternet()) {
                            new GetAddressAsyncTask(SendComplaintActivity.this, address).execute(getString(R.string.API_ADDRESS) + getString(R.string.mapApiKey) + "&latlng=" + mLatitude + "," + mLongitude);
                            return true;
                        } else
                            Util.showAlert(SendComplaintActivity.this, getString(R.string.please_check_internet));
                    }
                }
                return false;
            }
        });


        // A second watcher on the comment field, besides the length one in initViews. When an edit
        // starts at offset 249, the field is switched to TYPE_NULL, the keyboard is hidden and a
        // toast asks for a summary; nothing in this class restores the input type.
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                comment.requestFocus();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged: ", "");

                if (start == 249) {
                    comment.setInputType(InputType.TYPE_NULL);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);

                    Toast.makeText(SendComplaintActivity.this, getResources().getString(R.string.plz_summarize_in), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // When a permission is missing, checkCameraPermission starts the request and returns
        // false; captureImage then runs from onRequestPermissionsResult once it is granted.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCameraPermission()) {
                    captureImage();
                }
            }

        });

        // The first time it makes sure the folder exists and starts the recorder. Afterwards it
        // loads the held video, sets a thumbnail of it as the player background and shows the
        // preview dialog.
        videoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkVideoCameraPermission()) {
                    if (isVideoCapturedFirstTime) {
                        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "traffic_mitra");
                        // Create the storage directory if it does not exist
                        if (!mediaStorageDir.exists()) {
                            if (!mediaStorageDir.mkdirs()) {
                                Log.d("MyCameraApp", "failed to create directory");
                            }
                        }

                        startVideoRecorder();


                    } else {
                        if (finalvideomediaFile != null) {
                            videoView.setVideoURI(finalVideoUri);
                            // The thumbnail gives the dialog a still frame before playback starts;
                            // the play handler clears it with setBackgroundResource(0).
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(finalvideomediaFile.toString(), MediaStore.Images.Thumbnails.MINI_KIND);

                            Log.e(TAG, "onTouch: " + bitmap.getWidth() + "::" + bitmap.getHeight());

                            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                            // setBackground exists only from Jelly Bean on, so older systems use
                            // the deprecated setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                videoView.setBackgroundDrawable(drawable);
                            } else {
                                videoView.setBackground(drawable);
                            }
                        }
                        videoDialog.show();
                    }
                }
            }
        });

        // Toggles between normal and satellite map types and swaps the icon; any other map type
        // leaves both unchanged.
        satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    satellite.setImageResource(R.drawable.satellite_on);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    satellite.setImageResource(R.drawable.satellite_off);
                }
            }
        });

        // Date and time start as the current values from Util; callSendDetailAsync later parses
        // them together as "dd/MM/yyyyhh:mm a", so the pickers must keep that form.
        date.setText(Util.getCurrentDate());

        time.setText(Util.getCurrentTime());

        // The picker opens on today. monthOfYear is zero-based, so day 5 with month index 2
        // becomes "5/3/" followed by the year, which is then reformatted with the dd/MM/yyyy
        // pattern.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(SendComplaintActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String selectedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

                        selectedDate = Util.formatDateFromTimeStamp("dd/MM/yyyy", "dd/MM/yyyy", selectedDate);

                        SendComplaintActivity.this.date.setText(selectedDate);
                    }
                }, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        // Writes 12-hour text that callSendDetailAsync can parse with "hh:mm a". Hour 13 with
        // minute 5 gives "1:05 PM", hour 9 gives "9:.. AM", and hours 0 and 12 take the else
        // branch and become "12:.. AM" and "12:.. PM".
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();

                final int hour, min;
                hour = c.get(Calendar.HOUR_OF_DAY);
                min = c.get(Calendar.MINUTE);
                TimePickerDialog dpd = new TimePickerDialog(SendComplaintActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hours, int minute) {


                        view.setIs24HourView(false);

                        Log.d(TAG, "onTimeSet: hours: " + hours);
                        if (hours != 12 && hours != 0) {    //if hours is not equal to 12 or 0
                            int selected_hour = hours % 12;
                            String selected_minute = minute < 10 ? "0" + minute : minute + "";
                            String selected_am_pm = hours >= 12 ? "PM" : "AM";

                            String time = selected_hour + ":" + selected_minute + " " + selected_am_pm;
                            SendComplaintActivity.this.time.setText(time);
                        } else {        //if hours is equal to 12 or 0
                            String selected_hour = "12";
                            String selected_minute = minute < 10 ? "0" + minute : minute + "";
                            String selected_am_pm = hours >= 12 ? "PM" : "AM";

                            String time = selected_hour + ":" + selected_minute + " " + selected_am_pm;
                            SendComplaintActivity.this.time.setText(time);
                        }
                    }
                }, hour, min, false);

                dpd.show();
            }
        });

        // Exceptions from setting up the map are logged so that a map failure does not stop the
        // rest of onCreate.
        try {
            showMap(mLatitude, mLongitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The photo, video and selection dialogs are built once here; later handlers only show
        // them, so these calls must come before any button can be used.
        showPhotoPreview();
        showVideoPreview();
        imageSelectionDialog();

        Log.e(TAG, "onCreate: register reciever for connectionchange");
        // Registered only after every view the receiver touches exists; onDestroy removes it.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionChangeReceiver, filter);
    }

    /**
     * Opens the MaterialCamera recorder, saving into mediaStorageDir, so callers must set that
     * folder first. It records with the back camera and no camera switch, a 10 second countdown,
     * 1,024,000 bit/s video and 50,000 bit/s audio. autoSubmit(false) lets the user review before
     * confirming. The file arrives in onActivityResult under REQUEST_VIDEO_CAPTURE.
     */
    private void startVideoRecorder() {
        new MaterialCamera(this)
                .saveDir(mediaStorageDir)
                .showPortraitWarning(false)
                .defaultToFrontFacing(false)
                .allowChangeCamera(false)
                .allowRetry(true)
                .defaultToFrontFacing(false)
                .autoSubmit(false)
                .primaryColor(Color.WHITE)
                .countdownSeconds(10f)

                .videoEncodingBitRate(1024000)
                .audioEncodingBitRate(50000)
                .videoPreferredAspect(16f / 9f)
                .qualityProfile(4)
                .start(REQUEST_VIDEO_CAPTURE);
    }

    /**
     * With no photo held, starts the camera app aimed at a new timestamped file; with one held,
     * shows it in the preview dialog.
     */
    private void captureImage() {
        if (isCameraOpenFirstTime) {
            Log.e(TAG, "onClick: isCameraOpenFirstTime");

            mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "traffic_mitra");
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("MyCameraApp", "failed to create directory");
                }
            }

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // place where to store camera taken picture
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            // The file name is "traffic_mitra" followed by the time as yyyyMMdd_HHmmss and ".jpg",
            // so captures a second or more apart never share a name.
            File photo = new File(mediaStorageDir.getPath() + File.separator + "traffic_mitra" + timeStamp + ".jpg");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mImageCaptureUri = FileProvider.getUriForFile(SendComplaintActivity.this,
                        "com.velvadex.trafficsentinel.provider", photo);
            } else {
                mImageCaptureUri = Uri.fromFile(photo);
            }

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            // start the image capture Intent
            startActivityForResult(captureIntent, REQUEST_IMAGE_CAPTURE);

            Log.e(TAG, "onClick: " + mImageCaptureUri.getPath());
        } else {
            // The preview decodes a downsampled, upright copy through decodeMyFile. Portrait
            // images are stretched to fill the view, and landscape or square ones are fitted
            // inside it.
            if (finalImageCaptureUri != null) {
                Log.e(TAG, "captureImage: " + finalImageCaptureUri);

                imageViewContainer.setImageBitmap(decodeMyFile(new File(finalImageCaptureUri.getPath())));

                if (getOrientation(finalImageCaptureUri).equalsIgnoreCase("portrait")) {
                    imageViewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    imageViewContainer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                photoDialog.show();
            }
        }


    }

    /**
     * View.setAlpha exists from Honeycomb on; below it the views are left unchanged.
     */
    private void setAlpha(float alpha, View... views) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for (View view : views) {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Returns a new bitmap turned by angle degrees with filtering; for 90 or 270 the width and
     * height of the result are swapped.
     */
    public static Bitmap rotate(Bitmap src, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Gathers the form into one report. It sends it through SendDetailsAsyncTask when online, or
     * asks whether to store it in the local database when offline.
     */
    private void callSendDetailAsync() {
        String sendDate = date.getText().toString();
        Log.e(TAG, "callSendDetailAsync: date: " + sendDate);


        String sendTime = time.getText().toString();

        Log.d(TAG, "callSendDetailAsync: Time:" + sendTime);

        // Date and time text are joined with no separator and reparsed; for example a date in
        // dd/MM/yyyy followed straight by "1:05 PM" becomes "yyyy-MM-dd 13:05".
        final String timeStamp = Util.formatDateFromTimeStamp("dd/MM/yyyyhh:mm a", "yyyy-MM-dd HH:mm", sendDate + sendTime);

        Log.e(TAG, "callSendDetailAsync: timeStamp: " + timeStamp);

        // The photo is re-encoded into a new, smaller JPEG whose path is sent; the video goes as
        // its recorded path.
        if (finalImageCaptureUri != null) {
            outImageFile = compressImage(finalImageCaptureUri.getPath());
        }

        if (finalVideoUri != null) {

            outVideoFile = finalVideoUri.getPath();
        }

        // The button is dimmed and disabled before the task starts, so a second tap cannot send
        // the same report twice. The arguments go in a fixed order: API URL, upper-cased
        // registration number, offence list, comment, image path, video path, address, latitude,
        // longitude, timestamp, the "online" mode, an empty string and the manual address.
        if (detector.isConnectingToInternet()) {
            send.setAlpha(0.4f);
            send.setEnabled(false);
            new SendDetailsAsyncTask(SendComplaintActivity.this, send).execute(getString(R.string.CREATE_COMPLAINT_API), rcNumber.getText().toString().trim().toUpperCase(), offence, comment.getText().toString().trim(), outImageFile, outVideoFile, address.getText().toString().trim(), String.valueOf(mLatitude), String.valueOf(mLongitude), timeStamp, "online", "", manualAddress.getText().toString());
        } else {
            // Offline, the user confirms first. Yes stores the row and, on Marshmallow and later,
            // schedules the background job. It then shows a temporary ticket number and returns
            // home. If the insert fails, the dialog just closes.
            AlertDialog.Builder builder = new AlertDialog.Builder(SendComplaintActivity.this);
            builder.setMessage(R.string.do_you_want_save_offence);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            boolean insertStatus = database.addDataValueOffline(rcNumber.getText().toString().trim().toUpperCase(), offence, comment.getText().toString(), outImageFile, outVideoFile, address.getText().toString(), manualAddress.getText().toString(), mLatitude, mLongitude, 0, timeStamp);

                            if (insertStatus) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Log.e(TAG, ": Job Scheduled");
                                    Util.scheduleJob(SendComplaintActivity.this);
                                }
                                // The temporary ticket id is the current time as yyyyMMddHHmmss,
                                // so the message shows "#TEMP_" followed by 14 digits.
                                String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                                AlertDialog.Builder alert = new AlertDialog.Builder(
                                        SendComplaintActivity.this);
                                alert.setMessage("Your complaint ticket number #TEMP_" + id + " has been saved successfully.");
                                alert.setCancelable(false);
                                alert.setPositiveButton(SendComplaintActivity.this.getResources().getString(R.string.Ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                startActivity(new Intent(SendComplaintActivity.this, HomeActivity.class));
                                                finish();
                                                dialog.dismiss();
                                            }
                                        });
                                alert.show();
                            }
                        }
                    });
            // No keeps the user on the form with the button usable again.
            builder.setNegativeButton(getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            send.setAlpha(1);
                            send.setEnabled(true);
                            dialog.dismiss();

                        }
                    });
            builder.show();
        }

    }

    /**
     * Decodes an image file in two passes: the first reads only the bounds, and the second decodes
     * at a power-of-two sample size and turns the result upright from its EXIF orientation. IO
     * errors give null.
     */
    private Bitmap decodeMyFile(File file) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), o);

            Matrix matrix = new Matrix();

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 640;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // The scale doubles while both sides divided by it stay at least 640 and it is at most
            // 8, so it ends at 1, 2, 4, 8 or 16. A 4000x3000 image goes through 1, 2 and 4 and
            // stops at 8 (4000/8 = 500 < 640); an 800x600 image stays at 1.
            while (true) {
                if (width_tmp / scale < REQUIRED_SIZE
                        || height_tmp / scale < REQUIRED_SIZE
                        || scale > 8) {
                    break;
                }
                scale *= 2;
            }
            Log.e(TAG, "decodeMyFile:scale " + scale);
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            Bitmap b = null;

            ExifInterface exif = new ExifInterface(file.toString());

            // A missing orientation tag counts as normal, so the default branch returns the
            // sampled image unrotated.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    b = BitmapFactory.decodeFile(file.getPath(), o2);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                            b.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    b = BitmapFactory.decodeFile(file.getPath(), o2);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                            b.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    b = BitmapFactory.decodeFile(file.getPath(), o2);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                            b.getHeight(), matrix, true);
                    break;
                default:
                    matrix.postRotate(0);
                    b = BitmapFactory.decodeFile(file.getPath(), o2);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                            b.getHeight(), matrix, true);
                    break;
            }

            Log.e(TAG, "decodeMyFile: " + b.getWidth() + "::" + b.getHeight());

            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the chosen photo and video, and the photo the camera app is taking, across recreation,
     * for example when the system kills this screen while the camera app is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("uri", finalImageCaptureUri);
        outState.putParcelable("captureUri", mImageCaptureUri);
        outState.putSerializable("storageDir", mediaStorageDir);
        outState.putParcelable("uriVideo", finalVideoUri);
        Log.e(TAG, "onSaveInstanceState: " + finalImageCaptureUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the four saved values. Android calls this after onStart and before a pending
     * onActivityResult, so the capture handler finds mediaStorageDir and mImageCaptureUri again
     * after the process was recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        finalImageCaptureUri = savedInstanceState.getParcelable("uri");
        finalVideoUri = savedInstanceState.getParcelable("uriVideo");
        mImageCaptureUri = savedInstanceState.getParcelable("captureUri");
        mediaStorageDir = (File) savedInstanceState.getSerializable("storageDir");

        Log.e(TAG, "onRestoreInstanceState: " + finalImageCaptureUri);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Builds the full-screen video dialog once. Its play button moves between three states: resume
     * from the stored position, start from the beginning, or pause and store the position. The
     * other buttons stay hidden during playback.
     */
    private void showVideoPreview() {
        videoDialog = new Dialog(SendComplaintActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        videoDialog.setContentView(R.layout.dialog_video);
        videoDialog.setCanceledOnTouchOutside(true);

        final ImageView _continue = (ImageView) videoDialog.findViewById(R.id._continue);
        final ImageView remove = (ImageView) videoDialog.findViewById(R.id.remove);
        final ImageView retake = (ImageView) videoDialog.findViewById(R.id.retake);

        videoView = (VideoView) videoDialog.findViewById(R.id.videoview);

        final ImageView play = (ImageView) videoDialog.findViewById(R.id.play);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setBackgroundResource(0);
                // Resuming after a pause seeks to the stored position rather than reloading the
                // video.
                if (videoResumed) {
                    videoView.seekTo(stopVideoPosition);
                    videoView.start();
                    play.setVisibility(View.GONE);
                    retake.setVisibility(View.GONE);
                    _continue.setVisibility(View.GONE);
                    remove.setVisibility(View.GONE);
                    play.setImageResource(R.drawable.pause);
                    isVideoPlaying = true;
                    videoResumed = false;
                    videoPauseButtonActivate = true;
                } else if (!isVideoPlaying) {
                    try {
                        videoView.setVideoURI(finalVideoUri);
                        videoView.requestFocus();
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        isVideoPlaying = true;
                        play.setImageResource(R.drawable.pause);
                        play.setVisibility(View.GONE);
                        remove.setVisibility(View.GONE);
                        videoPauseButtonActivate = true;
                        _continue.setVisibility(View.GONE);
                        retake.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Pausing stores the position so a later resume, or onResume, can seek back to
                    // it.
                    stopVideoPosition = videoView.getCurrentPosition();
                    videoView.pause();
                    isVideoPlaying = false;
                    videoResumed = true;
                    play.setImageResource(R.drawable.play);
                    _continue.setVisibility(View.VISIBLE);
                    retake.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.VISIBLE);

                    videoPauseButtonActivate = false;
                }
            }
        });

        // At the end, the state resets so the next tap reloads and plays from the start.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setImageResource(R.drawable.play);
                play.setVisibility(View.VISIBLE);
                isVideoPlaying = false;
                videoResumed = false;
                _continue.setVisibility(View.VISIBLE);
                retake.setVisibility(View.VISIBLE);
                remove.setVisibility(View.VISIBLE);
                videoPauseButtonActivate = false;
            }
        });

        // A tap shows a hidden play button, or hides it again during playback; returning false
        // leaves the VideoView's own touch handling in place.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (play.getVisibility() == View.GONE) {
                    play.setVisibility(View.VISIBLE);
                } else if (videoPauseButtonActivate) {
                    play.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Keeps the video and closes the dialog; finalVideoUri stays set.
        _continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoDialog.dismiss();
                videoCamera.setImageResource(R.drawable.video2);
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeVideoWarning();
            }
        });

        // Records a replacement into the traffic_sentinel folder under DCIM; the new result
        // replaces finalVideoUri in onActivityResult.
        retake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "traffic_sentinel");
                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.e("MyCameraApp", "failed to create directory");
                    }
                }
                startVideoRecorder();

                videoDialog.dismiss();
            }
        });
    }

    /**
     * After confirmation, forgets the video and resets the first-time flag, so the next tap on the
     * video button records anew instead of previewing.
     */
    public void removeVideoWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SendComplaintActivity.this);
        builder.setMessage(getResources().getString(R.string.warning_remove_video));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finalVideoUri = null;
                        isVideoCapturedFirstTime = true;

                        videoCamera.setImageResource(R.drawable.video_normal);
                        videoDialog.dismiss();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Builds the full-screen photo dialog once; captureImage and the gallery result fill
     * imageViewContainer before it is shown.
     */
    private void showPhotoPreview() {
        photoDialog = new Dialog(SendComplaintActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        photoDialog.setContentView(R.layout.dialog_photo);
        final ImageView _continue = (ImageView) photoDialog.findViewById(R.id._continue);
        final ImageView remove = (ImageView) photoDialog.findViewById(R.id.remove);
        final ImageView retake = (ImageView) photoDialog.findViewById(R.id.retake);
        imageViewContainer = (ImageView) photoDialog.findViewById(R.id.image_container);
        _continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                camera.setImageResource(R.drawable.camera_fill);

                photoDialog.dismiss();
            }
        });

        // Retake repeats the first-capture path of captureImage: a fresh timestamped file and a
        // FileProvider URI from Android N on. The result comes back through onActivityResult under
        // REQUEST_IMAGE_CAPTURE.
        retake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "traffic_mitra");
                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d("MyCameraApp", "failed to create directory");
                    }
                }
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // place where to store camera taken picture
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                File photo = new File(mediaStorageDir.getPath() + File.separator + "traffic_mitra" + timeStamp + ".jpg");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    mImageCaptureUri = FileProvider.getUriForFile(SendComplaintActivity.this,
                            "com.velvadex.trafficsentinel.provider", photo);
                } else {
                    mImageCaptureUri = Uri.fromFile(photo);
                }


                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                // start the image capture Intent
                startActivityForResult(captureIntent, REQUEST_IMAGE_CAPTURE);
                photoDialog.dismiss();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhotoWarning();
            }
        });
    }

    /**
     * After confirmation, forgets the photo and resets the first-time flag, so the camera button
     * starts a new capture.
     */
    public void removePhotoWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SendComplaintActivity.this);
        builder.setMessage(getResources().getString(R.string.warning_remove_photo));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finalImageCaptureUri = null;
                        isCameraOpenFirstTime = true;

                        camera.setImageResource(R.drawable.camera_normal);
                        photoDialog.dismiss();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }


    /**
     * Builds a bottom sheet offering the camera, the gallery or cancel; it is anchored at the
     * bottom and spans the full width.
     */
    private void imageSelectionDialog() {
        imageSelecetioDialog = new Dialog(SendComplaintActivity.this, R.style.CustomBottomDialog);
        imageSelecetioDialog.setContentView(R.layout.dialog_image_selection);
        imageSelecetioDialog.setCanceledOnTouchOutside(true);
        Window window = imageSelecetioDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Clears only the keep-screen-on bit and leaves the other window flags as they are.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(lp);
        imageSelecetioDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button cancel = (Button) imageSelecetioDialog.findViewById(R.id.cancel_btn);
        TextView openCamera = (TextView) imageSelecetioDialog.findViewById(R.id.open_camera);
        TextView openGallery = (TextView) imageSelecetioDialog.findViewById(R.id.gallery_select);
        openCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "traffic_mitra");
                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d("MyCameraApp", "failed to create directory");
                    }
                }
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // place where to store camera taken picture
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                File photo = new File(mediaStorageDir.getPath() + File.separator + "traffic_mitra" + timeStamp + ".jpg");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    mImageCaptureUri = FileProvider.getUriForFile(SendComplaintActivity.this,
                            "com.velvadex.trafficsentinel.provider", photo);
                } else {
                    mImageCaptureUri = Uri.fromFile(photo);
                }

                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                // start the image capture Intent
                startActivityForResult(captureIntent, REQUEST_IMAGE_CAPTURE);

                Log.e(TAG, "onClick: " + mImageCaptureUri.getPath());

                imageSelecetioDialog.dismiss();

            }
        });

        // The gallery pick returns a content URI, which onActivityResult turns into a file path
        // through the DATA column.
        openGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);

                imageSelecetioDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSelecetioDialog.dismiss();
            }
        });
    }

    /**
     * Moves the map to the fix at zoom 17 and restarts the ripple each time. Only the first call
     * fills the address by reverse geocoding; later fixes leave the address as the user left it.
     */
    private void setLatLng(double lat, double lng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17.0f));

        if (locationFirstTime) {
            new GetAddressAsyncTask(SendComplaintActivity.this, address).execute(getString(R.string.API_ADDRESS) + getString(R.string.mapApiKey) + "&latlng=" + lat + "," + lng);
            locationFirstTime = false;
        }
        rippleBackground.startRippleAnimation();
    }

    /**
     * Turns the held photo into a new JPEG at quality 80, built from the downsampled and rotated
     * bitmap of decodeMyFile. It returns the new path; when the write fails, that path is still
     * returned.
     */
    public String compressImage(String imageUri) {
        String filePath = getRealPathFromURI(imageUri);
        Bitmap bmp = decodeMyFile(new File(filePath));

        String filename = getFilename();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            Log.e(TAG, "compressImage: " + bmp.getWidth() + "x" + bmp.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Asks the content resolver for the DATA column of the first row; when the query returns null,
     * the URI's own path is used.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Creates traffic_mitra/Images under external storage if needed and names the file by the
     * current milliseconds; for example 12345 gives ".../traffic_mitra/Images/12345.jpg".
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "traffic_mitra/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Handles three results: a camera photo, a gallery pick and a recorded video. The request
     * codes differ, so at most one branch runs per call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "onActivityResult: RequestCOde: " + requestCode);
        Log.e(TAG, "onActivityResult: " + mImageCaptureUri);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            try {
                // On SDK 24 and up the camera was given a FileProvider URI; the photo is the file of
                // that name in mediaStorageDir, and its file URI is kept from here on.
                mImageCaptureUri = Uri.fromFile(new File(mediaStorageDir, mImageCaptureUri.getLastPathSegment()));
                // Decoding checks that the photo is readable. A null bitmap makes getWidth throw,
                // and the catch shows the "try again" toast without accepting the photo.
                bitmap = decodeMyFile(new File(mImageCaptureUri.getPath()));
                Log.e(TAG, "onActivityResult: " + bitmap.getWidth() + ":" + bitmap.getHeight());

                isCameraOpenFirstTime = false;
                camera.setImageResource(R.drawable.camera_fill);
                userInteractionStatus = true;
                // The photo is accepted only after it decodes, and as a file URI, which is what
                // decodeMyFile and compressImage expect.
                finalImageCaptureUri = mImageCaptureUri;
            } catch (Exception e) {
                Log.e("onActivityResult: ", e.toString());
                Toast.makeText(SendComplaintActivity.this, "Problem with camera...Please try again!", Toast.LENGTH_SHORT).show();
            }
        }

        // When an Image is picked
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            // Get the Image from data

            Uri selectedImage = data.getData();
            // The DATA column gives the picked image's file path, which the rest of the class
            // handles like a camera file.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);

            Log.e("MainActivity", "onActivityResult: ImagePath: " + imgDecodableString);
            cursor.close();

            // Parsing a plain path gives a URI whose getPath returns that path, which is how
            // decodeMyFile, getOrientation and compressImage read it later.
            mImageCaptureUri = Uri.parse(imgDecodableString);

            finalImageCaptureUri = mImageCaptureUri;

            Log.e(TAG, "onClick: " + mImageCaptureUri.getPath());

            // The preview image is filled at once, so opening the photo dialog later shows the
            // picked image.
            imageViewContainer.setImageURI(mImageCaptureUri);

            if (getOrientation(mImageCaptureUri).equalsIgnoreCase("portrait")) {
                imageViewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageViewContainer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            isCameraOpenFirstTime = false;
            camera.setImageResource(R.drawable.camera_fill);
            userInteractionStatus = true;
        }

        // On success the recorder's URI points at the saved file. Its path becomes finalVideoUri
        // and the file is kept for building thumbnails.
        if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if (resultCode == RESULT_OK) {

                // GET VIDEO FILE
                File tempFile = new File(data.getData().getPath());
                Log.e(TAG, "onActivityResult: " + String.format("Saved to: %s, size: %s", tempFile.getAbsolutePath(), Util.fileSize(tempFile)));

                videoCamera.setImageResource(R.drawable.video2);


                isVideoCapturedFirstTime = false;

                finalVideoUri = Uri.parse(tempFile.getPath());
                finalvideomediaFile = tempFile;


                userInteractionStatus = true;
            } else if (data != null) {
                // On failure the recorder puts the exception in the "mcam_error" extra, and its
                // message is shown in a toast.
                Exception e = (Exception) data.getSerializableExtra("mcam_error");
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reads only the bounds. Height greater than width means portrait, so a square image counts as
     * landscape, and a decode failure, which leaves both sides 0, does too.
     */
    private String getOrientation(Uri file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(new File(file.getPath()).getAbsolutePath(), options);
            if (options.outHeight > options.outWidth) {
                return "portrait";
            } else {
                return "landscape";
            }

        } catch (Exception e) {
            return "landscape";
        }
    }

    /**
     * Binds every view field and creates the connection detector and the database; everything else
     * in onCreate depends on these being set first.
     */
    private void initViews() {
        address = (EditText) findViewById(R.id.address);
        addressTEL = (TextInputLayout) findViewById(R.id.editTextLocation);
        manualAddress = (EditText) findViewById(R.id.manual_address_et);
        camera = (ImageView) findViewById(R.id.camera);
        videoCamera = (ImageView) findViewById(R.id.video_camera);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        send = (Button) findViewById(R.id.send);
        rcNumber = (EditText) findViewById(R.id.rcNumber);
        comment = (EditText) findViewById(R.id.comment);
        satellite = (ImageView) findViewById(R.id.satellite);
        connectionInfo = (RelativeLayout) findViewById(R.id.connection_info);
        centerView = (TextView) findViewById(R.id.center_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        customMarker = (ImageView) findViewById(R.id.marker);
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        detector = new ConnectionDetector(getApplicationContext());
        database = new Database(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        orientation = (ImageView) findViewById(R.id.change_orientation);
        date = (EditText) findViewById(R.id.date_et);
        time = (EditText) findViewById(R.id.time_et);

        rcNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The three watchers only show a toast when a field reaches exactly 10, 250 or 500
                // characters; they do not cut the text.
                if (s.length() == 10) {
                    Toast.makeText(SendComplaintActivity.this, "Character limit reached", Toast.LENGTH_SHORT).show();
                }
            }
        });

        manualAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 250) {
                    Toast.makeText(SendComplaintActivity.this, "Character limit reached", Toast.LENGTH_SHORT).show();
                }
            }
        });

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 500) {
                    Toast.makeText(SendComplaintActivity.this, "Character limit reached", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same rule as the toolbar arrow: any photo, video, comment or registration number leads to
     * the data-loss warning, otherwise the screen goes straight home.
     */
    @Override
    public void onBackPressed() {
        if (userInteractionStatus || !comment.getText().toString().isEmpty() || !rcNumber.getText().toString().isEmpty())
            showWarning();
        else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Yes goes home and discards the form; No leaves it as it is.
     */
    public void showWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SendComplaintActivity.this);
        builder.setMessage(getResources().getString(R.string.data_loss_warn));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(SendComplaintActivity.this, HomeActivity.class));
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Sets googleMap once the map is ready and configures it only if a location permission is
     * held. With gestures and zoom controls off, the map moves only through setLatLng. Until the
     * callback runs, googleMap is null.
     */
    public void showMap(Double lat, Double lng) throws Exception {
        ((TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMapReady) {
                googleMap = googleMapReady;

                if (ActivityCompat.checkSelfPermission(SendComplaintActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SendComplaintActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(false);
                googleMap.setTrafficEnabled(true);
                googleMap.setIndoorEnabled(true);
                googleMap.setBuildingsEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        });
    }

    /**
     * Stops the ripple while the screen is hidden; the next fix restarts it through setLatLng.
     */
    @Override
    protected void onStop() {
        super.onStop();
        rippleBackground.stopRippleAnimation();
        Log.e(TAG, "onStop: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns true when either fine or coarse location is granted. When neither is, it asks for
     * fine location and returns false, and the answer arrives under
     * MY_PERMISSIONS_REQUEST_ACCESS_LOCATION. onLocationChanged calls it on every fix.
     */
    public boolean checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(SendComplaintActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(SendComplaintActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SendComplaintActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);

            return false;
        }
        return true;
    }

    /**
     * Collects camera and storage permissions that are missing. If any are, it requests them
     * together and returns false, so the caller stops and the result handler continues the
     * capture.
     */
    public boolean checkCameraPermission() {
        List<String> permissionsNeeded = new ArrayList<String>();

        if (ActivityCompat.checkSelfPermission(SendComplaintActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add("android.permission.CAMERA");
        if (ActivityCompat.checkSelfPermission(SendComplaintActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(SendComplaintActivity.this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    MY_PERMISSIONS_REQUEST_ACCESS_CAMERA);

            return false;
        }
        return true;
    }

    /**
     * Same check as checkCameraPermission, but under the video request code, so a grant starts the
     * recorder.
     */
    public boolean checkVideoCameraPermission() {
        List<String> permissionsNeeded = new ArrayList<String>();

        if (ActivityCompat.checkSelfPermission(SendComplaintActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add("android.permission.CAMERA");

        }

        if (ActivityCompat.checkSelfPermission(SendComplaintActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(SendComplaintActivity.this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    MY_PERMISSIONS_REQUEST_ACCESS_VIDEO);

            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_CAMERA: {

                // Only the first result is checked; for example, when camera and storage are
                // requested together, a granted camera with a denied storage still calls
                // captureImage.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e(TAG, "onRequestPermissionsResult: imageSelecetioDialog.show()");
                    captureImage();

                } else {

                    Toast.makeText(SendComplaintActivity.this, R.string.camera_permission_is_required_to_click_a_picture, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Both permissions start as granted, so one missing from the answer counts as
                // granted and only an actual denial blocks the audio dialog.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        audioDialog.show();
                    } else {
                        Toast.makeText(this, R.string.All_permission_are_reuired_to_record_an_audio, Toast.LENGTH_SHORT)
                                .show();
                    }
                }


            }
            break;

            case MY_PERMISSIONS_REQUEST_ACCESS_VIDEO: {
                // A grant sets the folder and starts recording directly, without making the user
                // tap the button again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "traffic_mitra");
                    startVideoRecorder();

                } else {

                    Toast.makeText(SendComplaintActivity.this, R.string.camera_premission_is_reuquired_to_record_a_video, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // With a grant, a connected client starts updates at once, and an unconnected one
                // connects so onConnected starts them; a null client is rebuilt. A refusal closes
                // the screen, because a report needs a location.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        if (checkLocationPermission())
                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                        Log.v(TAG, "Location update resumed .....................");
                    } else if (googleApiClient != null && !googleApiClient.isConnected()) {
                        googleApiClient.connect();
                    } else {
                        if (googleApiClient == null) {
                            locationRequest = LocationRequest.create();
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            locationRequest.setInterval(INTERVAL);
                            locationRequest.setFastestInterval(FASTEST_INTERVAL);

                            googleApiClient = new GoogleApiClient.Builder(SendComplaintActivity.this)
                                    .addApi(LocationServices.API)
                                    .addConnectionCallbacks(this)
                                    .addOnConnectionFailedListener(this).build();

                            if (googleApiClient != null) {
                                googleApiClient.connect();
                            }
                        }
                    }
                } else {
                    Toast.makeText(SendComplaintActivity.this, R.string.location_permission_is_required_to_run_the_app, Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }

        }
    }

    /**
     * A forward geocoding result replaces the report coordinates, so the report uses the geocoded
     * spot rather than the last fix.
     */
    @Override
    public void onGeocodeComplete(Double latitude, Double longitude) {
        Log.e(TAG, "onGeocodeComplete: Latitude: " + latitude + " Longitude: " + longitude);

        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Location updates can only be requested once the client is connected and a location
     * permission is held; without one, this returns and onRequestPermissionsResult starts them
     * after a grant.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "Location Client Connected!!!");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        Log.e(TAG, "Using CurrentLocation");
    }

    /**
     * Does nothing without a location permission or before the client is connected; getLocation
     * calls it to retry when no accurate fix is stored.
     */
    public void setLocationRequest() throws Exception {
        if (ActivityCompat.checkSelfPermission(locationActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(locationActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (googleApiClient.isConnected()) {
            fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * The location field keeps only fixes of 50 metres or better, but the map and coordinates
     * follow every fix. A fix at 80 metres moves the map while getLocation still returns the older
     * one.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.e("onLocationChange", this.getClass().getName() + location.getAccuracy());
        if (location.getAccuracy() <= MINIMUM_ACCURACY) {
            this.location = location;
        }

        if (checkLocationPermission()) {
            Log.e(TAG, "onLocationChanged: lat: " + location.getLatitude());
            Log.e(TAG, "onLocationChanged: lng: " + location.getLongitude());

            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            cLatitude = location.getLatitude();
            cLongitude = location.getLongitude();

            try {
                setLatLng(mLatitude, mLongitude);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shows four decimals; for example 12.971598 is shown as "12.9716".
            centerView.setText(String.format("%.4f", mLatitude) + "," + String.format("%.4f", mLongitude));
            Log.e("onNewLocationAvailable:", String.valueOf(mLatitude) + String.valueOf(mLongitude));
        }
    }

    /**
     * Returns the stored accurate fix, or else retries the update request and returns a 0,0
     * location, which the send check treats as no location.
     */
    public Location getLocation() {
        if (location != null) {
            Log.e(getClass().getName(), "Location from service" + this.location.getLongitude() + " x " + this.location.getLatitude());
            return location;
        } else {
            try {
                setLocationRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(getClass().getName(), "Sending Custom Location from service");
            Location location = new Location("");
            location.setLatitude(0);
            location.setLongitude(0);
            return location;
        }
    }

    /**
     * True when GPS or network location is enabled; a provider whose check throws counts as
     * disabled.
     */
    private boolean checkLocationOnOFF() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (gps_enabled || network_enabled) {
            return true;
        }

        return false;
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy request. When they can
     * be fixed, a system dialog is opened from the given activity; success and other codes only
     * log or do nothing.
     */
    private void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity) {

        final LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // setAlwaysShow(true) shows the settings dialog without the "never" option.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.d("onlocation", "yes");
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        // Location settings are not satisfied, but the user can fix them from a dialog.
                        try {
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }

            }
        });

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
