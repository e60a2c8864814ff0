/*
 * Tests the complaint report screen end to end against the local backend. setUp starts the backend
 * and points external storage at one fixed directory. It grants location, camera and storage
 * permissions, logs a number in for a token, seeds offences 101 to 111 and zeroes the activity's
 * static coordinates. Helpers open the screen, feed it a location through onLocationChanged, fill
 * the rc number and manual address, tap an offence in the RecyclerView, and answer the camera
 * intent with a real JPEG. The tests cover the ordered send checks, online and offline sending,
 * the fallbacks when an upload fails, the time picker, address refresh, the permission request,
 * and the photo and map controls.
 */
package com.velvadex.trafficsentinel;

import static com.velvadex.trafficsentinel.TestSupport.idleUntil;
import static com.velvadex.trafficsentinel.TestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.velvadex.trafficsentinel.Activity.HomeActivity;
import com.velvadex.trafficsentinel.Activity.SendComplaintActivity;
import com.velvadex.trafficsentinel.Async.SendDetailsAsyncTask;
import com.velvadex.trafficsentinel.Async.UploadJobService;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.Utility.Prefrence;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendComplaintActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // One storage root for the whole run: FileProvider keeps the first root it saw.
        ShadowEnvironment.setExternalStorageDirectory(new File("target/external").getAbsoluteFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stores a token the backend issued for this number, so uploads in these tests run as a
        // logged-in user.
        TestSupport.login(app, "9876543210");
        TestSupport.seedOffences(app);
        // mLatitude and mLongitude are static, so a location from one test would otherwise carry
        // into the next; sendChecksRunInOrder relies on starting with none.
        SendComplaintActivity.mLatitude = 0;
        SendComplaintActivity.mLongitude = 0;
    }

    private SendComplaintActivity open() {
        SendComplaintActivity activity = Robolectric.buildActivity(SendComplaintActivity.class).setup().get();
        // The online and refresh tests wait for the address field to name MG Road after this
        // location arrives.
        giveFix(activity, 12.9716, 77.5946);
        return activity;
    }

    private static void giveFix(SendComplaintActivity activity, double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // Delivers the location by calling the activity's callback directly, with 10 m accuracy,
        // instead of through a provider.
        activity.onLocationChanged(location);
    }

    private static void fill(SendComplaintActivity activity, String rcNumber, String manualAddress) {
        ((EditText) activity.findViewById(R.id.rcNumber)).setText(rcNumber);
        ((EditText) activity.findViewById(R.id.manual_address_et)).setText(manualAddress);
    }

    /** The report screen with a fix, an rc number, a typed address, one offence and a taken photo. */
    private SendComplaintActivity openFilled(String rcNumber, String manualAddress, int offence) throws Exception {
        SendComplaintActivity activity = open();
        fill(activity, rcNumber, manualAddress);
        selectOffence(activity, offence);
        takePhoto(activity);
        return activity;
    }

    private List<JobInfo> pendingJobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    private static String send(SendComplaintActivity activity) {
        activity.findViewById(R.id.send).performClick();
        return latestDialogMessage();
    }

    private void selectOffence(SendComplaintActivity activity, int position) {
        RecyclerView offences = activity.findViewById(R.id.recycler_view);
        // The RecyclerView binds holders only for laid-out positions, so a far position such as 8
        // has no holder until it has been scrolled into view.
        offences.scrollToPosition(position);
        // Layout runs on the main looper, so the wait idles until the holder for that position
        // exists.
        idleUntil(() -> offences.findViewHolderForAdapterPosition(position) != null);
        offences.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void takePhoto(SendComplaintActivity activity) throws Exception {
        // The result carries no data intent because the photo is already written at the
        // EXTRA_OUTPUT location the activity chose.
        shadowOf(activity).receiveResult(openCamera(activity, true), Activity.RESULT_OK, null);
    }

    /** Taps the camera button and returns the capture request, writing the photo when taken. */
    private static Intent openCamera(SendComplaintActivity activity, boolean taken) throws Exception {
        activity.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes under DCIM/traffic_mitra, named after the output URI's last segment; when
        // taken is false nothing is written, as after a cancelled capture.
        if (taken) {
            TestSupport.writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/traffic_mitra/" + output.getLastPathSegment()));
        }
        return capture;
    }

    @Test
    public void photoIsKeptWhenTheScreenIsRecreatedWhileTheCameraIsOpen() throws Exception {
        ActivityController<SendComplaintActivity> controller = Robolectric.buildActivity(SendComplaintActivity.class).setup();
        Intent capture = openCamera(controller.get(), true);
        // recreate destroys and rebuilds the activity while the capture is pending, so the result
        // reaches a new instance that must still know where the photo was written.
        SendComplaintActivity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, null);
        // camera_fill is the icon shown once a photo is attached; camera_normal is shown without
        // one.
        assertEquals(R.drawable.camera_fill, shownResource(recreated.findViewById(R.id.camera)));
    }

    @Test
    public void cancelledCameraLeavesThePhotoMissing() throws Exception {
        SendComplaintActivity activity = open();
        fill(activity, "KA01AB1234", "Near the bus stop");
        selectOffence(activity, 0);
        // Everything else is filled before the camera is cancelled, so the image check is the
        // first send check to fail.
        shadowOf(activity).receiveResult(openCamera(activity, false), Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.image_mandatory), send(activity));
    }

    @Test
    public void onlineReportReachesTheBackendAndShowsTheTicket() throws Exception {
        SendComplaintActivity activity = openFilled("KA01AB1234", "Near the bus stop", 0);
        EditText address = activity.findViewById(R.id.address);
        // Waits for the address looked up from the location to arrive before sending.
        idleUntil(() -> address.getText().toString().contains("MG Road"));
        // Position 4 is tapped in addition to position 0 from openFilled; the backend later
        // reports "101,105", so taps add to the selection rather than replace it.
        selectOffence(activity, 4);
        activity.findViewById(R.id.send).performClick();

        idleUntil(() -> latestDialogMessage().startsWith("Your complaint"));
        String message = latestDialogMessage();
        assertTrue(message, message.matches("Your complaint ticket number #\\d+ has been uploaded successfully"));
        // Removing every non-digit leaves only the ticket number to look up.
        String number = message.replaceAll("\\D", "");

        // Confirming the success dialog is what starts HomeActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Reads the stored complaint back from the backend with the same token to check what was
        // uploaded.
        JSONObject detail = TestSupport.post("/api/complaint_detail",
                "token=" + Prefrence.getToken(app) + "&complaint_number=" + number)
                .getJSONArray("data").getJSONObject(0);
        assertEquals("KA01AB1234", detail.getString("rc_number"));
        // Positions 0 and 4 map to the seeded ids 101 and 105, joined by a comma with no trailing
        // one.
        assertEquals("101,105", detail.getString("offences"));
        assertEquals("Near the bus stop", detail.getString("manual_address"));
        assertTrue(detail.getString("address").contains("MG Road"));
        assertNotNull(detail.optString("photo_path", null));
    }

    @Test
    public void offlineReportIsSavedAndTheUploadJobScheduled() throws Exception {
        SendComplaintActivity activity = openFilled("MH12XY9876", "Station road", 1);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline only after the form is complete makes send ask whether to save the report
        // on the phone.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertEquals(activity.getString(R.string.do_you_want_save_offence), send(activity));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Offline tickets get TEMP_ followed by 14 digits in place of a server number.
        assertTrue(latestDialogMessage().matches("Your complaint ticket number #TEMP_\\d{14} has been saved successfully."));
        HashMap<String, String> saved = new Database(app).getDetailList(0).get(0);
        assertEquals("MH12XY9876", saved.get("rcNumber"));
        // Offences saved on the phone are kept as ids with a trailing comma, here "102," for
        // position 1.
        assertEquals("102,", saved.get("offenceName"));
        // imageUri holds a file path, and the photo written there must not be empty.
        assertTrue(new File(saved.get("imageUri")).length() > 0);
        // Saving offline schedules UploadJobService to send the report later.
        assertEquals(UploadJobService.class.getName(), pendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void sendChecksRunInOrder() throws Exception {
        // Built without open(), so no location has arrived yet and the location check can be
        // reached.
        SendComplaintActivity activity = Robolectric.buildActivity(SendComplaintActivity.class).setup().get();
        // Each send fixes one entry and exposes the next check, which pins the order: rc number
        // blank, length, character mix, location, manual address, then offence.
        assertEquals(activity.getString(R.string.rc_number_cannot_blank), send(activity));
        fill(activity, "KA01AB", "");
        // "KA01AB" has six characters, which is too short.
        assertEquals(activity.getString(R.string.rcnumber_should_be_8_chars), send(activity));
        fill(activity, "12345678", "");
        // All digits and, below, all letters both fail, so the rc number needs a mix of letters
        // and digits.
        assertEquals(activity.getString(R.string.rc_number_should_be_alphanumeric), send(activity));
        fill(activity, "ABCDEFGH", "");
        assertEquals(activity.getString(R.string.rc_number_should_be_alphanumeric), send(activity));
        fill(activity, "KA01AB1234", "");
        assertEquals(activity.getString(R.string.can_not_get_location), send(activity));
        giveFix(activity, 12.9716, 77.5946);
        assertEquals(activity.getString(R.string.please_enter_address), send(activity));
        fill(activity, "KA01AB1234", "Near the bus stop");
        assertEquals(activity.getString(R.string.please_select_offence), send(activity));

        // With change_orientation tapped and offence 8 selected, send asks for a video; once a
        // video is recorded, also selecting offence 2 brings back the photo requirement.
        activity.findViewById(R.id.change_orientation).performClick();
        selectOffence(activity, 8);
        assertEquals(activity.getString(R.string.video_mandatory), send(activity));
        recordVideo(activity);
        selectOffence(activity, 2);
        assertEquals(activity.getString(R.string.image_mandatory), send(activity));
    }

    private void recordVideo(SendComplaintActivity activity) throws Exception {
        activity.findViewById(R.id.video_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The video camera intent names its save directory in the mcam_save_dir extra; the clip is
        // written there and returned as the result's data URI.
        File video = new File(camera.getStringExtra("mcam_save_dir"), "clip.mp4");
        video.getParentFile().mkdirs();
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    @Test
    public void timePickerWritesTwelveHourTime() {
        SendComplaintActivity activity = open();
        EditText time = activity.findViewById(R.id.time_et);
        // Three times are picked in turn through the dialog's positive button, and only the last
        // field value is asserted: 12:30 shows as "12:30 PM", so noon keeps 12 and counts as PM.
        for (int[] picked : new int[][] {{14, 5}, {0, 7}, {12, 30}}) {
            time.performClick();
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateTime(picked[0], picked[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("12:30 PM", time.getText().toString());
    }

    @Test
    public void refreshIconFillsTheAddressFromTheGeocoder() {
        SendComplaintActivity activity = open();
        EditText address = activity.findViewById(R.id.address);
        idleUntil(() -> address.getText().toString().contains("MG Road"));
        // A new location alone does not replace the address: after idling, the field still names
        // MG Road.
        giveFix(activity, 28.6139, 77.2090);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(address.getText().toString().contains("MG Road"));

        // The touch lands one pixel inside the field's right edge; ACTION_UP there looks the
        // address up again for the newer location, which then names New Delhi.
        float x = address.getRight() - 1;
        address.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        idleUntil(() -> address.getText().toString().contains("New Delhi"));
    }

    @Test
    public void locationPermissionIsAskedWhenTheScreenStarts() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SendComplaintActivity activity = Robolectric.buildActivity(SendComplaintActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With fine location denied, creating the screen requests it with request code 5.
        assertEquals(5, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void unreadableReplyOffersToKeepTheReportOnThePhone() throws Exception {
        // A one-off server on a free port answers any path with a status and a message only,
        // without the ticket fields a success needs.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "{\"status\":\"1\",\"message\":\"Complaint received\"}".getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before the reply headers are sent.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        SendComplaintActivity activity = open();
        // Runs the upload task directly with thirteen positional string arguments, the server URL
        // first, bypassing the send button's checks.
        new SendDetailsAsyncTask(activity, activity.send).execute("http://localhost:" + server.getAddress().getPort() + "/",
                "KA01AB1234", "104,", "", null, null, "MG Road", "12.9716", "77.5946", "2026-12-17 10:15", "online", "", "");

        // The server's own message becomes the dialog text.
        idleUntil(() -> latestDialogMessage().equals("Complaint received"));
        server.stop(0);
        // Accepting that dialog keeps the report in the phone's database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KA01AB1234", new Database(app).getDetailList(0).get(0).get("rcNumber"));
    }

    @Test
    public void refusedOnlineUploadIsSavedOnThePhoneAndTheSessionEnds() throws Exception {
        SendComplaintActivity activity = openFilled("KL07JK1122", "Beach road", 0);
        // Replacing the stored token makes the backend refuse the upload.
        Prefrence.setToken(app, "expired");

        activity.findViewById(R.id.send).performClick();

        // The refusal shows as an expired session, while the report is still saved on the phone
        // and exactly one upload job is scheduled.
        idleUntil(() -> latestDialogMessage().equals(activity.getString(R.string.session_expired)));
        assertEquals("KL07JK1122", new Database(app).getDetailList(0).get(0).get("rcNumber"));
        assertEquals(1, pendingJobs().size());
    }

    private static int shownResource(ImageView view) {
        // Returns the drawable resource id the view currently shows, so icon states can be
        // compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void takenPhotoIsPreviewedAndCanBeRemoved() throws Exception {
        SendComplaintActivity activity = openFilled("KA01AB1234", "Near the bus stop", 0);
        ImageView camera = activity.findViewById(R.id.camera);
        assertEquals(R.drawable.camera_fill, shownResource(camera));

        // Once a photo exists, tapping the camera icon opens a preview dialog instead of the
        // camera.
        camera.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(((ImageView) preview.findViewById(R.id.image_container)).getDrawable());
        preview.findViewById(R.id.remove).performClick();
        assertEquals(activity.getString(R.string.warning_remove_photo), latestDialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.drawable.camera_normal, shownResource(camera));
        // After removal the photo is missing again, so send fails on it.
        assertEquals(activity.getString(R.string.image_mandatory), send(activity));
    }

    @Test
    public void satelliteToggleSwitchesTheMapType() {
        SendComplaintActivity activity = open();
        ImageView satellite = activity.findViewById(R.id.satellite);
        // Each tap flips the icon between satellite_on and satellite_off.
        satellite.performClick();
        assertEquals(R.drawable.satellite_on, shownResource(satellite));
        satellite.performClick();
        assertEquals(R.drawable.satellite_off, shownResource(satellite));
    }
}
