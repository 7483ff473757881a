/*
 * Robolectric tests for the ForTesting screen, run against a device emulated in memory. The first
 * test writes two tiny JPEGs into one folder under external storage, with EXIF orientations 6 and
 * 1. It then clicks btnTest and looks for matching lines in the log under the tag "TAG". The
 * second test clicks with no photos present and checks that the activity keeps running. The photos
 * must be written before the activity is built and clicked.
 */
package com.minolia.ottobuddy.view.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.minolia.ottobuddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ForTestingTest {

    @Test
    public void buttonLogsTheOrientationOfBothPhotos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(),
                "data/user/0/com.minolia.ottobuddy/files/ClaimPhotos/MOT01030858/S3/MOT01030858");
        // mkdirs creates the whole folder chain; without it the FileOutputStream in photo would
        // fail because the parent is missing.
        dir.mkdirs();
        // EXIF stores ORIENTATION_ROTATE_90 as 6 and ORIENTATION_NORMAL as 1, the numbers the two
        // log assertions expect.
        photo(new File(dir, "RC BOOK_MOT01030858_1613998251116_.JPG"), ExifInterface.ORIENTATION_ROTATE_90);
        photo(new File(dir, "POLICY_MOT01030858_1613998269158_Page_1.JPG"), ExifInterface.ORIENTATION_NORMAL);
        ForTesting activity = Robolectric.buildActivity(ForTesting.class).setup().get();
        activity.findViewById(R.id.btnTest).performClick();
        // ShadowLog keeps the android.util.Log calls made during the click, so the messages can be
        // matched without a device.
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("ORT==>6")));
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("New ORT==>1")));
    }

    @Test
    public void buttonWithoutThePhotosKeepsTheScreen() {
        ForTesting activity = Robolectric.buildActivity(ForTesting.class).setup().get();
        activity.findViewById(R.id.btnTest).performClick();
        // With no files present, this passes as long as the click neither throws nor finishes the
        // activity.
        assertFalse(activity.isFinishing());
    }

    private static void photo(File file, int orientation) throws Exception {
        // The JPEG must be fully written and its stream closed before ExifInterface opens the file
        // and saveAttributes rewrites it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }
}
