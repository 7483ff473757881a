/*
 * Receives CameraX's outcome for one capture on the activity's background executor. On success it
 * posts a ShowPreviewRunnable to the main looper so views are changed on the UI thread; on error
 * it only prints the stack trace.
 */
package com.minolia.ottobuddy.view.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import java.io.File;

class ImageSaveCallback implements ImageCapture.OnImageSavedCallback {
    final CaptureClickListener listener;
    final File file;

    ImageSaveCallback(CaptureClickListener listener, File file){
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ShowPreviewRunnable(this));
    }

    @Override
    public void onError(ImageCaptureException error) {
        error.printStackTrace();
    }
}
