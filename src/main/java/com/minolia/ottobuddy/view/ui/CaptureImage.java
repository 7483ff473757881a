/*
 * Runs the vehicle photo checklist for one claim. Each of twelve tiles (eight exterior angles,
 * front windshield, chassis, odometer, registration) either opens a camera screen or, once its
 * photo exists, a dialog to view or retake it. onCreate reads the claim number and survey type
 * from the intent, wires the tiles, and like onResume calls checkImagesPresent. That scan lists
 * the claim's stored records, decrypts each file that still exists and borders the matching tile.
 * onActivityResult handles request codes 19 to 31 (no 24): it resizes and recompresses the photo,
 * encrypts it, records it through ClaimFileManager and rescans. Per-tile state sits in instance
 * flags, in an ImageCaptureState object and in public static bitmap, id and path fields.
 */
package com.minolia.ottobuddy.view.ui;

import capture.ImageCaptureState;
import app.claim.data.ClaimDataHelper;
import model.CapturedImageRecord;
import app.claim.model.Claim;
import model.ImagePayload;
import app.claims.ClaimFileManager;
import logging.ErrorLogger2;
import app.util.AesUtils;
import app.util.DeviceUtils;
import app.util.GpsLocationService;
import app.util.ImageFileUtils;
import app.util.ImageUtils;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.view.ImageViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The activity is itself the click listener for all twelve tiles and the submit button, and
 * onClick dispatches on the view id. Tile numbers 1 to 5 and 7 to 13 tie onClick, the retake
 * dialog and the viewer together, and request codes 19 to 31 tie onClick to onActivityResult.
 */
public class CaptureImage extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Tiles for the eight exterior angles. Each is bound and given this activity as listener in
     * onCreate, and gets a bordered background through updateImageBackground while its photo is
     * present.
     */
    ImageView frontView, frontLeftView, leftView, backLeftView, backView;
    ImageView backRightView, rightView, frontRightView;
    /**
     * Captured photo read by every onActivityResult branch and by getExifRotation. It starts null,
     * and both readers call getPath on it, so it has to point at the new photo before either runs.
     */
    File photoFile = null;
    /**
     * Tiles for the registration, odometer, chassis and front windshield shots, bound in onCreate
     * the same way as the exterior tiles.
     */
    ImageView regNoView, odometerView, chassisView,fWindshieldView;
    /**
     * Second record of which shots exist, next to the instance flags. onClick offers the retake
     * dialog only when this object and the matching instance flag both report the shot as
     * captured.
     */
    ImageCaptureState imageCaptureState;
    /**
     * Latest shot name. startCameraActivity builds label_claim_millis and hands it to the camera
     * screen, result branches rebuild it with the survey-based extension, and the retake dialog
     * passes whatever value it holds to the viewer.
     */
    String imageName;
    /**
     * Epoch milliseconds, overwritten at several steps. Only the value held when a result branch
     * builds imageName matters, because that same value goes into the name and the stored record.
     */
    Long timestamp;
    /**
     * Path returned by encryptAndStoreImage. saveImageRecord writes its own encrypted copy and a
     * record only when this is non-null and non-empty.
     */
    String encryptedPath;
    /**
     * Recompressed JPEG of the latest shot. Each result branch clears it first, so a failed resize
     * leaves null instead of the previous photo's bytes.
     */
    byte[] jpegBytes;

    /**
     * getAttachments is called for the claim right before every record listing, in both
     * checkImagesPresent and saveImageRecord.
     */
    ClaimDataHelper claimDataHelper;
    /**
     * Lists a claim's image records and stores new ones. Deletion during a retake goes through the
     * separate imageDeleter instance.
     */
    ClaimFileManager claimFileManager;
    String claimNo;
    /**
     * Set true by each successful result branch. After the constructor, nothing in this class sets
     * it back to false.
     */
    Boolean photoTaken;
    Dialog dialog = null;
    /**
     * Survey type extra with spaces stripped in onCreate. It is forwarded to the camera screen,
     * built into the file extension and stored with each record.
     */
    String surveyType;
    Button closeButton, submitButton;
    ClaimFileManager imageDeleter;
    /**
     * Claim object from the claim extra, forwarded as-is to the camera screen. It stays null when
     * the extra is missing or is not a Claim.
     */
    Claim claimData;
    /**
     * File name suffix. The constructor sets .jpg, and onCreate replaces it with underscore plus
     * survey type plus .jpg, so a survey type of Spot Survey gives _SpotSurvey.jpg.
     */
    private String imageExtension;
    /**
     * Decoded bitmaps of stored photos, filled by checkImagesPresent. Being static, they stay set
     * across instances of this activity in the same process and can be reached by class name.
     */
    public static Bitmap frontLeftBitmap = null,
            frontRightBitmap = null,chassisBitmap = null,
            regNoBitmap=null,
            odometerBitmap=null;
    /**
     * The remaining tile bitmaps follow the same rule. Each is only replaced when a later scan
     * finds a record for that tile, so an old bitmap can outlive its file.
     */
    public static Bitmap rightBitmap = null,backBitmap = null,backRightBitmap = null,backLeftBitmap = null,leftBitmap = null,fWindshieldBitmap = null;

    /**
     * ids of images
     **/
    public static int frontId, frontLeftId,
            frontRightId,leftId,chassisId,
            backLeftId,backRightId,backId,rightId,odometerId,fWindshieldId,
            regNoId;
    /**
     * File path of captured images
     */

    public static String frontFilePath = null, frontLeftFilePath = null,
            frontRightFilePath = null,leftFilePath=null,chassisFilePath=null, backLeftFilePath=null,backRightFilePath=null,
            backFilePath=null,rightFilePath=null,odometerFilePath=null,fWindshieldFilePath=null;

    /**
     * Path the retake dialog deletes for the registration tile (index 13). Like the other FilePath
     * fields, only checkImagesPresent assigns it.
     */
    public static String  regNoFilePath=null;

    /*
     *  Captured image file path */


    public static String frontImagePath;
    /**
     * Each ImagePath field receives the same record path as its FilePath twin in
     * checkImagesPresent. The retake dialog deletes by the FilePath fields.
     */
    public static String frontLeftImagePath;
    public static String frontRightImagePath;
    public static String chassisImagePath;
    public static String odometerImagePath;
    public static String rightImagePath;
    public static String backRightImagePath;
    public static String backImagePath;
    public static String backLeftImagePath;
    public static String leftImagePath;
    public static String fWindshieldImagePath;
    public static String regNoImagePath;


    String pendingName = "";
    /**
     * Reset by the constructor and not read by any method in this class.
     */
    int photoCount = 0;
    /**
     * These two are boxed Booleans while the rest are primitives. The constructor gives them
     * false, so the && in onClick and frontCaptured.toString() never unbox null.
     */
    Boolean frontCaptured, frontRightCaptured;
    /**
     * Instance flags, set by checkImagesPresent when a record's file exists and cleared by the
     * retake dialog. Unlike the static fields, they start false again in every new activity
     * instance.
     */
    boolean frontLeftCaptured, chassisCaptured, odometerCaptured, spareCaptured;
    boolean rightCaptured,backRightCaptured,backCaptured,backLeftCaptured,leftCaptured,fWindshieldCaptured,regNoCaptured;

    /**
     * Runs before onCreate. It gives every capture flag false and the extension .jpg, so these
     * fields are defined even when onCreate's extras are missing.
     */
    public CaptureImage() {
        photoTaken = false;
        imageExtension = ".jpg";
        pendingName = "";
        jpegBytes = null;
        photoCount = 0;
        frontCaptured = false;
        frontRightCaptured = false;
        frontLeftCaptured = false;
        chassisCaptured = false;
        odometerCaptured = false;
        spareCaptured = false;
        rightCaptured = false;
        backRightCaptured = false;
        backCaptured = false;
        backLeftCaptured = false;
        leftCaptured = false;
        fWindshieldCaptured = false;
        regNoCaptured = false;
    }

    /**
     * Names the shot label_claimNo_millis, for example Front Left_ABC123_1700000000000, and opens
     * CaptureImageNew with claim number, claim object, survey type and that name as extras. It
     * uses startActivity; when the user returns, onResume calls checkImagesPresent, which marks
     * any record stored in the meantime.
     */
    private void startCameraActivity(int i, String imageLabel) {
        timestamp = System.currentTimeMillis();
        imageName=imageLabel+"_"+claimNo+"_"+timestamp;
        Log.e("TAG", "image name :"+imageName );
        try {
            Log.e("TAG", "open new camera activity");
            Intent photoIntent = new Intent(this, CaptureImageNew.class);
            photoIntent.putExtra("claimno", claimNo);
            photoIntent.putExtra("claim", claimData);
            photoIntent.putExtra("typeofsurvey", surveyType);
            photoIntent.putExtra("imagename", imageName);
            startActivity(photoIntent);
        } catch (Exception ex) {
            // Any exception while building or starting the intent is only logged, so the tap then
            // has no visible effect.
            Log.e("TAG", "error in captur image2");
        }
    }

    /**
     * Passes the bytes, device id, photos directory path, claim number and the fixed label Front
     * to AesUtils.saveEncryptedFile and keeps the returned path in encryptedPath. It then fills a
     * local ImagePayload with that path, label Front, survey type 1, a 200-scaled JPEG and the
     * current time. Every result branch calls it with its own shot's bytes, and it must run before
     * saveImageRecord, which tests encryptedPath.
     */
    private void encryptAndStoreImage(byte[] imageData) {
        Long timestamp = new Date().getTime();
        ImagePayload payload = new ImagePayload();
        encryptedPath = AesUtils.saveEncryptedFile(imageData, DeviceUtils.getDeviceId(getApplicationContext()), ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(getApplicationContext())).getPath(), claimNo, "Front");
        payload.setFilePath(encryptedPath);
        payload.setLabel("Front");
        payload.setSurveyType("1");
        // The payload image is decoded from the recompressed bytes rather than taken from the
        // resized bitmap, so it matches the JPEG as written.
        Bitmap selectedImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        Bitmap compressedBitmap = ImageUtils.scaleTo200(selectedImage);
        payload.setThumbnail(null);
        payload.setExtra(null);
        payload.setImageData(ImageUtils.bitmapToJpegBytes(compressedBitmap));
        payload.setTimestamp(timestamp.toString());
    }

    /**
     * Long toast, reached only from the cancelled-or-failed path of onActivityResult.
     */
    private void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Reads the EXIF orientation tag of photoFile and maps it to degrees: rotate-90 gives 90,
     * rotate-180 gives 180, rotate-270 gives 270, and every other value, mirrored ones included,
     * gives 0. A read failure such as a missing file is logged and 0 is returned, so the caller
     * resizes without rotation.
     */
    private int getExifRotation() {
        File imgFile = new File(photoFile.getPath());
        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
            }
        }
        catch (Exception e){
            ErrorLogger2.getInstance().logException(e);
        }
        return rotate;
    }
    /**
     * Compiles backslash-b, the word, backslash-b and reports whether that occurs anywhere in s.
     * The word is not quoted, so it is read as a pattern; the labels passed here hold only
     * letters, spaces and underscores. Because underscore is a word character, a word ending in _
     * matches only where the next character is not a letter, digit or underscore: Right_ is found
     * in Back Right_ (space before, end after) but not in Right_X.
     */
    private static boolean containsWord(String s, String word)
    {
        return Pattern.compile("\\b"+word+"\\b" )
                .matcher(s).find();
    }

    /**
     * Makes the action bar up arrow behave like back. Returning true tells the framework the
     * navigation was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Rebuilds tile state from storage. For each record it takes the path's label segment and
     * picks the first matching branch. If the file still exists, it decrypts it with the device
     * id, decodes it into the static bitmap, copies id and path into the statics, and marks both
     * flag sets and the border. Flags are only set here, never cleared. strClaimNo must be
     * non-null because of the toString call in the first log line.
     */
    public void checkImagesPresent(String strClaimNo) {
        Log.e("CheckImagesPresent: ", strClaimNo.toString());
        // The device id is fetched once and reused to decrypt every matched file below.
        String strDeviceId = DeviceUtils.getDeviceId(getApplicationContext());
        claimDataHelper.getAttachments(strClaimNo);
        // When two records share a label, the later one in getDocumentsSortedFirst order
        // overwrites the statics, so that order decides which photo a tile shows.
        List<CapturedImageRecord> imageRecordsList = claimFileManager.getDocumentsSortedFirst(strClaimNo);

        Log.e("size", String.valueOf(imageRecordsList.size()));


        for (int i = 0; i < imageRecordsList.size(); i++) {
            Log.e("Present22:",imageRecordsList.get(i).getFilePath());
            // Branch order matters because matching is by word boundary. Front Right_, Back Right_
            // and Back Left_ are tested before the bare Right_ and Left_, which would also match
            // them: the label Back Right_ would otherwise land in rightBitmap. The label comes
            // from extractImageLabel and ends in _ because the claim number that followed it was
            // split off.
            if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Front_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {
                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    // The Front record's image goes into lastCapturedBitmap, because there is no
                    // separate front bitmap field.
                    CaptureImage.lastCapturedBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.frontId = imageRecordsList.get(i).getId();
                    CaptureImage.frontFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.frontImagePath = imageRecordsList.get(i).getFilePath();
                    frontCaptured = true;
                    Log.e("TAG", "front ");
                    imageCaptureState.setFrontCaptured(true);
                    updateImageBackground(frontView, true);
                }
            } else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Front Left_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.frontLeftBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.frontLeftId = imageRecordsList.get(i).getId();
                    CaptureImage.frontLeftFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.frontLeftImagePath = imageRecordsList.get(i).getFilePath();
                    frontLeftCaptured = true;
                    Log.e("TAG", "Front Left_");
                    imageCaptureState.setFrontLeftCaptured(true);
                    updateImageBackground(frontLeftView, true);
                }
            } else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Front Right_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.frontRightBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.frontRightId = imageRecordsList.get(i).getId();
                    CaptureImage.frontRightFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.frontRightImagePath = imageRecordsList.get(i).getFilePath();
                    frontRightCaptured = true;
                    Log.e("TAG", "Front Right_");
                    imageCaptureState.setFrontRightCaptured(true);
                    updateImageBackground(frontRightView, true);
                }
            } else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "RegNo_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.regNoBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.regNoId = imageRecordsList.get(i).getId();
                    CaptureImage.regNoFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.regNoImagePath = imageRecordsList.get(i).getFilePath();
                    regNoCaptured = true;
                    Log.e("TAG", "RegNo_");
                    imageCaptureState.setRegNoCaptured(true);
                    updateImageBackground(regNoView, true);
                }
            } else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Chassis No_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.chassisBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.chassisId = imageRecordsList.get(i).getId();
                    CaptureImage.chassisFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.chassisImagePath = imageRecordsList.get(i).getFilePath();
                    chassisCaptured =true;
                    Log.e("TAG", "Chassis No_");
                    imageCaptureState.setChassisCaptured(true);
                    updateImageBackground(chassisView, true);
                }
            } else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Odometer_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.odometerBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.odometerId = imageRecordsList.get(i).getId();
                    CaptureImage.odometerFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.odometerImagePath = imageRecordsList.get(i).getFilePath();
                    odometerCaptured = true;
                    Log.e("TAG", "Odometer_");
                    imageCaptureState.setOdometerCaptured(true);
                    updateImageBackground(odometerView, true);
                }
            }

            else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Back Right_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.backRightBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.backRightId = imageRecordsList.get(i).getId();
                    CaptureImage.backRightFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.backRightImagePath = imageRecordsList.get(i).getFilePath();
                    backRightCaptured = true;
                    Log.e("TAG", "Back Right image");
                    imageCaptureState.setBackRightCaptured(true);
                    updateImageBackground(backRightView, true);
                }
                else{
                    Log.e("TAG", "Back Right image not exist");
                }
            }

            else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Right_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.rightBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.rightId = imageRecordsList.get(i).getId();
                    CaptureImage.rightFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.rightImagePath = imageRecordsList.get(i).getFilePath();
                    rightCaptured = true;
                    Log.e("TAG", "Right_");
                    imageCaptureState.setRightCaptured(true);
                    updateImageBackground(rightView, true);
                }
            }

            else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Back_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {
                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.backBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.backId = imageRecordsList.get(i).getId();
                    CaptureImage.backFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.backImagePath = imageRecordsList.get(i).getFilePath();
                    backCaptured = true;
                    Log.e("TAG", "Back_");
                    imageCaptureState.setBackCaptured(true);
                    updateImageBackground(backView, true);
                }
            }

            else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Back Left_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.backLeftBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.backLeftId = imageRecordsList.get(i).getId();
                    CaptureImage.backLeftFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.backLeftImagePath = imageRecordsList.get(i).getFilePath();
                    backLeftCaptured = true;
                    Log.e("TAG", "Back Left_");
                    imageCaptureState.setBackLeftCaptured(true);
                    updateImageBackground(backLeftView, true);
                }
            }

            else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "Left_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.leftBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.leftId = imageRecordsList.get(i).getId();
                    CaptureImage.leftFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.leftImagePath = imageRecordsList.get(i).getFilePath();
                    leftCaptured = true;
                    Log.e("TAG", "Left_");
                    imageCaptureState.setLeftCaptured(true);
                    updateImageBackground(leftView, true);
                }
            }
            else if (containsWord(""+extractImageLabel(imageRecordsList.get(i).getFilePath(),strClaimNo), "FWindshield_")) {
                if (new File(imageRecordsList.get(i).getFilePath()).exists()) {

                    byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                    CaptureImage.fWindshieldBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                    CaptureImage.fWindshieldId = imageRecordsList.get(i).getId();
                    CaptureImage.fWindshieldFilePath = imageRecordsList.get(i).getFilePath();
                    CaptureImage.fWindshieldImagePath = imageRecordsList.get(i).getFilePath();
                    fWindshieldCaptured = true;
                    Log.e("TAG", "FWindshield_");
                    imageCaptureState.setFWindshieldCaptured(true);
                    updateImageBackground(fWindshieldView, true);
                }
            }

            // Logs every record path, whether or not a branch matched it.
            Log.e("morgan", imageRecordsList.get(i).getFilePath());
        }
    }

    /**
     * Splits the path on the trimmed claim number (read as a regex, limit 5), then splits the
     * second piece on / and returns that split's second piece. For
     * /photos/ABC123/Front_ABC123_1700.jpg the first split gives /photos/, /Front_ and _1700.jpg,
     * and the second gives an empty string and Front_, so the result is Front_. A path without the
     * claim number, or with no / after it, throws ArrayIndexOutOfBoundsException, which
     * checkImagesPresent does not catch.
     */
    public String extractImageLabel(String strFilePath, String strClaimNo){
        String[] words = strFilePath.split(strClaimNo.trim(), 5);

        String[] moreWords = words[1].split("/", 5);

        return moreWords[1];
    }

    /**
     * Shows an untitled dialog from retake_image with the label as its text and three actions.
     * View dismisses and opens the viewer with the index and current imageName. Retake dismisses,
     * deletes the tile's file through imageDeleter using its static FilePath, and clears the
     * instance flag and border. Cancel only dismisses. index follows onClick's numbering (1 to 5,
     * 7 to 13); an index with no branch, such as 6, makes retake only dismiss.
     */
    public void showRetakeDialog(Context context, final int type, String label, final int index) {

        final Dialog dialog = new Dialog(CaptureImage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close the dialog; one of its three buttons must be pressed.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.retake_image);
        final TextView textView = dialog.findViewById(R.id.name);
        textView.setText(label);
        TextView btView = dialog.findViewById(R.id.btViewExpense);
        btView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openImageViewer(type, index, imageName);
            }
        });
        TextView retakeButton = dialog.findViewById(R.id.btRetake);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Only the instance flag is cleared, and imageCaptureState still reports captured.
                // Because onClick needs both, the next tap on this tile opens the camera instead
                // of this dialog.
                if (index == 1) {
                    imageDeleter.deletePhoto(frontFilePath);
                    frontCaptured = false;
                    updateImageBackground(frontView, false);

                }
                else if(index == 2){
                    imageDeleter.deletePhoto(frontLeftFilePath);
                    frontLeftCaptured = false;
                    updateImageBackground(frontLeftView, false);

                }else if(index == 3){
                    imageDeleter.deletePhoto(frontRightFilePath);
                    frontRightCaptured = false;
                    updateImageBackground(frontRightView, false);

                }else if(index == 4){
                    imageDeleter.deletePhoto(chassisFilePath);
                    chassisCaptured = false;
                    updateImageBackground(chassisView, false);

                }else if(index == 5){
                    imageDeleter.deletePhoto(odometerFilePath);
                    odometerCaptured = false;
                    updateImageBackground(odometerView, false);

                }
                else if(index == 7){
                    imageDeleter.deletePhoto(rightFilePath);
                    rightCaptured = false;
                    updateImageBackground(rightView, false);

                }
                else if(index == 8){
                    imageDeleter.deletePhoto(backRightFilePath);
                    backRightCaptured = false;
                    updateImageBackground(backRightView, false);

                }
                else if(index == 9){
                    imageDeleter.deletePhoto(backFilePath);
                    backCaptured = false;
                    updateImageBackground(backView, false);

                }
                else if(index == 10){
                    imageDeleter.deletePhoto(backLeftFilePath);
                    backLeftCaptured = false;
                    updateImageBackground(backLeftView, false);

                }
                else if(index == 11){
                    imageDeleter.deletePhoto(leftFilePath);
                    leftCaptured = false;
                    updateImageBackground(leftView, false);

                }
                else if(index == 12){
                    imageDeleter.deletePhoto(fWindshieldFilePath);
                    fWindshieldCaptured = false;
                    updateImageBackground(fWindshieldView, false);

                }

                else if(index == 13){
                    // Index 13 maps to the registration tile, and its path comes from
                    // regNoFilePath as set by the last scan.
                    imageDeleter.deletePhoto(regNoFilePath);
                    regNoCaptured = false;
                    updateImageBackground(regNoView, false);
                }
            }
        });
        TextView cancelButton = dialog.findViewById(R.id.btCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts ImageViewActivity with extras num, carrying the tile index, and name, carrying the
     * shot name handed in by the dialog.
     */
    private void openImageViewer(int count, int imageIndex, String strImageName) {
        Intent i = new Intent(this, ImageViewActivity.class);
        i.putExtra("num", imageIndex);
        i.putExtra("name",strImageName);
        startActivity(i);

    }

    /**
     * A bordered background marks a tile whose photo is present, and a borderless one marks a
     * missing photo. Both drawables are resolved through ContextCompat against this activity.
     */
    private void updateImageBackground(ImageView imgView, boolean status) {
        if (status) {
            imgView.setBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.image_view_bg));
        }
        else {
            imgView.setBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.image_view_bg_no_border));
        }
    }

    /**
     * Holds the full-size decode of photoFile from the latest result. After each scan it holds the
     * Front record's image instead; it is static like the tile bitmaps.
     */
    public static Bitmap lastCapturedBitmap = null;

    /**
     * The twelve branches differ only in tile, flags and label. Each marks the tile, decodes
     * photoFile, rereads it as JPEG bytes, resizes within 1280 by 960 with the EXIF rotation,
     * recompresses at quality 70, encrypts and records the result, and rescans. Any other code, or
     * a result other than RESULT_OK, shows the failure toast. A resize that throws or returns null
     * leaves the tile marked but stores nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.e("TAG", "result activity : code:"+requestCode+"result code:"+resultCode);
        // Codes 19 to 31, skipping 24, are the same numbers onClick passes to startCameraActivity
        // for each tile.
        final int REQUEST_IMAGE_CAPTURE_FRONT = 19;
        final int REQUEST_IMAGE_CAPTURE_FRONT_LEFT = 20;
        final int REQUEST_IMAGE_CAPTURE_FRONT_RIGHT = 21;
        final int REQUEST_IMAGE_CAPTURE_CHASSIS = 22;
        final int REQUEST_IMAGE_CAPTURE_ODOMETER = 23;
        final int REQUEST_IMAGE_CAPTURE_RIGHT = 25;
        final int REQUEST_IMAGE_CAPTURE_BACK_RIGHT = 26;
        final int REQUEST_IMAGE_CAPTURE_BACK = 27;
        final int REQUEST_IMAGE_CAPTURE_BACK_LEFT = 28;
        final int REQUEST_IMAGE_CAPTURE_LEFT = 29;
        final int REQUEST_IMAGE_CAPTURE_FWindshield = 30;
        final int REQUEST_IMAGE_CAPTURE_RegNo = 31;

        Bitmap bitmap=null;

        // The tile is marked before any file work, so its border shows even when the bytes below
        // come back null and nothing is saved.
        if (requestCode == REQUEST_IMAGE_CAPTURE_FRONT && resultCode == Activity.RESULT_OK) {
            Log.e("imagepath ", photoFile.getAbsolutePath());
            photoTaken = true;
            imageCaptureState.setFrontCaptured(true);
            updateImageBackground(frontView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            Log.e("imagepath1 ", photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;

            // fileToJpegBytes reads the captured file from disk. A null result skips resizing,
            // encryption and the record together.
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    // resizeImage receives the 1280 by 960 bounds and the degrees from
                    // getExifRotation. Its exceptions are printed and leave bitmap null, which
                    // skips the save block.
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // setDensity tags the bitmap as 200 dpi. compress then writes a JPEG at
                    // quality 70 out of 100 into the in-memory buffer.
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    // Has to run before saveImageRecord, because it sets encryptedPath and
                    // saveImageRecord stores nothing while that is empty.
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    // With claim ABC123, timestamp 1700000000000 and extension _SpotSurvey.jpg
                    // this gives Front_ABC123_1700000000000_SpotSurvey.jpg. The record label
                    // passed alongside is the shorter Front_ABC123.
                    imageName="Front_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath", encryptedPath);
                    saveImageRecord(jpegBytes,"Front_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    Log.e("onActivityResult: ", "19");
                    // The rescan rereads every record, so the new file and any others reach the
                    // statics and tile borders.
                    checkImagesPresent(claimNo);
                }

            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE_FRONT_LEFT && resultCode == Activity.RESULT_OK) {
            // Same steps as the front branch for the front-left tile, with names and labels
            // starting Front Left_.
            photoTaken = true;
            imageCaptureState.setFrontLeftCaptured(true);
            updateImageBackground(frontLeftView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="Front Left_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath20", encryptedPath);
                    saveImageRecord(jpegBytes,"Front Left_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    Log.e("onActivityResult: ", "20");
                    checkImagesPresent(claimNo);
                }

            }
        }


        else if (requestCode == REQUEST_IMAGE_CAPTURE_FRONT_RIGHT && resultCode == Activity.RESULT_OK) {
            // Same steps for the front-right tile, with names and labels starting Front Right_.
            photoTaken = true;
            imageCaptureState.setFrontRightCaptured(true);
            updateImageBackground(frontRightView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="Front Right_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"Front Right_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE_RegNo && resultCode == Activity.RESULT_OK) {
            // Same steps for the registration tile, with names and labels starting RegNo_.
            photoTaken = true;
            imageCaptureState.setRegNoCaptured(true);
            updateImageBackground(regNoView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="RegNo_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"RegNo_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE_CHASSIS && resultCode == Activity.RESULT_OK) {
            // Same steps for the chassis tile. This branch builds its file name and record label
            // with the prefix ChassisNO_.
            photoTaken = true;
            imageCaptureState.setChassisCaptured(true);
            updateImageBackground(chassisView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="ChassisNO_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"ChassisNO_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }

        else if (requestCode == REQUEST_IMAGE_CAPTURE_ODOMETER && resultCode == Activity.RESULT_OK) {
            // Same steps for the odometer tile, with names and labels starting Odometer_.
            photoTaken = true;
            imageCaptureState.setOdometerCaptured(true);
            updateImageBackground(odometerView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="Odometer_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"Odometer_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }

        else if (requestCode == REQUEST_IMAGE_CAPTURE_RIGHT && resultCode == Activity.RESULT_OK) {
            // Same steps for the right tile, with names and labels starting Right_.
            photoTaken = true;
            imageCaptureState.setRightCaptured(true);
            updateImageBackground(rightView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="Right_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"Right_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE_BACK_RIGHT  && resultCode == Activity.RESULT_OK) {
            // Same steps for the back-right tile, with names and labels starting Back Right_.
            photoTaken = true;
            imageCaptureState.setBackRightCaptured(true);
            updateImageBackground(backRightView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="Back Right_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"Back Right_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE_BACK && resultCode == Activity.RESULT_OK) {
            // Same steps for the back tile, with names and labels starting Back_.
            photoTaken = true;
            imageCaptureState.setBackCaptured(true);
            updateImageBackground(backView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="Back_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"Back_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE_BACK_LEFT  && resultCode == Activity.RESULT_OK) {
            // Same steps for the back-left tile, with names and labels starting Back Left_.
            photoTaken = true;
            imageCaptureState.setBackLeftCaptured(true);
            updateImageBackground(backLeftView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="Back Left_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"Back Left_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE_LEFT  && resultCode == Activity.RESULT_OK) {
            // Same steps for the left tile, with names and labels starting Left_.
            photoTaken = true;
            imageCaptureState.setLeftCaptured(true);
            updateImageBackground(leftView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="Left_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"Left_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }

        else if (requestCode == REQUEST_IMAGE_CAPTURE_FWindshield && resultCode == Activity.RESULT_OK) {
            // Same steps for the front windshield tile, with names and labels starting
            // FWindshield_.
            photoTaken = true;
            imageCaptureState.setFWindshieldCaptured(true);
            updateImageBackground(fWindshieldView, true);
            Bitmap selectedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            lastCapturedBitmap = selectedImage;
            byte[] imgBytes = ImageUtils.fileToJpegBytes(photoFile.getPath());
            jpegBytes = null;
            if (imgBytes != null) {
                timestamp = System.currentTimeMillis();
                try {
                    bitmap = ImageFileUtils.resizeImage(imgBytes, 1280, 960, getExifRotation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bitmap != null){
                    timestamp = System.currentTimeMillis();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.setDensity(200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    timestamp = System.currentTimeMillis();
                    jpegBytes = baos.toByteArray();
                    timestamp = System.currentTimeMillis();
                    encryptAndStoreImage(jpegBytes);
                    timestamp = System.currentTimeMillis();
                    imageName="FWindshield_"+claimNo+"_"+timestamp+imageExtension;
                    Log.e("encryptedImgPath21", encryptedPath);
                    saveImageRecord(jpegBytes,"FWindshield_"+claimNo,timestamp,imageName,surveyType,encryptedPath);
                    Toast.makeText(this, "Image Captured and saved", Toast.LENGTH_SHORT).show();
                    checkImagesPresent(claimNo);
                }

            }
        }

        else {
            // Reached on cancel, on a failed capture and on any request code not listed above.
            showToast(getBaseContext(), "Request cancelled or something went wrong.");
        }
    }

    /**
     * Writes an encrypted copy of the bytes named imageName, reads GPS coordinates, and asks
     * setImagePath to record path, claim, label, timestamp, survey type, latitude, longitude and
     * 0. On success it toasts, lists the records again and builds ImagePayload entries for
     * existing files whose path contains Front. The thumbnail parameter actually carries the full
     * recompressed JPEG from onActivityResult.
     */
    private void saveImageRecord(byte[] thumbnail, String strImageLabel,Long timestamp,String imageName,String surveyType,String encryptedPath) {

        try {
            String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
            String photosRootPath = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(getApplicationContext())).getPath();
            String finalEncryptedPath = "";
            // The second encryption runs only when encryptAndStoreImage produced a path. Otherwise
            // finalEncryptedPath stays empty and the enter-a-name toast below is shown.
            if ((encryptedPath != null) && (encryptedPath.length() > 0)) {
                finalEncryptedPath = AesUtils.saveEncryptedFile(thumbnail, deviceId, photosRootPath, claimNo, imageName);
            }
            GpsLocationService gps=new GpsLocationService(this);
            // Coordinates stay 0.0 when no location is available, so a stored 0.0, 0.0 means no
            // fix was had.
            double lat=0.0;
            double lng=0.0;
            if(gps.isLocationAvailable()) {
                lat=gps.getLatitude();
                lng=gps.getLongitude();
            }
            if (finalEncryptedPath.length() > 0) {
                // A false return means the record was not stored. The method then toasts and
                // returns, even though the encrypted file has already been written.
                if (claimFileManager.setImagePath(finalEncryptedPath, claimNo, strImageLabel, timestamp.toString(),surveyType,String.valueOf(lat), String.valueOf(lng), String.valueOf(0) )) {
                    ToastUtil.getInstance().showToastMessage("Photo captured & saved.", getApplicationContext());
                    claimDataHelper.getAttachments(claimNo);
                    List<CapturedImageRecord> imageRecordsList = claimFileManager.getDocumentsSortedFirst(claimNo);
                    Log.e("size", String.valueOf(imageRecordsList.size()));
                    String strDeviceId = DeviceUtils.getDeviceId(getApplicationContext());
                    ArrayList<ImagePayload> imagePayloadArrayList=new ArrayList<>();


                    for (int i = 0; i < imageRecordsList.size(); i++) {
                        // contains is a plain substring test, so Front Left and Front Right paths
                        // pass as well, and a claim number containing Front would let every path
                        // pass.
                        if (imageRecordsList.get(i).getFilePath().contains("Front")) {
                            Log.e("front","found"+imageRecordsList.get(i).getFilePath());
                            if (new File(imageRecordsList.get(i).getFilePath()).exists()) {
                                ImagePayload imagePayload=new ImagePayload();
                                byte[] decrypedImagedata = AesUtils.decryptFile(getApplicationContext(), imageRecordsList.get(i).getFilePath(), strDeviceId);
                                imagePayload.setFilePath(imageRecordsList.get(i).getFilePath());
                                imagePayload.setLabel(imageRecordsList.get(i).getLabel());
                                imagePayload.setSurveyType("");
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decrypedImagedata, 0, decrypedImagedata.length);
                                // Bytes that do not decode give a null bitmap, and that record is
                                // left out of the list.
                                if (decodedBitmap != null) {
                                    Bitmap scaledBitmap = ImageUtils.scaleTo200(decodedBitmap);
                                    Log.e("timestamp",imageRecordsList.get(i).getTimestamp());
                                    imagePayload.setTimestamp(imageRecordsList.get(i).getTimestamp());
                                    imagePayload.setImageData(ImageUtils.bitmapToJpegBytes(scaledBitmap));
                                    imagePayload.setThumbnail(null);
                                    imagePayload.setExtra(null);
                                    imagePayloadArrayList.add(imagePayload);
                                    // This assigns the timestamp field, not the parameter that
                                    // shares its name.
                                    this.timestamp=System.currentTimeMillis();
                                }



                            }

                        }
                    }

                } else {
                    ToastUtil.getInstance().showToastMessage("There was a problem inserting. Try again", getApplicationContext());
                    return;
                }
            } else {
                ToastUtil.getInstance().showToastMessage("Please enter a name", getApplicationContext());
                return;
            }
        } catch (Exception e) {
            // Any exception, including one from encryption, GPS or decryption, ends the method
            // with no toast and no log.
            return;
        }
    }

    /**
     * Each tile case opens the retake dialog when both imageCaptureState and the instance flag
     * report captured, and otherwise opens the camera with the tile's request code and label. The
     * tile number passed as index decides what retake deletes and what the viewer receives.
     * SuppressLint covers the lint warning about switching on resource ids.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {

        switch (view.getId()) {
            // Front - 1
            case R.id.front:
                // Both checks are required. A retake clears only the instance flag, so demanding
                // it as well routes the next tap to the camera.
                if (imageCaptureState.isFrontCaptured() && frontCaptured) {
                    Log.e("FRONTIMAGE ", frontCaptured.toString());
                    showRetakeDialog(this, 1, getResources().getString(R.string.label_front02), 1);
                } else {
                    startCameraActivity(19, "Front");
                }
                break;
            //Front Left -2
            case R.id.front_left:
                if (imageCaptureState.isFrontLeftCaptured() && frontLeftCaptured) {
                    Log.e("FRONTIMAGE ", frontLeftCaptured + "");
                    showRetakeDialog(this, 2, getResources().getString(R.string.label_front_left_vc), 2);
                } else {
                    startCameraActivity(20, "Front Left");
                }
                break;
            //Front Right -3
            case R.id.front_right:
                if (imageCaptureState.isFrontRightCaptured() && frontRightCaptured) {
                    Log.e("FRONTIMAGE ", frontRightCaptured + "");
                    showRetakeDialog(this, 3, "Front Right", 3);
                } else {
                    // The camera label for this tile comes from a string resource, while the
                    // dialog shows the literal Front Right.
                    startCameraActivity(21, getResources().getString(R.string.label_front_right_vc));
                }
                break;
            //Chassis - 4
            case R.id.chassis:
                if (imageCaptureState.isChassisCaptured() && chassisCaptured) {
                    Log.e("FRONTIMAGE ", frontRightCaptured + "");
                    showRetakeDialog(this, 4, "Chassis No", 4);
                } else {
                    startCameraActivity(22, "Chassis No");
                }
                break;
            //Odometer - 5
            case R.id.odometer:
                if (imageCaptureState.isOdometerCaptured() && odometerCaptured) {
                    Log.e("FRONTIMAGE ", String.valueOf(frontRightCaptured));
                    showRetakeDialog(this, 5, "Odometer", 5);
                } else {
                    startCameraActivity(23, "Odometer");
                }
                break;
            //Right - 7
            case R.id.right:
                if (imageCaptureState.isRightCaptured() && rightCaptured) {
                    Log.e("FRONTIMAGE ", String.valueOf(frontRightCaptured));
                    showRetakeDialog(this, 7, "Right", 7);
                } else {
                    startCameraActivity(25, "Right");
                }
                break;
            //Back Right - 8
            case R.id.back_right:
                if (imageCaptureState.isBackRightCaptured() && backRightCaptured) {
                    Log.e("FRONTIMAGE ", String.valueOf(frontRightCaptured));
                    showRetakeDialog(this, 8, "Back Right", 8);
                } else {
                    startCameraActivity(26, "Back Right");
                }
                break;
            //Back - 9
            case R.id.back:
                if (imageCaptureState.isBackCaptured() && backCaptured) {
                    Log.e("FRONTIMAGE ", String.valueOf(frontRightCaptured));
                    showRetakeDialog(this, 9, "Back", 9);
                } else {
                    startCameraActivity(27, "Back");
                }
                break;
            //Back Left - 10
            case R.id.back_left:
                if (imageCaptureState.isBackLeftCaptured() && backLeftCaptured) {
                    Log.e("FRONTIMAGE ", String.valueOf(frontRightCaptured));
                    showRetakeDialog(this, 10, "Back Left", 10);
                } else {
                    startCameraActivity(28, "Back Left");
                }
                break;
            //Left - 11
            case R.id.left:
                if (imageCaptureState.isLeftCaptured() && leftCaptured) {
                    Log.e("FRONTIMAGE ", String.valueOf(frontRightCaptured));
                    showRetakeDialog(this,11, "Left", 11);
                } else {
                    startCameraActivity(29, "Left");
                }
                break;
            //FWindshield - 12
            case R.id.F_windshield:
                if (imageCaptureState.isFWindshieldCaptured() && fWindshieldCaptured) {
                    Log.e("FRONTIMAGE ", String.valueOf(frontRightCaptured));
                    showRetakeDialog(this, 12, "FWindshield", 12);
                } else {
                    Log.e("FWindshield ", String.valueOf(fWindshieldCaptured));
                    startCameraActivity(30, "FWindshield");
                }
                break;

            //RegNo - 13
            case R.id.regNo:
                if (imageCaptureState.isRegNoCaptured() && regNoCaptured) {
                    Log.e("FRONTIMAGE ", String.valueOf(frontRightCaptured));
                    // The second argument here is 3, but the index is 13, and only the index
                    // decides what retake deletes and what the viewer gets.
                    showRetakeDialog(this, 3, "RegNo", 13);
                } else {
                    startCameraActivity(31, "RegNo");
                }
                break;

            // the photos are stored as they are taken: submit ends the photo step
            case R.id.bt_submit:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Reads the extras, builds the helpers, binds the tiles and buttons, then scans storage. The
     * scan must come last because it uses claimFileManager, claimDataHelper, imageCaptureState and
     * the tile views. onResume follows onCreate, so on first launch the scan runs twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the up arrow in the action bar; onSupportNavigateUp turns a tap on it into back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_image_capture);
        // Missing extras throw inside this try and are swallowed. claimNo or surveyType then stays
        // null, the extension stays .jpg, and checkImagesPresent later receives whatever claimNo
        // holds.
        try {
            claimNo = getIntent().getExtras().getString("claimno");
            surveyType = getIntent().getExtras().getString("typeofsurvey");
            // Spaces are stripped so the survey type can be placed inside file names.
            surveyType = surveyType.replace(" ", "");
            imageExtension = "_" + surveyType + ".jpg";
            Log.e("intent data = ", claimNo + ":" + surveyType);
        } catch (Exception e) {

        }
        setTitle(claimNo);

        // Deletion uses its own ClaimFileManager instance, separate from claimFileManager created
        // below.
        imageDeleter = new ClaimFileManager(getApplicationContext());
        try {
            claimData = (Claim) getIntent().getExtras().getSerializable("claim");
            Log.e("exinstencil",String.valueOf(claimData.getClaimNo()));
        } catch (Exception e) {
            // A missing extra or a failed cast is only logged, and claimData stays null for the
            // camera screen.
            Log.e("exceptioninstencil",e.getMessage());
        }
        claimFileManager = new ClaimFileManager(getApplicationContext());
        claimDataHelper = new ClaimDataHelper(getApplicationContext());
        // A new ImageCaptureState for each activity instance; the scan at the end of onCreate
        // marks the shots it finds.
        imageCaptureState = new ImageCaptureState();


        regNoView = findViewById(R.id.regNo);
        regNoView.setOnClickListener(this);

        odometerView = findViewById(R.id.odometer);
        odometerView.setOnClickListener(this);

        chassisView = findViewById(R.id.chassis);
        chassisView.setOnClickListener(this);


        closeButton = findViewById(R.id.bt_close);
        // The close button is hidden, so finishing goes through the submit button handled in
        // onClick.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        submitButton = findViewById(R.id.bt_submit);
        // Submit shares the activity's onClick, where it ends the screen with finish.
        submitButton.setOnClickListener(this);

        frontView = findViewById(R.id.front);
        frontView.setOnClickListener(this);

        frontRightView = findViewById(R.id.front_right);
        frontRightView.setOnClickListener(this);

        rightView = findViewById(R.id.right);
        rightView.setOnClickListener(this);

        backRightView = findViewById(R.id.back_right);
        backRightView.setOnClickListener(this);

        backView = findViewById(R.id.back);
        backView.setOnClickListener(this);

        backLeftView = findViewById(R.id.back_left);
        backLeftView.setOnClickListener(this);

        leftView = findViewById(R.id.left);
        leftView.setOnClickListener(this);

        frontLeftView = findViewById(R.id.front_left);
        frontLeftView.setOnClickListener(this);

        fWindshieldView = findViewById(R.id.F_windshield);
        fWindshieldView.setOnClickListener(this);

        // First scan: it marks the tiles whose stored files already exist for this claim.
        checkImagesPresent(claimNo);

    }

    /**
     * Rescans on every return to the foreground, so photos stored while the camera screen was open
     * get their tiles marked when the user comes back. checkImagesPresent never clears flags, so a
     * tile marked earlier in this instance stays marked.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkImagesPresent(claimNo);
    }
}
