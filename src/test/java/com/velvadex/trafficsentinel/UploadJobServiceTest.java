package com.velvadex.trafficsentinel;

import static com.velvadex.trafficsentinel.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.velvadex.trafficsentinel.Async.UploadJobService;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.Utility.Prefrence;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class UploadJobServiceTest {
    private Application app;
    private Database database;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        database = new Database(app);
        database.addDataValueOffline("DL03CD4567", "107,", "Blocking the gate", null, null, "Janpath, New Delhi",
                "Gate 2", 28.6139, 77.2090, 0, "2026-12-17 09:30");
    }

    private ShadowJobService runJob() {
        UploadJobService service = Robolectric.setupService(UploadJobService.class);
        assertTrue(service.onStartJob(null));
        ShadowJobService shadow = shadowOf(service);
        idleUntil(shadow::getIsJobFinished);
        return shadow;
    }

    @Test
    public void jobUploadsSavedReportsAndDeletesThem() throws Exception {
        String token = TestSupport.login(app, "9000012345");

        ShadowJobService job = runJob();

        assertFalse(job.getIsRescheduleNeeded());
        assertTrue(database.getDetailList(0).isEmpty());
        JSONArray listed = TestSupport.post("/api/complaint_list", "token=" + token).getJSONArray("data");
        assertEquals("DL03CD4567", listed.getJSONObject(0).getString("rc_number"));
        assertEquals("2026-12-17 09:30:00", listed.getJSONObject(0).getString("survey_date"));
    }

    @Test
    public void refusedUploadKeepsTheReportAndAsksForAnotherRun() {
        Prefrence.setToken(app, "not-a-token");

        ShadowJobService job = runJob();

        assertTrue(job.getIsRescheduleNeeded());
        assertEquals(1, database.getDetailList(0).size());
    }
}
