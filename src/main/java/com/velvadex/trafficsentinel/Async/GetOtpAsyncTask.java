/*
 * Requests a one-time code for a phone number, stores the reply on the OTP screen and then
 * refreshes the locally saved offence list. The background step posts the number as a form field
 * and flattens the JSON reply into a map, saving username and email to preferences for numbers
 * already registered. On the UI thread the code, token and registration flag are copied into
 * OtpActivity, and a five-minute countdown locks the resend button. saveOffenceListToDb then
 * fetches the offence catalogue with Volley, replaces the database table and starts the image
 * downloads. A null result instead shows an alert that returns to LoginActivity.
 */
package com.velvadex.trafficsentinel.Async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvadex.trafficsentinel.Activity.LoginActivity;
import com.velvadex.trafficsentinel.Activity.OtpActivity;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.AppController;
import com.velvadex.trafficsentinel.Utility.MultipartUtility;
import com.velvadex.trafficsentinel.Utility.Prefrence;
import com.velvadex.trafficsentinel.Utility.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters are the request URL followed by the phone number. The context must be an OtpActivity,
 * and the four views passed in are driven by the countdown and message timeout.
 */
public class GetOtpAsyncTask extends AsyncTask<String, Integer, HashMap<String, String>> {

    private static final String TAG = "GetOtpAsyncTask";
    private Context context;
    ProgressDialog progressDialog;
    Button verifyButton;

    ImageView resendSMS;
    TextView otpTimer;
    TextView msg;
    String phoneNumber;

    public GetOtpAsyncTask(Context context, ImageView resendSMS, TextView otpTimer, Button verifyButton, TextView msg) {
        this.context = context;
        this.resendSMS = resendSMS;
        this.otpTimer = otpTimer;
        this.verifyButton = verifyButton;
        this.msg = msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Verification is enabled again for each new request, which undoes the disable applied
        // when an earlier countdown ran out for an unregistered number.
        verifyButton.setEnabled(true);
        progressDialog = new ProgressDialog(context);

        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {

        phoneNumber=params[1];
        try {
            MultipartUtility multipart = new MultipartUtility(params[0], "UTF-8");
            multipart.addFormField("phone_number", params[1]);

            String response = multipart.finish();
            if (response != null) {
                return getOTPDetails(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads status and message every time, and for status "1" also reads the code and
     * "isRegistered" from the "data" object. A registered number carries a user_detail array whose
     * first entry supplies the token, username and email; the latter two go straight to
     * preferences. Any missing key makes the whole result null.
     */
    private HashMap<String, String> getOTPDetails(String response) {

        try {
            HashMap<String, String> otpMap = new HashMap<String, String>();
            JSONObject innerSet = new JSONObject(response);
            /*
            Save success status
             */
            otpMap.put("status", innerSet.getString("status"));
            otpMap.put("message", innerSet.getString("message"));
            if (innerSet.getString("status").equals("1")) {

                JSONObject jsonObj = innerSet.getJSONObject("data");
                otpMap.put("OTP", jsonObj.getString("otp"));
                otpMap.put("isRegistered", jsonObj.getString("isRegistered"));
                if (jsonObj.getString("isRegistered").equals("1")) {
                    JSONObject jsonObject = jsonObj.getJSONArray("user_detail").getJSONObject(0);
                    Prefrence.setUsername(context, jsonObject.getString("username"));
                    Prefrence.setEmail(context,jsonObject.getString("email_id"));

                    String token = jsonObject.getString("token");
                    String username = jsonObject.getString("username");
                    String email_id = jsonObject.getString("email_id");

                    // The token is kept only once OtpActivity has checked the typed code.
                    otpMap.put("token", token);
                    Prefrence.setUsername(context, username);
                    Prefrence.setEmail(context, email_id);
                }
            }

            return otpMap;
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
        progressDialog.dismiss();
        // Any parsed reply, including one whose status is not "1", still triggers the offence list
        // refresh below. Only a null result shows the return-to-login dialog.
        if (hashMap != null) {
            if (hashMap.get("status").equals("1")) {
                // For a new number the helper message is shown for two seconds. No "token" key
                // exists in this case, so the activity's token becomes null.
                if (hashMap.get("isRegistered").equals("0")) {
                    msg.setVisibility(View.VISIBLE);
                    ((OtpActivity) context).otp = hashMap.get("OTP");
                    ((OtpActivity) context).token = hashMap.get("token");
                    ((OtpActivity) context).isRegistered = false;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msg.setVisibility(View.GONE);
                        }
                    }, 2000);

                    // 300000 ms in total with one tick per second, which gives five minutes during
                    // which resend is disabled.
                    new CountDownTimer(60 * 5 * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            resendSMS.setImageResource(R.drawable.rsend);
                            resendSMS.setEnabled(false);
                            otpTimer.setVisibility(View.VISIBLE);
                            // Shows whole minutes and the remaining seconds without zero padding.
                            // For example, 125000 ms left gives minutes 2 and seconds 125 - 120 =
                            // 5, displayed as "2 : 5 ".
                            otpTimer.setText(String.format("%d : %d ",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                        }

                        @Override
                        public void onFinish() {
                            // When the five minutes pass, a new number can no longer verify with
                            // the old code, and resend is offered again.
                            verifyButton.setEnabled(false);
                            otpTimer.setVisibility(View.GONE);
                            resendSMS.setImageResource(R.drawable.resend);
                            resendSMS.setEnabled(true);

                        }
                    }.start();


                } else if (hashMap.get("isRegistered").equals("1")) {
                    ((OtpActivity) context).otp = hashMap.get("OTP");
                    ((OtpActivity) context).token = hashMap.get("token");
                    ((OtpActivity) context).isRegistered = true;

                    // Registered numbers get the same message timeout and countdown, except that
                    // the verify button stays enabled when time runs out.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msg.setVisibility(View.GONE);
                        }
                    }, 2000);

                    new CountDownTimer(60 * 5 * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            resendSMS.setImageResource(R.drawable.rsend);
                            resendSMS.setEnabled(false);
                            otpTimer.setVisibility(View.VISIBLE);
                            otpTimer.setText(String.format("%d : %d ",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                        }

                        @Override
                        public void onFinish() {
                            otpTimer.setVisibility(View.GONE);

                            resendSMS.setImageResource(R.drawable.resend);
                            resendSMS.setEnabled(true);
                        }
                    }.start();
                }
            }
            // Runs for any non-null reply. The context must also be an Activity here.
            saveOffenceListToDb((Activity) context, progressDialog);
        } else {
            Log.v("SUBMIT_ERROR", "Failed");
            showDialog();
        }
    }

    /**
     * Non-cancellable alert whose only button opens LoginActivity and closes the OTP screen.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(context.getResources().getString(R.string.pta));
        builder.setPositiveButton(context.getResources().getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((OtpActivity)context).finish();
                        dialog.dismiss();
                    }
                });

        builder.show();
    }


    /**
     * Fetches the offence list with a GET through the shared Volley queue and, on status "1",
     * rebuilds the local offence table from it. Each entry becomes a map of name, id and server
     * image path. DownloadImagesAsync then fills in the local image paths. Parse failures and
     * network errors show an alert, while a status other than "1" changes nothing.
     */
    public static void saveOffenceListToDb(final Activity activity, final ProgressDialog progressDialog) {

        try {
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    activity.getString(R.string.OFFENCE_LIST_API), new Response.Listener<String>() {

                public void onResponse(String response) {
                    progressDialog.hide();
                    try {
                        Database database = new Database(activity);
                        final ArrayList<HashMap<String, String>> offenceList = new ArrayList<HashMap<String, String>>();
                        JSONObject myJson = new JSONObject(response);
                        if (myJson.getString("status").equals("1")) {
                            JSONArray jsonArray = myJson.getJSONArray("offence");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                HashMap<String, String> offence = new HashMap<String, String>();
                                JSONObject sub1 = jsonArray.getJSONObject(j);
                                offence.put("offenceName", sub1.getString("offence"));
                                offence.put("offenceId", sub1.getString("offence_id"));
                                offence.put("serverImagePath", sub1.getString("img"));
                                offenceList.add(offence);

                            }
                            // The table is deleted only after every entry has parsed, so a
                            // malformed entry leaves the old table intact. Deleting before saving
                            // keeps only the latest server list.
                            database.deleteOffenceTable();
                            database.saveOffenceList(offenceList);

                            // Images are downloaded in the background and their local paths stored afterwards
                            DownloadImagesAsync downloadImagesAsync = new DownloadImagesAsync(activity);
                            downloadImagesAsync.execute(offenceList);

                        }
                    } catch (JSONException e) {
                        Util.showAlert(activity, activity.getString(R.string.pta));
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the underlying cause's message when there is one, and otherwise the
                    // generic text.
                    if (error.getCause() != null && error.getCause().getMessage() != null) {
                        Util.showAlert(activity, error.getCause().getMessage());
                    } else
                        Util.showAlert(activity, activity.getString(R.string.pta));
                    progressDialog.hide();
                }
            });
            // Each attempt waits up to 50000 ms, and retry rethrows the error, so the first
            // failure or timeout goes straight to the error listener.
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            };
            strReq.setRetryPolicy(policy);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "String Request");

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

}
