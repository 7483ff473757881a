/*
 * Diagnostic screen: tapping its test button reads the EXIF orientation tag of two fixed JPEG
 * paths under external storage and logs both values, using androidx ExifInterface. It also logs
 * photoUri when an activity result for its own request code arrives with RESULT_OK.
 */
package com.minolia.ottobuddy.view.ui;

import androidx.exifinterface.media.ExifInterface;

import com.minolia.ottobuddy.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class ForTesting extends AppCompatActivity {

    Uri photoUri;
    /**
     * Request code compared in onActivityResult.
     */
    int requestCode=101;

    /**
     * Opens both files before reading either tag, so failing to open one file logs neither value.
     */
    void logExifOrientations(){

        // Hard-coded paths under external storage; if they do not exist ExifInterface construction
        // fails and nothing is logged.
        File file1 = new File(Environment.getExternalStorageDirectory().toString()+"/data/user/0/com.minolia.ottobuddy/files/ClaimPhotos/MOT01030858/S3/MOT01030858/RC BOOK_MOT01030858_1613998251116_.JPG");
        File file2  = new File(Environment.getExternalStorageDirectory().toString()+"/data/user/0/com.minolia.ottobuddy/files/ClaimPhotos/MOT01030858/S3/MOT01030858/POLICY_MOT01030858_1613998269158_Page_1.JPG");

        ExifInterface oldExif=null;
        ExifInterface newExif=null;
        try {
            oldExif = new ExifInterface(file1);
            newExif = new ExifInterface(file2);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // ORIENTATION_UNDEFINED (0) is returned when a file has no orientation tag, so a logged 0
        // means the tag is missing, unlike 1 for normal.
        int oldOrientation = oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        int newOrientation = newExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Log.e("TAG", "ORT==>"+oldOrientation);
        Log.e("TAG", "New ORT==>"+newOrientation);
    }

    /**
     * Acts only on RESULT_OK together with request code 101, logging photoUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                Log.e("URI", photoUri.toString());
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Picture was not taken",Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);

        // Each tap of btnTest repeats the EXIF read and logging.
        findViewById(R.id.btnTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logExifOrientations();
            }
        });

    }
}
