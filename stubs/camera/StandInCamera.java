package camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

/**
 * Stands for the device's back camera as CameraX's ImageCapture.takePicture(file options,
 * executor, callback) uses it, which cannot open a camera under Robolectric: it takes a "photo"
 * (a 4:3 JPEG of one colour) into the given file and tells the callback on the executor.
 */
public final class StandInCamera {
    /**
     * Always 1600x1200; CameraX sizes the photo from the ImageCapture's settings and the camera.
     */
    public static final int WIDTH = 1600, HEIGHT = 1200;

    private StandInCamera() {
    }

    public static void takePicture(File file, Executor executor, ImageCapture.OnImageSavedCallback callback) {
        executor.execute(() -> {
            Bitmap photo = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            new Canvas(photo).drawColor(Color.rgb(30, 90, 160));
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                callback.onError(new ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Cannot save the photo", e));
                return;
            }
            callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file)));
        });
    }
}
