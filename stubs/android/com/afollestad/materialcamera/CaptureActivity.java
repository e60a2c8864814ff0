/*
 * Part of the MaterialCamera stand-in (the library is not served here): records through the
 * system's video capture intent into a new file in the save directory, and answers RESULT_OK
 * with that file's URI as data, or the camera's own result when nothing was recorded.
 */
package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class CaptureActivity extends Activity {
    static final String SAVE_DIR = "mcam_save_dir";
    private static final String OUTPUT = "mcam_output";
    private static final int REQUEST_CAPTURE = 1;
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            output = new File(savedInstanceState.getString(OUTPUT));
            return;
        }
        File saveDir = new File(getIntent().getStringExtra(SAVE_DIR));
        saveDir.mkdirs();
        output = new File(saveDir, "VID_" + System.currentTimeMillis() + ".mp4");
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".provider", output)
                : Uri.fromFile(output);
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(OUTPUT, output.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(output)));
        } else {
            setResult(resultCode);
        }
        finish();
    }
}
