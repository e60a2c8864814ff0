/*
 * Downloads each offence's image from the server, writes it as a PNG under the app's data
 * directory and records that local path against the offence in the database. Work runs item by
 * item in the background. Each item's URL is the offence_image_path string resource followed by
 * its "serverImagePath", and its "offenceId" selects the database row to update. The pre- and
 * post-execute hooks only call their superclass.
 */
package com.velvadex.trafficsentinel.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadImagesAsync extends AsyncTask<ArrayList<HashMap<String, String>>, Integer, Boolean> {

    private final String TAG = "DownloadImagesAsync";
    Context context;
    Database database;
    ArrayList<HashMap<String, String>> offenceListMap;
    ProgressDialog progressDialog;
    /**
     * Path chosen for the most recent item; it keeps that value after the loop ends.
     */
    public String outPutImagePath;

    public DownloadImagesAsync(Context context) {
        this.context = context;
        database = new Database(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(ArrayList<HashMap<String, String>>... arrayLists) {
        Log.d(TAG, "doInBackground: ");
        offenceListMap = arrayLists[0];
        Bitmap bitmap = null;

        // Each item has its own try, so a failed download or a missing key skips only that
        // offence. The task returns true whatever happened.
        for (int i = 0; i < offenceListMap.size(); i++) {
            HashMap<String, String> map = offenceListMap.get(i);
            try {
                bitmap = getBitmap(context.getString(R.string.offence_image_path) + map.get("serverImagePath").toString());
                Log.e("list size=", "db" + bitmap);
                outPutImagePath = getImagePath();
                Log.e("list size=", "db" + outPutImagePath);
                saveFile(bitmap, outPutImagePath, map.get("offenceId").toString());
            } catch (Exception e) {
                Log.e("catch list size=", "db" + outPutImagePath);
                Log.e("catch size=", "db" + bitmap);
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    /**
     * Replaces any file already at the path and writes the bitmap as PNG; the quality argument is
     * ignored for this lossless format. The database update runs only if writing succeeded, since
     * an IOException jumps past it.
     */
    public void saveFile(Bitmap bmp, String fileUri, String offenceId) {
        // A failed download leaves no empty file behind.
        if (bmp == null) return;
        try {
            File file = new File(fileUri);
            if (file.exists()) file.delete();
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();
            database.updateOffenceData(fileUri, offenceId);
        } catch (FileNotFoundException fe) {
            Log.d(TAG, "file not found");
            fe.printStackTrace();
        } catch (IOException io) {
            Log.d(TAG, "io exception");
            io.printStackTrace();
        }
    }

    /**
     * Creates the ImagePath folder under the app data directory if needed. The file is named after
     * the current time in milliseconds, as img<millis>.png, so calls made at different times get
     * different names.
     */
    public String getImagePath() {
        String path;
        path = context.getApplicationInfo().dataDir + "/ImagePath";
        File file = new File(path);
        file.mkdirs();
        path = file.getAbsolutePath() + "/img" + System.currentTimeMillis() + ".png";
        return path;
    }

    /**
     * Returns null on any network or stream error. decodeStream also yields null for data it
     * cannot decode, and saveFile then skips the item.
     */
    public Bitmap getBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
