/*
 * doInBackground reads the whole response line by line into one string, parses it as JSON and
 * picks the first entry of its results array. onPostExecute then writes that text on the main
 * thread. Every failure path returns null.
 */
package com.velvadex.trafficsentinel.GooglePlaceAPI;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reverse geocoding: GETs the given geocoder URL and puts the first result's formatted_address
 * into the EditText. No result leaves the field as it is.
 */
public class GetAddressAsyncTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "GetAddressAsyncTask";
    Context context;
    EditText address;

    public GetAddressAsyncTask(Context context, EditText address) {
        this.context = context;
        this.address = address;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // The whole request is in the URL; no headers or body are added.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing does not need.
                response.append(line);
            }
            reader.close();
            JSONArray results = new JSONObject(response.toString()).getJSONArray("results");
            // An empty results array skips the return and falls through to the null below.
            if (results.length() > 0) {
                return results.getJSONObject(0).getString("formatted_address");
            }
        } catch (Exception e) {
            // Any network or JSON error, such as a missing results key, lands here and also ends
            // in null.
            e.printStackTrace();
        }
        Log.e(TAG, "doInBackground: no address for " + urls[0]);
        return null;
    }

    @Override
    protected void onPostExecute(String formattedAddress) {
        super.onPostExecute(formattedAddress);
        if (formattedAddress != null) {
            address.setText(formattedAddress);
        }
    }
}
