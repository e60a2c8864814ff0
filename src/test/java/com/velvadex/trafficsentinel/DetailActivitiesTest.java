/*
 * Drives the two detail screens end to end against the local backend. A report saved on the phone
 * is opened from the In progress tab, shown, viewed full size and resent. A report uploaded
 * directly to the backend is opened from the Done tab with its image and video. Each test logs in
 * with the same phone number and seeds the offence table first, so offence codes show as names
 * such as "Offence 101".
 */
package com.velvadex.trafficsentinel;

import static com.velvadex.trafficsentinel.TestSupport.idleUntil;
import static com.velvadex.trafficsentinel.TestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvadex.trafficsentinel.Activity.DoneDetailActivity;
import com.velvadex.trafficsentinel.Activity.FullImageActivity;
import com.velvadex.trafficsentinel.Activity.FullVideoViewActivity;
import com.velvadex.trafficsentinel.Activity.HomeActivity;
import com.velvadex.trafficsentinel.Activity.InProgressDetailActivity;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.Fragment.DoneFragment;
import com.velvadex.trafficsentinel.Fragment.InProgressFragment;
import com.velvadex.trafficsentinel.Utility.MultipartUtility;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivitiesTest {
    private Application app;
    private Database database;
    private String token;

    @Before
    public void setUp() throws Exception {
        // The backend is started before login, which posts to it; the returned token is kept for
        // the direct upload in the last test.
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        token = TestSupport.login(app, "9876543210");
        TestSupport.seedOffences(app);
        database = new Database(app);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the first row of a Home tab and returns the screen it opens. */
    private static Intent openFirstRow(Class<? extends Fragment> tab) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
                list.findViewHolderForAdapterPosition(0).itemView.performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void savedReportShowsAndIsResentThenDeleted() throws Exception {
        File photo = TestSupport.writePhoto(new File(app.getCacheDir(), "saved.jpg"));
        // Offences are stored as a comma-terminated list. The detail screen shows "101,104," as
        // "Offence 101,Offence 104", so the trailing comma adds no empty entry.
        database.addDataValueOffline("AP16GH1357", "101,104,", "Helmet missing", photo.getPath(), null, "MG Road",
                null, 12.9716, 77.5946, 0, "2026-12-17 11:45");

        Intent opened = openFirstRow(InProgressFragment.class);
        InProgressDetailActivity activity = Robolectric.buildActivity(InProgressDetailActivity.class, opened).setup().get();
        assertEquals("AP16GH1357", text(activity, R.id.rcNumber));
        assertEquals("Offence 101,Offence 104", text(activity, R.id.offense));
        assertEquals("MG Road", text(activity, R.id.address));
        // The status row stays hidden for a report saved on the phone.
        assertEquals(View.GONE, activity.findViewById(R.id.statusContainer).getVisibility());

        // The full image screen receives the saved coordinates joined as "lat,lng" and the survey
        // date as stored.
        activity.findViewById(R.id.imageview).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        FullImageActivity fullImage = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        assertEquals("12.9716,77.5946", text(fullImage, R.id.latlng));
        assertEquals("2026-12-17 11:45", text(fullImage, R.id.timestamp));
        assertNotNull(((ImageView) fullImage.findViewById(R.id.full_image)).getDrawable());

        // Send uploads the saved report. The test waits for the ticket dialog, confirms it, then
        // checks that the row left the database and that Home was reopened.
        activity.findViewById(R.id.send).performClick();
        idleUntil(() -> latestDialogMessage().startsWith("Your complaint ticket number"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(database.getDetailList(0).isEmpty());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idWithNoSavedRowClosesTheScreen() {
        // Id 999 matches no saved row, and the screen finishes itself during setup instead of
        // showing empty fields.
        Intent intent = new Intent(app, InProgressDetailActivity.class).putExtra("id", "999").putExtra("tabStatus", 0);
        assertTrue(Robolectric.buildActivity(InProgressDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void uploadedReportShowsWhatTheBackendHolds() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        // Only eight bytes are written; the assertions look at the upload and at the URL handed to
        // the player.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Posts the complaint straight to the create API, bypassing the phone's database, so the
        // report reaches the app only through the Done tab.
        MultipartUtility upload = new MultipartUtility(app.getString(R.string.CREATE_COMPLAINT_API), "UTF-8");
        upload.addFormField("token", token);
        upload.addFormField("rc_number", "GJ01QR2468");
        upload.addFormField("offences", "102,110,");
        upload.addFormField("comment", "Raced through the signal");
        upload.addFormField("address", "MG Road");
        upload.addFormField("manual_address", "Opposite the mall");
        upload.addFormField("latitude", "12.9716");
        upload.addFormField("longitude", "77.5946");
        upload.addFormField("survey_date", "2026-12-17 18:20");
        upload.addFilePart("photo", TestSupport.writePhoto(new File(app.getCacheDir(), "up.jpg")));
        upload.addFilePart("video", video);
        // The complaint number is read from data.complaint_number.id[0] of the reply.
        String number = new JSONObject(upload.finish()).getJSONObject("data").getJSONObject("complaint_number")
                .getJSONArray("id").getString(0);

        Intent opened = openFirstRow(DoneFragment.class);
        // Done rows pass the id as an int extra, so the number string is parsed to compare.
        assertEquals(Integer.parseInt(number), opened.getIntExtra("id", 0));
        DoneDetailActivity activity = Robolectric.buildActivity(DoneDetailActivity.class, opened).setup().get();
        // The detail is fetched after setup, so the test waits until the RC number is filled.
        idleUntil(() -> !text(activity, R.id.rcNumber).isEmpty());
        assertEquals("#" + number, activity.getSupportActionBar().getTitle());
        assertEquals("GJ01QR2468", text(activity, R.id.rcNumber));
        assertEquals("Offence 102,Offence 110", text(activity, R.id.offense));
        // The manual address is shown in place of the geocoded one. With status Pending, the
        // reason row and the send button are hidden.
        assertEquals("Opposite the mall", text(activity, R.id.address));
        assertEquals("Pending", text(activity, R.id.status));
        assertEquals(View.GONE, activity.findViewById(R.id.reasonContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.send).getVisibility());
        ImageView image = activity.findViewById(R.id.imageview);
        idleUntil(() -> image.getDrawable() != null);

        image.performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals("done", full.getStringExtra("activityName"));
        // The survey date sent without seconds comes back from the backend with ":00" appended.
        assertEquals("2026-12-17 18:20:00", full.getStringExtra("timeStamp"));
        activity.findViewById(R.id.videoContainer).performClick();
        Intent fullVideo = shadowOf(activity).getNextStartedActivity();
        FullVideoViewActivity player = Robolectric.buildActivity(FullVideoViewActivity.class, fullVideo).setup().get();
        VideoView videoView = player.findViewById(R.id.videoview);
        // The player streams the uploaded file from the backend's files path, not the local copy.
        assertTrue(shadowOf(videoView).getVideoURIString().matches("http://localhost:8086/files/.+\\.mp4"));
        assertTrue(videoView.isPlaying());
    }
}
