/*
 * Helpers shared by the screens: dialogs, date and size text, the upload job, logout, and a paged
 * list request. requestPage posts the saved token with a page number through the app's Volley
 * queue. On its answer it either passes the data array to the caller, shows the session-expired
 * dialog whose OK button calls logout to wipe the preferences and restart at login, or shows the
 * server's message or a fallback alert.
 */
package com.velvadex.trafficsentinel.Utility;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvadex.trafficsentinel.Activity.LoginActivity;
import com.velvadex.trafficsentinel.Async.UploadJobService;
import com.velvadex.trafficsentinel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Util {
    private static final String TAG = "Util";
    /**
     * A fixed id, so scheduling again replaces any pending upload job rather than adding a second
     * one.
     */
    private static final int UPLOAD_JOB_ID = 1;

    /**
     * A plain message dialog with one OK button that only closes it.
     */
    public static void showAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // Now as "yyyy-MM-dd HH:mm:ss", the form the database keeps.
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    public static String getCurrentTime() {
        // A 12-hour clock with AM/PM, so 13:05 gives "01:05 PM".
        return new SimpleDateFormat("hh:mm a").format(new Date());
    }

    /**
     * Reads value with inputPattern and writes it with outputPattern; a value that does not parse
     * gives "".
     */
    public static String formatDateFromTimeStamp(String inputPattern, String outputPattern, String value) {
        String output = "";
        try {
            Date date = new SimpleDateFormat(inputPattern).parse(value);
            output = new SimpleDateFormat(outputPattern).format(date);
        } catch (ParseException e) {
            Log.e(TAG, "formatDateFromTimeStamp: " + e.getMessage());
        }
        return output;
    }

    // The file's length as text, such as "512 B", "12.5 KB" or "3.2 MB".
    public static String fileSize(File file) {
        long size = file.length();
        // Under 1024 bytes the count is shown whole. This also keeps the exponent below at 1 or
        // more, so charAt never reads index -1.
        if (size < 1024) {
            return size + " B";
        }
        // The exponent is the largest power of 1024 not above size. For 12800 bytes,
        // log(12800)/log(1024) ≈ 1.36 truncates to 1, and 12800/1024 = 12.5 prints "12.5 KB".
        int exponent = (int) (Math.log(size) / Math.log(1024));
        return String.format("%.1f %sB", size / Math.pow(1024, exponent), "KMGT".charAt(exponent - 1));
    }

    /**
     * Schedules UploadJobService, which uploads the reports saved on the device, to run once a
     * network is there.
     */
    public static void scheduleJob(Context context) {
        // Requiring any network type means the job waits while the device is offline and runs once
        // some connection exists.
        JobInfo jobInfo = new JobInfo.Builder(UPLOAD_JOB_ID, new ComponentName(context, UploadJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    public static void showSessionExpiredDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.session_expired));
        // Not cancelable, so the dialog can only be left through OK, which always logs out.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout(context);
            }
        });
        builder.show();
    }

    // Forgets the login and opens LoginActivity as the only screen.
    public static void logout(Context context) {
        Prefrence.clear(context);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets this start from a non-activity Context, and CLEAR_TASK drops every screen
        // already in the task so Back cannot return into the logged-out app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The callback for one loaded page may throw JSONException, which requestPage catches and
     * turns into the generic alert.
     */
    public interface OnPageLoaded {
        void onPageLoaded(JSONArray data) throws JSONException;
    }

    /**
     * Asks url for one page of the user's list (token and page as form fields) and hands its
     * "data" array on. The progress bar hides on every answer.
     */
    public static void requestPage(final Context context, String url, final int page, final ProgressBar progressBar, final OnPageLoaded listener) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject json = new JSONObject(response);
                    // Only status "1" counts as success. Any other status is a failure, and its
                    // message text decides between the session-expired dialog and a plain alert
                    // showing that message.
                    if (json.getString("status").equals("1")) {
                        listener.onPageLoaded(json.getJSONArray("data"));
                    } else if (json.getString("message").contains("Your session has expired")) {
                        showSessionExpiredDialog(context);
                    } else {
                        showAlert(context, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlert(context, context.getString(R.string.pta));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and error status codes land here and show the same fallback
                // text as a bad body.
                progressBar.setVisibility(View.INVISIBLE);
                showAlert(context, context.getString(R.string.pta));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley asks for the body, so the token is read from preferences at
                // send time.
                Map<String, String> params = new HashMap<>();
                params.put("token", Prefrence.getToken(context));
                params.put("page", String.valueOf(page));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, TAG);
    }
}
