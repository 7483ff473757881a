/*
 * Activity that photographs a document for an insurance claim, previews it, lets the user rotate
 * or retake it, and saves it encrypted together with where it was taken. onCreate reads the claim
 * number, survey type and image name from the intent and starts CameraX once camera permission is
 * granted. bindCameraUseCases binds the preview and capture use cases and wires the buttons. A
 * capture flows through CaptureClickListener, ImageSaveCallback and ShowPreviewRunnable, which
 * sets capturedFile and calls showPreview. showPreview rewrites the JPEG downscaled and arms the
 * save button, whose saveCapturedImage encrypts the bytes, records them through ClaimFileManager
 * and closes the screen.
 */
package com.minolia.ottobuddy.view.ui;

import app.util.AesUtils;
import app.util.DeviceUtils;
import app.util.GpsLocationService;
import app.util.GpsSettingsHelper;
import app.util.ImageFileUtils;
import app.util.ImageUtils;
import app.util.ToastUtil;

import app.claims.ClaimFileManager;

import androidx.camera.lifecycle.ProcessCameraProvider;

import androidx.core.app.ActivityCompat;

import com.google.common.util.concurrent.ListenableFuture;

import com.minolia.ottobuddy.R;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CaptureImageNew extends AppCompatActivity {


    /**
     * The package-visible views and fields are read and written directly by CaptureClickListener
     * and ShowPreviewRunnable, so making them private breaks the capture flow.
     */
    ImageView captureButton;
    PreviewView cameraPreview;
    SubsamplingScaleImageView previewImage;
    Button saveButton;
    Button retakeButton;
    ImageView flashButton;
    ImageView rotateButton;
    /**
     * Set by ShowPreviewRunnable after a successful capture. Rotate reads it, and retake and the
     * home button delete the file it names.
     */
    File capturedFile;
    /**
     * Names the claim subfolder that photos are written under and the claim the record is stored
     * for.
     */
    String claimNo;
    /**
     * Built in onCreate as the intent's imagename plus "_" plus the survey type, e.g. "front" and
     * "Survey A" give "front_SurveyA". saveCapturedImage later replaces it with the file name,
     * "front_SurveyA.jpg".
     */
    String imageName;
    private String surveyType;
    /**
     * CameraX runs ImageSaveCallback on this single background thread, which is why that callback
     * posts back to the main looper before touching views.
     */
    Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own permission request.
     */
    private int permissionRequestCode = 1001;
    private final String[] permissions = new String[]{
            android.Manifest.permission.CAMERA,
    };
    /**
     * Mirrors the torch state that the flash button toggles; it starts off.
     */
    boolean flashOn = false;


    /**
     * Returns true only when every entry in permissions (here only CAMERA) is granted, stopping at
     * the first one that is not.
     */
    private boolean hasCameraPermission() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns the target file <claim photos dir>/<claimFolder>/<imageName>.jpg, creating the claim
     * folder if needed; returns null if anything throws, and mkdirs failure is only logged, not
     * treated as an error.
     */
    final File createImageFile(String claimFolder, String imageName) {
        try {
            String path = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(getApplicationContext())).getPath();
            File claimDir=new File( path+"/"+claimFolder+"/");
            boolean file_flag = false;
            if (!claimDir.exists()) {
                file_flag = claimDir.mkdirs();
                Log.e("TAG", "file_flag:"+file_flag);
            }

            File imageFile = new File(claimDir + "/" + imageName + ".jpg");
            Log.e("TAG", "file path:" + imageFile.getAbsolutePath());
            return imageFile;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Passes the bytes to AesUtils.saveEncryptedFile with the device id, the claim photos
     * directory, the claim number and the image name. It returns the path that call reports, or
     * null when bytes is null or the call throws.
     */
    private String encryptImage(byte[] bytes, String claimNo, String imageName) {

        Log.e("TAG", "createPhotoObject claim No:" + claimNo + " image Name:" + imageName);
        String path = null;
        if (bytes != null) {
            try {
                path = AesUtils.saveEncryptedFile(bytes, DeviceUtils.getDeviceId(getApplicationContext()), ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(getApplicationContext())).getPath(), claimNo, imageName);
            } catch (Exception e) {
                Log.e("TAG", "Error in :" + e.getLocalizedMessage());
            }
        }
        return path;
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180
     * and 270. Normal, any other value such as a flip, or an unreadable file give 0. The result
     * feeds resizeImage's rotation argument.
     */
    private int getExifRotation(File imageFile) {

        Log.e("TAG", " imageFile orientation:" + imageFile);
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("TAG", " orientaion:" + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TAG", " rotate:" + rotate);
        return rotate;
    }

    /**
     * Runs from the save button on the already previewed file. It resizes within 1280x960 with
     * EXIF rotation and recompresses as JPEG quality 70, then encrypts those bytes. Only when a
     * non-empty encrypted path comes back does it store the record and leave the screen; otherwise
     * it shows an error toast and stays.
     */
    private void saveCapturedImage(File capturedFile) {

        try {
            // imageName now carries the extension; storeImageToDb cuts it back to the part before
            // the first dot for the photo tag.
            imageName = capturedFile.getName();
            Log.e("TAG : ", "File name after capture image:" + imageName);

            byte[] bytes = ImageUtils.fileToJpegBytes(Uri.fromFile(capturedFile).getPath());
            Bitmap resized = null;
            try {
                resized = ImageFileUtils.resizeImage(bytes, 1280, 960, getExifRotation(capturedFile));
            } catch (Exception e) {
                Log.e("TAG : ", "Error");
            }
            try {
                if (resized != null) {
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    resized.setDensity(200);
                    resized.compress(Bitmap.CompressFormat.JPEG, 70, stream1);
                    byte[] imageInByteArray = stream1.toByteArray();
                    String encryptedImgPath = encryptImage(imageInByteArray, claimNo, imageName);
                    Log.e("encryptedImgPath : ", "" + encryptedImgPath);
                    // Epoch milliseconds that become the record's timestamp string.
                    long currentTime = System.currentTimeMillis();
                    // encryptedImgPath is null when encryption fails; the screen then stays open
                    // with an error message.
                    if (encryptedImgPath != null && !encryptedImgPath.isEmpty()) {
                        storeImageToDb(imageInByteArray, imageName, currentTime, imageName, surveyType, encryptedImgPath);
                        Toast.makeText(CaptureImageNew.this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                        super.onBackPressed();
                    } else {
                        Toast.makeText(CaptureImageNew.this, "SomeError Occured", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CaptureImageNew.this, "SomeError Occured", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called on the main thread by ShowPreviewRunnable. It swaps the live camera view for the
     * still-image viewer with save, retake and rotate, then overwrites the captured file with a
     * JPEG of at most 1280x960 at quality 70, EXIF-rotated. It then shows that file and points the
     * save button at it. Because the file is rewritten here, saveCapturedImage resizes and
     * recompresses an image that was already processed once.
     */
    final void showPreview(File capturedFile) {
        // For an ordinary absolute path, Uri.parse yields a uri whose getPath is that same path;
        // every later step reads the file through it.
        final Uri uri = Uri.parse(capturedFile.getAbsolutePath());
        cameraPreview.setVisibility(View.GONE);
        previewImage.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);

        try {
            Bitmap resized = null;
            byte[] bytes = ImageUtils.fileToJpegBytes(uri.getPath());
            try {

                resized = ImageFileUtils.resizeImage(bytes, 1280, 960, getExifRotation(new File(uri.getPath())));

            } catch (Exception e) {
                Log.e("TAG : ", "Error");
            }


            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            resized.setDensity(200);
            resized.compress(Bitmap.CompressFormat.JPEG, 70, stream1);
            byte[] imageInByteArray = stream1.toByteArray();
            // Writes over the capture itself, so the viewer, rotate and save all see the processed
            // image.
            FileOutputStream out = new FileOutputStream(uri.getPath());
            out.write(imageInByteArray);
            out.close();

            previewImage.setImage(ImageSource.uri(uri.getPath()));
            Log.e("TAG : ", "imagepreview.getRotation():" + previewImage.getOrientation());
            // A new save listener is set on each preview, so saving always targets the latest
            // capture.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveCapturedImage(new File(uri.getPath()));
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Gets the process-wide camera provider asynchronously and binds the use cases on the main
     * executor once it is ready. If the future fails, the exception is swallowed and nothing is
     * bound.
     */
    private void startCamera() {
        final ListenableFuture future = ProcessCameraProvider.getInstance(this);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = (ProcessCameraProvider) future.get();
                    bindCameraUseCases(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {

                }
            }
        }, ContextCompat.getMainExecutor(this));
    }


    /**
     * Writes the claim photo record. photoTag is photoName up to the first dot, e.g.
     * "front_SurveyA.jpg" gives "front_SurveyA". When the passed path is non-empty,
     * saveEncryptedFile is called again with the same bytes and its returned path is the one
     * recorded. Location stays 0.0, 0.0 when GpsLocationService has none. setImagePath receives
     * the claim, tag, timestamp, survey type, latitude, longitude and a fixed "0", and a false
     * result shows a retry toast.
     */
    private void storeImageToDb(byte[] bytes, String photoName, Long timeStamp, String imageName, String typeOfSurvey, String encrytedImagePath) {
        Log.e("TAG", "storeImageToDb =" + encrytedImagePath + "\nclaim no= " + claimNo + "\nphoto tag= " + photoName + "\ntimestamp= " + timeStamp + "\nsaurvey type= " + typeOfSurvey);
        String photoTag = photoName.split("\\.")[0];
        Log.e("TAG", "photo TAG:" + photoTag);
        try {
            // Starts as an empty string, so the "Please enter a name" branch runs only when
            // saveEncryptedFile itself returns null.
            String encryptedImagePaht = "";
            String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
            String path = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(getApplicationContext())).getPath();
            if (encrytedImagePath != null && encrytedImagePath.length() > 0) {
                encryptedImagePaht = AesUtils.saveEncryptedFile(bytes, deviceId, path, claimNo, imageName);
            }
            Log.e("TAG", "Encrypted Image Path:" + encryptedImagePaht);

            double latitude = 0.0, longitude = 0.0;
            GpsLocationService gps = new GpsLocationService(CaptureImageNew.this);
            if (gps.isLocationAvailable()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }
            Log.e("TAG", "Encrypted Image Path:" + encryptedImagePaht);
            Log.e("TAG", "stringLatitude:" + latitude);
            Log.e("TAG", "stringLongitude:" + longitude);
            if (encryptedImagePaht != null) {
                ClaimFileManager fileUtils = new ClaimFileManager(getApplicationContext());
                if (!fileUtils.setImagePath(encryptedImagePaht, claimNo, photoTag, timeStamp.toString(), typeOfSurvey, String.valueOf(latitude), String.valueOf(longitude), String.valueOf(0))) {
                    ToastUtil.getInstance().showToastMessage("There was a problem inserting. Try again", CaptureImageNew.this);
                }
            } else {
                ToastUtil.getInstance().showToastMessage("Please enter a name", CaptureImageNew.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rotate-button handler. It decodes the whole file, turns it 90 degrees clockwise, overwrites
     * the same file at JPEG quality 100 and reloads the viewer. Each tap adds another quarter turn
     * and another recompression.
     */
    public void rotateImage(SubsamplingScaleImageView pic, Uri file) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(new File(file.getPath()).getAbsolutePath());
        Log.e("TAG", "rotate image file:" + file.getPath());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preRotate(90);
        // The rotated bitmap swaps width and height, e.g. 1280x960 becomes 960x1280; filter true
        // smooths the resampled pixels.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        File rotatedFile = new File(file.getPath());
        try {
            OutputStream fOut = new BufferedOutputStream(new FileOutputStream(rotatedFile));
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, /*quality = */100, fOut);
            fOut.close();
        } catch (Exception e) {
        }

        pic.setImage(ImageSource.uri(rotatedFile.getPath()));

    }

    /**
     * Builds a 4:3 back-camera preview and a low-latency ImageCapture, clears earlier bindings,
     * and ties both to this activity's lifecycle. It then attaches the button listeners that need
     * the bound camera or capture use case. Each retake calls it again through startCamera, which
     * replaces these listeners.
     */
    void bindCameraUseCases(ProcessCameraProvider cameraProvider) {

        Preview preview = new Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        ImageCapture imageCapture = new ImageCapture.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();

        preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());
        // Clearing earlier bindings keeps a restart from retake from binding a second preview and
        // capture alongside the old ones.
        cameraProvider.unbindAll();

        Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retake throws away the shown capture, restores the live camera controls and
                // rebinds from scratch.
                if (capturedFile != null) {
                    Log.e("TAG", "ImageDelete1:" + capturedFile.delete());
                }
                captureButton.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);

                cameraPreview.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                rotateButton.setVisibility(View.GONE);
                retakeButton.setVisibility(View.GONE);
                cameraProvider.unbindAll();
                startCamera();
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing, and flashOn stays as it was, when the bound camera reports no
                // flash unit.
                if (camera.getCameraInfo().hasFlashUnit()) {
                    // flash is available!
                    if (!flashOn) {
                        // turn it on
                        flashOn = true;
                        camera.getCameraControl().enableTorch(true);
                        flashButton.setImageResource(R.drawable.ic_flash_on);

                    } else {
                        // turn it off
                        flashOn = false;
                        camera.getCameraControl().enableTorch(false);
                        flashButton.setImageResource(R.drawable.ic_flash_off);
                    }
                }
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // capturedFile is set before this button can be seen, because the button only
                // appears in showPreview, which ShowPreviewRunnable calls after assigning the
                // file.
                rotateImage(previewImage, Uri.parse(capturedFile.getPath()));
            }
        });

        // A fresh listener per binding makes capture use the ImageCapture that was just bound.
        captureButton.setOnClickListener(new CaptureClickListener(this, imageCapture));


    }


    /**
     * Only logs the new orientation. Android calls this only for configuration changes the
     * activity declares it handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("Daiya", "ORIENTATION_LANDSCAPE:" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("Daiya", "ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("Daiya", "ORIENTATION_PORTRAIT");
        }
    }


    /**
     * Inflates the layout, asks for GPS and enables up navigation. It then looks up the views and
     * shows only the live preview with its capture and flash controls. Finally it reads the intent
     * extras and either starts the camera or asks for permission.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);
        // the photo's record keeps where it was taken: GPS is asked for first
        new GpsSettingsHelper(this).ensureGpsEnabled(null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //enabling the back button
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        cameraPreview = findViewById(R.id.previewView);
        captureButton = findViewById(R.id.captureImg);
        previewImage = findViewById(R.id.imagepreview);
        saveButton = findViewById(R.id.saveCapturedImg);
        rotateButton = findViewById(R.id.ic_rotate);
        previewImage.setMaxScale(3f);
        retakeButton = findViewById(R.id.h_retake);
        flashButton = findViewById(R.id.flashBtn);
        rotateButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        cameraPreview.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);

        try {
            if (getIntent().getExtras() != null) {
                claimNo = getIntent().getExtras().getString("claimno");
                // Spaces are removed, e.g. "Survey A" becomes "SurveyA". If typeofsurvey is
                // missing, replace throws and the empty catch leaves surveyType and imageName
                // unset.
                surveyType = getIntent().getExtras().getString("typeofsurvey").replace(" ", "");
                imageName = getIntent().getExtras().getString("imagename") + "_" + surveyType;
                Log.e("intent data = ", claimNo + ":" + surveyType + ":" + imageName);
                setTitle(claimNo);
            } else {
                Toast.makeText(CaptureImageNew.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }

        // Without permission, the camera is started from onRequestPermissionsResult instead.
        if (hasCameraPermission()) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this,
                    permissions, permissionRequestCode);
        }

    }


    /**
     * The up button deletes any unsaved capture before leaving; other items fall through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (capturedFile != null) {
                    Log.e("TAG", "ImageDelete2:" + capturedFile.delete());
                }
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rechecks the real grant state rather than grantResults; if the camera is refused, the
     * activity closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {
            if (hasCameraPermission()) {
                startCamera();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
