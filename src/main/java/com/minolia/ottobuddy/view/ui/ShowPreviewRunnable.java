/*
 * Runs on the main thread after a capture is saved. It reaches the activity through the callback
 * and its listener, records the saved file as capturedFile and calls showPreview.
 */
package com.minolia.ottobuddy.view.ui;

import android.util.Log;
import android.view.View;

class ShowPreviewRunnable implements Runnable{
    final ImageSaveCallback callback;

    ShowPreviewRunnable(ImageSaveCallback callback){
        this.callback = callback;
    }


    @Override
    public void run() {
        callback.listener.activity.retakeButton.setVisibility(View.VISIBLE);
        // Set before showPreview so that the rotate, retake and up actions that showPreview makes
        // available find the file.
        callback.listener.activity.capturedFile = callback.file;
        Log.e("TAG", "capture image path:" + callback.listener.activity.capturedFile);
        callback.listener.activity.showPreview(callback.file);


    }
}
