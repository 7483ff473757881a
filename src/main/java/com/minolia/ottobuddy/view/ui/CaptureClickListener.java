/*
 * Starts a photo capture when the capture button is tapped. It hides the capture and flash
 * controls, gets the target file from the activity, and passes that file with an ImageSaveCallback
 * to CameraX's ImageCapture. The result is delivered on the activity's single-thread executor.
 */
package com.minolia.ottobuddy.view.ui;

import android.view.View;

import androidx.camera.core.ImageCapture;

import java.io.File;

class CaptureClickListener implements View.OnClickListener{

    final CaptureImageNew activity;
    final ImageCapture imageCapture;

    CaptureClickListener(CaptureImageNew activity, ImageCapture imageCapture){
        this.activity = activity;
        this.imageCapture = imageCapture;
    }

    @Override
    public void onClick(View view) {

        // Hiding the controls first means no second capture can be started from these buttons
        // while this one is still saving.
        activity.captureButton.setVisibility(View.GONE);
        activity.flashButton.setVisibility(View.GONE);

        // Null if the claim photos path cannot be built; the controls are then shown again.
        File file = activity.createImageFile(activity.claimNo, activity.imageName);
        if (file == null) {
            activity.captureButton.setVisibility(View.VISIBLE);
            activity.flashButton.setVisibility(View.VISIBLE);
            return;
        }
        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(file).build();

        // The callback keeps this listener and the file so that the preview step can reach the
        // activity and the saved photo later.
        imageCapture.takePicture(outputFileOptions, activity.executor, new ImageSaveCallback (this,file));
    }
}
