/*
 * Covers a claim's photos. One test takes a photo through CaptureImageNew with StandInCamera, then
 * checks the encrypted file and the record stored for it. The other encrypts and records a photo
 * directly, then checks that CaptureImage marks the tile, keeps the path, and opens
 * ImageViewActivity with the decrypted image. Files are encrypted and decrypted with the device
 * id, and takeAndSavePhoto is public static so other tests can reuse the capture sequence.
 */
package com.minolia.ottobuddy.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import app.claim.model.Claim;
import app.claims.ClaimFileManager;
import app.util.AesUtils;
import app.util.DeviceUtils;
import app.util.ImageFileUtils;
import camera.StandInCamera;
import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.view.ImageViewActivity;
import model.CapturedImageRecord;

@RunWith(RobolectricTestRunner.class)
public class ClaimPhotosTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Unlike the base class helper, this loop tests the condition in its header and sleeps before
     * idling; it allows up to 200 rounds of 20 ms, about 4 seconds.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** What CaptureClickListener hands ImageCapture.takePicture, with the stand-in camera; then Save. */
    public static void takeAndSavePhoto(CaptureImageNew camera) throws InterruptedException {
        // The target file is built from the activity's own claimNo and imageName fields.
        File file = camera.createImageFile(camera.claimNo, camera.imageName);
        // The result is delivered through the activity's executor, so the save button only shows
        // once the main looper has run; the listener is built with null as its second argument.
        StandInCamera.takePicture(file, camera.executor, new ImageSaveCallback(new CaptureClickListener(camera, null), file));
        waitFor(() -> camera.saveButton.getVisibility() == View.VISIBLE);
        // After Save the activity must be finishing; the caller checks the stored record.
        camera.saveButton.performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void takenPhotoIsSavedEncryptedAndRecordedForTheClaim() throws Exception {
        Intent intent = new Intent(context, CaptureImageNew.class)
                .putExtra("claimno", "MOT01000101").putExtra("typeofsurvey", "Spot Survey")
                .putExtra("imagename", "Front_MOT01000101_1700000000000");
        CaptureImageNew camera = Robolectric.buildActivity(CaptureImageNew.class, intent).setup().get();
        takeAndSavePhoto(camera);
        // The List<?> entries are cast to CapturedImageRecord, and one saved photo must give
        // exactly one record.
        List<?> records = new ClaimFileManager(context).getDocumentsSortedFirst("MOT01000101");
        assertEquals(1, records.size());
        CapturedImageRecord record = (CapturedImageRecord) records.get(0);
        // The label keeps the image name and appends the survey type with its space removed, so
        // Spot Survey becomes SpotSurvey; anything after that is allowed.
        assertTrue(record.getLabel().startsWith("Front_MOT01000101_1700000000000_SpotSurvey"));
        // Decoding the decrypted bytes into a Bitmap shows that the file holds the encrypted image
        // and not raw data.
        byte[] plain = AesUtils.decryptFile(context, record.getFilePath(), DeviceUtils.getDeviceId(context));
        Bitmap photo = BitmapFactory.decodeByteArray(plain, 0, plain.length);
        // Requires a 4:3 frame with the width as the longer side; for example, 400 by 300 gives
        // 1200 on both sides.
        assertEquals(4 * photo.getHeight(), 3 * photo.getWidth());
        int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // The tolerance of 8 allows for JPEG loss in the centre pixel's blue channel.
        assertEquals(160, Color.blue(pixel), 8);
    }

    @Test
    public void storedPhotoMarksItsTileAndOpensInTheViewer() throws Exception {
        // Only the width of this blank bitmap is checked later, to show the viewer decoded this
        // very file.
        Bitmap back = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        back.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String dir = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath();
        String path = AesUtils.saveEncryptedFile(jpeg.toByteArray(), DeviceUtils.getDeviceId(context), dir, "MOT01000102", "Back");
        // The record is stored before CaptureImage is built, so its setup finds the photo for this
        // claim.
        new ClaimFileManager(context).setImagePath(path, "MOT01000102", "Back_MOT01000102", "1700000000000", "SpotSurvey", "0.0", "0.0", "0");

        Claim claim = new Claim();
        claim.setClaimNo("MOT01000102");
        Intent intent = new Intent(context, CaptureImage.class)
                .putExtra("claimno", "MOT01000102").putExtra("typeofsurvey", "Spot Survey").putExtra("claim", claim);
        CaptureImage checklist = Robolectric.buildActivity(CaptureImage.class, intent).setup().get();

        // The tile's background resource and the static backImagePath both show that setup found
        // the stored photo.
        assertEquals(R.drawable.image_view_bg, shadowOf(checklist.findViewById(R.id.back).getBackground()).getCreatedFromResId());
        assertEquals(path, CaptureImage.backImagePath);
        checklist.findViewById(R.id.back).performClick();
        // The tile click opens a dialog, and its btViewExpense button starts the viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btViewExpense).performClick();
        Intent view = shadowOf(checklist).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        ImageView shown = viewer.findViewById(R.id.image_view_photo);
        assertNotNull(shown.getDrawable());
        // A width of 400 matches the seeded bitmap, so the viewer decrypted and decoded this exact
        // file.
        assertEquals(400, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        checklist.findViewById(R.id.bt_submit).performClick();
        assertTrue(checklist.isFinishing());
    }
}
