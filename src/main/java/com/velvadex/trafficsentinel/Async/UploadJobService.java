/*
 * onStartJob hands the uploads to an AsyncTask worker thread and returns at once. The worker calls
 * SendDetailsAsyncTask's doInBackground directly, so each upload finishes before the next one
 * starts. When the loop ends, onPostExecute reports back to the scheduler through jobFinished and
 * asks for a retry whenever the failed flag was set.
 */
package com.velvadex.trafficsentinel.Async;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.util.Log;

import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.R;

import java.util.HashMap;

/**
 * The job that Util.scheduleJob schedules: uploads every report saved on the device, as
 * SendDetailsAsyncTask does for one, and deletes each one that the backend took. It asks to be
 * rescheduled when any upload failed.
 */
public class UploadJobService extends JobService {
    private static final String TAG = "UploadJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                Database database = new Database(getApplicationContext());
                boolean failed = false;
                for (HashMap<String, String> map : database.getDetailList(0)) {
                    HashMap<String, String> result = new SendDetailsAsyncTask(UploadJobService.this).doInBackground(
                            getString(R.string.CREATE_COMPLAINT_API), map.get("rcNumber"), map.get("offenceName"),
                            map.get("comment"), map.get("imageUri"), map.get("videoUri"), map.get("address"),
                            map.get("latitude"), map.get("longitude"), map.get("timestamp"), "offline", map.get("id"),
                            map.get("manualAddress"));
                    // Only status "1" counts as success; a null result or any other status leaves
                    // the row in the database and marks the run as failed.
                    if (result != null && "1".equals(result.get("status"))) {
                        database.deleteComplaint(map.get("id"));
                    } else {
                        failed = true;
                    }
                }
                return failed;
            }

            @Override
            protected void onPostExecute(Boolean failed) {
                Log.e(TAG, "onPostExecute: upload failed: " + failed);
                // Passing failed as needsReschedule makes the system run the job again later if
                // any upload failed.
                jobFinished(params, failed);
            }
        }.execute();
        // Returning true tells the system that work is still running, so the job stays active
        // until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the system to reschedule the job if it stops the job before it finishes.
        return true;
    }
}
