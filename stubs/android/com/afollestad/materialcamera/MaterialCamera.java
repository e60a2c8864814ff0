/*
 * Stand-in for the MaterialCamera library (com.afollestad.materialcamera, not served here). The
 * builder takes the app's settings; start() opens CaptureActivity, which hands the recording to
 * the system's video capture intent, saves it into saveDir and returns the file's URI to the
 * calling activity under the given request code. The look-and-feel settings have no effect.
 */
package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public class MaterialCamera {
    private final Activity activity;
    private File saveDir;

    public MaterialCamera(Activity activity) {
        this.activity = activity;
    }

    public MaterialCamera saveDir(File saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    public MaterialCamera showPortraitWarning(boolean show) {
        return this;
    }

    public MaterialCamera defaultToFrontFacing(boolean frontFacing) {
        return this;
    }

    public MaterialCamera allowChangeCamera(boolean allow) {
        return this;
    }

    public MaterialCamera allowRetry(boolean allow) {
        return this;
    }

    public MaterialCamera autoSubmit(boolean autoSubmit) {
        return this;
    }

    public MaterialCamera primaryColor(int color) {
        return this;
    }

    public MaterialCamera countdownSeconds(float seconds) {
        return this;
    }

    public MaterialCamera videoEncodingBitRate(int rate) {
        return this;
    }

    public MaterialCamera audioEncodingBitRate(int rate) {
        return this;
    }

    public MaterialCamera videoPreferredAspect(float aspect) {
        return this;
    }

    public MaterialCamera qualityProfile(int profile) {
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra(CaptureActivity.SAVE_DIR, saveDir.getAbsolutePath());
        activity.startActivityForResult(intent, requestCode);
    }
}
