/*
 * doInBackground reads and decodes the image off the main thread. onPostExecute then runs on the
 * main thread and puts the bitmap into the ImageView given to the constructor.
 */
package com.velvadex.trafficsentinel.Async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the photo at a backend URL in an ImageView.
 */
public class LoadImageAsync extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "LoadImageAsync";
    ImageView imageView;

    public LoadImageAsync(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first URL is used; any further arguments are ignored.
            InputStream input = new URL(urls[0]).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: " + e.getMessage());
            // Any failure, including a bad URL or a network error, is logged and yields null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A null bitmap, whether from a failure or from data BitmapFactory cannot decode, leaves
        // the view's current image in place.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
