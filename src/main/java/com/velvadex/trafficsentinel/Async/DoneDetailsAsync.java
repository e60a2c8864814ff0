/*
 * Fetches one complaint's details from the server in the background and hands them to the detail
 * screen. A progress dialog that the user cannot dismiss shows from before the request until the
 * result arrives. The request posts the saved login token and a complaint number as multipart form
 * fields, and the JSON reply is flattened into a string map. On the UI thread that map either goes
 * to DoneDetailActivity or produces an alert. Any failure along the way yields null, which ends in
 * the generic alert.
 */
package com.velvadex.trafficsentinel.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velvadex.trafficsentinel.Activity.DoneDetailActivity;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.MultipartUtility;
import com.velvadex.trafficsentinel.Utility.Prefrence;
import com.velvadex.trafficsentinel.Utility.Util;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters are the request URL followed by the complaint number. The context must be a
 * DoneDetailActivity for a successful result to be delivered.
 */
public class DoneDetailsAsync extends AsyncTask<String, Integer, HashMap<String, String>> {
    Context context;
    ProgressDialog progressDialog;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Because the dialog is not cancellable, only onPostExecute closes it.
        progressDialog = new ProgressDialog(context);

        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    public DoneDetailsAsync(Context context) {
        this.context = context;
    }


    @Override
    protected HashMap<String, String> doInBackground(String... args) {

        try {
            MultipartUtility multipart = new MultipartUtility(args[0], "UTF-8");
            Log.v("Create_complaint_url ", args[0]);
            // The token is read from saved preferences at the moment the request is built.
            multipart.addFormField("token", Prefrence.getToken(context));
            multipart.addFormField("complaint_number", args[1]);

            // The reply text is parsed only when non-null; otherwise the task falls through to a
            // null result.
            String response = multipart.finish();
            if (response != null) {
                Log.v("SERVER_RESPONSE", response);
                return getDetails(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Always copies "status" and "message". Only when status is "1" does it also read the first
     * element of the "data" array, mapping each field that is JSON null or absent to an empty
     * string so the screen gets no nulls. Any parse error, such as a missing status or an empty
     * data array, makes the whole result null.
     */
    private HashMap<String, String> getDetails(String response) {

        try {
            HashMap<String, String> detailsMap = new HashMap<String, String>();
            JSONObject innerSet = new JSONObject(response);
        /*
        Save success status
         */
            detailsMap.put("status", innerSet.getString("status"));
            detailsMap.put("message", innerSet.getString("message"));
        /*
        Save the complaint details
         */
            if (innerSet.getString("status").equals("1")) {

                JSONArray jsonArray = innerSet.getJSONArray("data");
                // Only the first entry is used, even if the array holds more.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject.isNull("rc_number")) {
                    detailsMap.put("rcNumber", "");
                } else {
                    detailsMap.put("rcNumber", jsonObject.getString("rc_number"));
                }

                if (jsonObject.isNull("offences")) {
                    detailsMap.put("offence", "");
                } else {
                    detailsMap.put("offence", jsonObject.getString("offences"));
                }

                if (jsonObject.isNull("comment")) {
                    detailsMap.put("comment", "");
                } else {
                    detailsMap.put("comment", jsonObject.getString("comment"));
                }
                if (jsonObject.isNull("address")) {
                    detailsMap.put("address", "");
                } else {
                    detailsMap.put("address", jsonObject.getString("address"));
                }

                if (jsonObject.isNull("photo_path")) {
                    detailsMap.put("imageUri", "");
                } else {
                    detailsMap.put("imageUri", jsonObject.getString("photo_path"));
                }

                if (jsonObject.isNull("video_path")) {
                    detailsMap.put("videoUri", "");
                } else {
                    detailsMap.put("videoUri", jsonObject.getString("video_path"));
                }
                if (jsonObject.isNull("manual_address")) {
                    detailsMap.put("manualAddress", "");
                } else {
                    detailsMap.put("manualAddress", jsonObject.getString("manual_address"));
                }

                if (jsonObject.isNull("action")) {
                    detailsMap.put("action", "");
                } else {
                    detailsMap.put("action", jsonObject.getString("action"));
                }
                if (jsonObject.isNull("action_comment")) {
                    detailsMap.put("action_comment", "");
                } else {
                    detailsMap.put("action_comment", jsonObject.getString("action_comment"));
                }
                // Coordinates are stored together only when both exist, as "lat,lng"; for example,
                // latitude 12.97 and longitude 77.59 give "12.97,77.59". Otherwise the "latlng"
                // key is left out entirely, unlike the other fields, which fall back to "".
                if (!jsonObject.isNull("latitude") && !jsonObject.isNull("longitude")) {

                    detailsMap.put("latlng", jsonObject.getString("latitude") + "," + jsonObject.getString("longitude"));

                }

                if (jsonObject.isNull("survey_date")) {
                    detailsMap.put("timeStamp", "");
                } else {
                    detailsMap.put("timeStamp", jsonObject.getString("survey_date"));
                }

                if (jsonObject.isNull("is_forward")) {
                    detailsMap.put("isForward", "");
                } else {
                    detailsMap.put("isForward", jsonObject.getString("is_forward"));
                }
            }
            return detailsMap;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> hashMap) {
        super.onPostExecute(hashMap);
        // The dialog is dismissed before any branching, so it closes on every outcome.
        progressDialog.dismiss();
        if (hashMap != null && hashMap.size() > 0) {
            // Status "1" passes the map to the activity. Any other status shows the server
            // message, with session-expired text getting its own dialog; a missing message falls
            // back to the generic string.
            if (hashMap.get("status").equals("1")) {
                Log.e("onPostExecute: ", hashMap.get("message"));
                ((DoneDetailActivity) context).setDatavalue(hashMap);

            } else {
                Log.v("SUBMIT_ERROR", "Failed");

                String message = hashMap.get("message");
                if (message != null) {
                    // The expiry check is a substring match on the server's message text.
                    if (message.contains("Your session has expired")) {
                        Util.showSessionExpiredDialog(context);
                    } else Util.showAlert(context, message);
                } else Util.showAlert(context, context.getString(R.string.pta));
            }
        } else Util.showAlert(context, context.getString(R.string.pta));

    }
}
