/*
 * Uploads one traffic complaint to a server as a multipart form and reacts to the reply on the UI
 * thread. onPreExecute shows a blocking progress dialog, doInBackground copies the positional
 * parameters into fields while it builds and sends the form, and sendDetailResponse turns the JSON
 * reply into a map or null. onPostExecute then shows the ticket number and opens HomeActivity on
 * success, and on failure either stores the complaint through Database or offers to. The fields
 * filled during the upload are what onPostExecute, saveInDatabase and the dialog listeners read
 * later, so they carry state between the background and UI steps.
 */
package com.velvadex.trafficsentinel.Async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Button;

import com.velvadex.trafficsentinel.Activity.HomeActivity;
import com.velvadex.trafficsentinel.Activity.InProgressDetailActivity;
import com.velvadex.trafficsentinel.Activity.SendComplaintActivity;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.MultipartUtility;
import com.velvadex.trafficsentinel.Utility.Prefrence;
import com.velvadex.trafficsentinel.Utility.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDetailsAsyncTask extends AsyncTask<String,Integer,HashMap<String,String>> {
    private String TAG = SendDetailsAsyncTask.class.getSimpleName();
    /**
     * Created in onPreExecute and dismissed at the start of onPostExecute, whatever the result.
     */
    ProgressDialog progressDialog;
    private Context context;
    Database database;
    /**
     * Stays null with the one-argument constructor; onPostExecute re-enables and un-dims it only
     * when it was given.
     */
    private Button send;
    /**
     * Filled from params in doInBackground. If parsing stops early, for example on a non-numeric
     * latitude, the fields after that point stay null.
     */
    String rcNumber,address,manualAddress,timeStamp,offence,comment,surveyMode,imageUri,videoUri,id;
    // The server's message from a reply that could not be read, for the save-locally prompt.
    String errorMessage;
    double lat,lng;

    /**
     * With this constructor send stays null, so onPostExecute has no button of its own to
     * re-enable.
     */
    public SendDetailsAsyncTask(Context context) {
        this.context = context;
        database = new Database(context);
    }
    public SendDetailsAsyncTask(Context context, Button send) {
        this.context = context;
        this.send = send;
        database = new Database(context);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it while the upload is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Expects thirteen parameters in this order: URL, RC number, offences, comment, photo path or
     * null, video path or null, address, latitude, longitude, survey date, survey mode, local id,
     * manual address.
     */
    @Override
    protected HashMap<String,String> doInBackground(String... params) {

        try {

            MultipartUtility multipart = new MultipartUtility(params[0], "UTF-8");
            Log.v("Create_complaint_url ", params[0]);

            //   Adding text field
            multipart.addFormField("token", Prefrence.getToken(context));

            //  / adding text fields
            rcNumber = params[1];
            multipart.addFormField("rc_number", params[1]);

            offence = params[2];
            multipart.addFormField("offences", params[2]);

            comment = params[3];
            multipart.addFormField("comment", params[3]);
            // A file part is added only when a path is given, so a complaint without a photo or
            // video sends just the text fields.
            if (params[4] != null) {
                imageUri  = params[4];
                multipart.addFilePart("photo", new File(params[4]));
                Log.e("SendDetailstask", "doInBackground: " + params[4]);
            }
            if (params[5] != null) {
                videoUri  = params[5];
                multipart.addFilePart("video", new File(params[5]));
                Log.e("SendDetailstask", "doInBackground: " + params[5]);

            }
            address = params[6];
            multipart.addFormField("address", params[6]);
            // Double.parseDouble throws on text such as "abc"; the catch below then returns null.
            // "12.5" is stored as 12.5 and sent unchanged as text.
            lat = Double.parseDouble(params[7]);
            multipart.addFormField("latitude", params[7]);
            lng = Double.parseDouble(params[8]);
            multipart.addFormField("longitude", params[8]);
            timeStamp = params[9];
            multipart.addFormField("survey_date", params[9]);
            multipart.addFormField("survey_mode", params[10]);
            // The reward point and the is_android flag are fixed values sent with every complaint.
            multipart.addFormField("reward_point", "1");

            // surveyMode is set only after both coordinates parse. If either throws, it stays
            // null, which is why the null-result branch of onPostExecute tests
            // "online".equals(surveyMode).
            surveyMode = params[10];
            // The local row id, read only to delete an offline complaint once the server accepts
            // it.
            id = params[11];

            manualAddress = params[12];
            multipart.addFormField("manual_address", params[12]);
            multipart.addFormField("is_android", "1");

            // A null body skips parsing and falls through to the null result below.
            String response = multipart.finish();

            if (response != null) {
                Log.e("SERVER_RESPONSE", response);
                return sendDetailResponse(response);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // A null result makes onPostExecute close the progress dialog, re-enable the button and,
        // for an online complaint, ask whether to keep it on the phone.
        return null;
    }

    /**
     * Returns a map holding status and message, plus complaintNumber when status is "1". Any
     * missing key throws JSONException. For example, status "1" with data.complaint_number.id
     * ["57"] yields complaintNumber "57".
     */
    private HashMap<String, String> sendDetailResponse(String response) throws JSONException {
        try {
        HashMap<String, String> hashMap = new HashMap<>();
        JSONObject jsonObject = new JSONObject(response);
        hashMap.put("status", jsonObject.getString("status"));
        hashMap.put("message", jsonObject.getString("message"));
        if (jsonObject.getString("status").equals("1")) {
            JSONObject data = jsonObject.getJSONObject("data");
            hashMap.put("complaintNumber", data.getJSONObject("complaint_number").getJSONArray("id").getString(0));
        }

        return hashMap;
        }
        catch (JSONException e){
            e.printStackTrace();
            // The body is parsed again only to pull its message for the save-locally prompt, which
            // onPostExecute shows. If this second parse throws, the exception leaves the method and
            // doInBackground returns null.
            if (surveyMode.equals("online")) {
                JSONObject short_status_obj = new JSONObject(response);
                errorMessage = short_status_obj.getString("message");
            }

        }catch (Exception e){
            e.printStackTrace();
            if (surveyMode.equals("online")) {
                JSONObject short_status_obj = new JSONObject(response);
                errorMessage = short_status_obj.getString("message");
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> hashMap) {
        super.onPostExecute(hashMap);
        // The progress dialog is dismissed before any result dialog is built.
        progressDialog.dismiss();
        if(send != null){
            send.setEnabled(true);
            send.setAlpha(1f);
        }
        if (hashMap != null){
            if (hashMap.get("status").equals("1")){
                Log.e("onPostExecute: ",hashMap.get("message"));
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                String msg = "Your complaint ticket number #"+hashMap.get("complaintNumber").toString()+" has been uploaded successfully";
                builder.setMessage(msg);
                builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An offline complaint came from the local table, so its row is removed by
                        // id once the server has taken it.
                        if (surveyMode.equals("offline")){
                            database.deleteComplaint(id);
                        }
                        // context must be an Activity, because it is finished after HomeActivity
                        // starts.
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                        ((Activity)context).finish();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            else {
                Log.e("onPostExecute: ",hashMap.get("message"));
                // A rejected online complaint is saved locally straight away with sync 0. On API
                // 23 and above a job is also scheduled through Util.scheduleJob.
                if (surveyMode.equals("online")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.e(TAG, "onPostExecute: Job Scheduled");
                        Util.scheduleJob(context);
                    }
                    saveInDatabase();
                    String message = hashMap.get("message");
                    if (message != null) {
                        // The session dialog can appear on top of the saved-locally dialog that
                        // saveInDatabase has just shown.
                        if (message.contains("Your session has expired")) {
                            Util.showSessionExpiredDialog(context);
                        }
                    } else {
                        Util.showAlert(context, context.getString(R.string.pta));
                    }
                }
                else {
                    // A rejected offline complaint already has a local row, so nothing is saved
                    // again. The send button is re-enabled on a context that must be an
                    // InProgressDetailActivity.
                    Util.showAlert(context, context.getString(R.string.pta));
                    ((InProgressDetailActivity)context).send.setEnabled(true);
                    ((InProgressDetailActivity)context).send.setAlpha(1f);
                }
            }
        } else if ("online".equals(surveyMode)) {
            // No usable reply: an online complaint triggers a prompt to save it, using the server
            // message when one was parsed and a generic text otherwise. An offline complaint only
            // gets the dialog closed and the button restored.
            showDatabaseDialog(errorMessage != null ? errorMessage : context.getString(R.string.pta));
        }
    }

    /**
     * Stores the complaint with sync 0, using the survey date as createdAt. The confirmation
     * dialog appears only when addDataValueOffline returns true, that is, when nothing threw.
     */
    private void saveInDatabase(){
        if ( database.addDataValueOffline(rcNumber, offence, comment, imageUri, videoUri, address, manualAddress, lat, lng, 0, timeStamp)){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The temporary ticket label is the survey time converted from yyyy-MM-dd HH:mm:ss to
            // yyyyMMddHHmmss, which drops the separators.
            String msg = "Your complaint ticket number #TEMP_"+Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss","yyyyMMddHHmmss",timeStamp)+" has been saved successfully.";
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Yes stores the complaint through saveInDatabase. No only re-enables the send button on a
     * context that must be a SendComplaintActivity.
     */
    public void showDatabaseDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveInDatabase();
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((SendComplaintActivity)context).send.setEnabled(true);
                ((SendComplaintActivity)context).send.setAlpha(1f);
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
