/*
 * Static helpers for photo bitmaps and for the app's storage folders. resizeImage decodes image
 * bytes, shrinks the bitmap to fit a box whose orientation follows the image, and rotates it by
 * the given degrees. The directory helpers build paths under the app-specific external files
 * directory on Android 11 (R) and later, creating missing folders, and on older versions return a
 * path string under the shared external storage root, usually with the app's internal files path
 * appended, without creating anything. The claim photo and app files helpers return an empty
 * string on exceptions; getFtReportLogDirectory and getReportDirectory let them reach the caller.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import com.minolia.ottobuddy.R;
import logging.ErrorLogger2;

public abstract class ImageFileUtils {

    public static Bitmap resizeImage(byte[] imageBytes, int maxHeight, int maxWidth, int imageOrientation) {
        Bitmap resultBitmap = null;
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Without an inTargetDensity this value does not rescale the decoded pixels; it is
            // only recorded as the bitmap's density.
            bitmapOptions.inDensity = 200;
            // Null bytes throw here and undecodable bytes give null, which makes the next line
            // throw; the catch below then returns null.
            resultBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bitmapOptions);

            int width = resultBitmap.getWidth();
            int height = resultBitmap.getHeight();

            // Determine how much to scale down the image
            int maxToUseWidth, maxToUseHeight;
            // Portrait images get the box as given; landscape or square ones get it with sides
            // swapped, so the image's long side is always limited by maxHeight.
            if (width < height) {
                maxToUseWidth = maxWidth;
                maxToUseHeight = maxHeight;
            } else {
                maxToUseWidth = maxHeight;
                maxToUseHeight = maxWidth;
            }

            if (width > maxToUseWidth || height > maxToUseHeight) {
                Log.d("resizeimage>>", "--Int if");

                float scaleFactor = 1.f;
                double widthRatio = width / (double) height;
                double maxToUseWidthRatio = maxToUseWidth / (double) maxToUseHeight;
                // The side that is relatively longer than the box decides the scale: 4000x2000
                // into a 1600x1200 box has ratio 2.0 above 1.33, so the factor is 1600/4000 = 0.4
                // and the size becomes 1600x800.
                if (widthRatio < maxToUseWidthRatio) {
                    scaleFactor = (float) (maxToUseHeight / (double) height);
                } else {
                    scaleFactor = (float) (maxToUseWidth / (double) width);
                }
                float newWidth = width * scaleFactor;
                float newHeight = height * scaleFactor;

                // no need to do any resize if image already within limit
                if (height > maxToUseHeight || width > maxToUseWidth) {
                    // Pins the limiting side exactly to its box edge and truncates the other side
                    // to whole pixels; an image with exactly the box's aspect ratio takes both
                    // edges.
                    if (widthRatio < maxToUseWidthRatio) {
                        newHeight = maxToUseHeight;
                        newWidth = (int) (maxToUseHeight / (double) height * width);
                    } else if (widthRatio > maxToUseWidthRatio) {
                        newWidth = maxToUseWidth;
                        newHeight = (int) (maxToUseWidth / (double) width * height);
                    } else {
                        newHeight = maxToUseHeight;
                        newWidth = maxToUseWidth;
                    }
                }
                // Filtering smooths the downscale; the scaled copy replaces the decoded bitmap in
                // resultBitmap.
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, (int) newWidth, (int) newHeight, true);
            }

            // imageOrientation is a clockwise rotation in degrees, applied after scaling, so the
            // box check above uses the unrotated dimensions.
            if (imageOrientation != 0) {
                width = resultBitmap.getWidth();
                height = resultBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postRotate(imageOrientation);
                Log.d("resizeimage>>", "w = " + width);
                Log.d("resizeimage>>", "h = " + height);
                // For 90 or 270 degrees the rotated bitmap comes back with width and height
                // swapped.
                resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, width, height, matrix, true);
            }

        } catch (OutOfMemoryError o) {
            // The last bitmap built so far is returned, which may be unscaled or unrotated, or
            // null if decoding itself ran out of memory.
            o.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
        return resultBitmap;
    }

    public static String getClaimPhotosDirectory(Context context) {
        String _path = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File mediaStorageDir = new File(context.getExternalFilesDir(null) + "/backupData/ClaimPhotos/");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                    // mkdirs creates the whole chain of parents; neither result is checked, so the
                    // path is returned even if creation failed.
                    mediaStorageDir.mkdirs();
                }
                _path = mediaStorageDir.getAbsolutePath();
            } else {
                // Before Android 11 this joins the external storage root with the absolute
                // internal files path, and the folder is not created here.
                _path = Environment.getExternalStorageDirectory().getPath() + context.getFilesDir() + "/backupData/ClaimPhotos/";
            }
        } catch (Exception e) {
            _path = "";
        }
        return _path;
    }

    public static String getClaimPhotosDirectoryPath(Context context) {
        String _path = "";
        try {
            String directory = Environment.getExternalStorageDirectory().getPath() + context.getFilesDir() + "/ClaimPhotos/";
            Log.d("TAG", " directory : " + directory);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Same layout as getClaimPhotosDirectory but without the backupData level, so the
                // two methods point at different folders.
                File mediaStorageDir = new File(context.getExternalFilesDir(null) + "/ClaimPhotos/");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                    mediaStorageDir.mkdirs();
                }
                _path = mediaStorageDir.getAbsolutePath();
            } else {
                _path = Environment.getExternalStorageDirectory().getPath() + context.getFilesDir() + "/ClaimPhotos/";
            }
        } catch (Exception e) {
            _path = "";
        }
        return _path;
    }

    public static String getFtReportLogDirectory(Context context) {
        String _path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File mediaStorageDir = new File(context.getExternalFilesDir(null) + "/FTReportLog");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
                mediaStorageDir.mkdirs();
            }
            _path = mediaStorageDir.getAbsolutePath();
        } else {
            // This older-version path sits directly under the external storage root, without the
            // internal files path the other helpers add.
            _path = Environment.getExternalStorageDirectory().getPath() + "/FTReportLog";
        }
        return _path;
    }

    public static String getAppFilesDirectory(Context context) {
        String _path = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // An empty child name yields the external files directory itself.
                File imagepath = new File(context.getExternalFilesDir(null), "");
                if (!imagepath.exists()) {
                    imagepath.mkdirs(); //Create standard directory
                }
                _path = imagepath.getAbsolutePath();
            } else {
                _path = Environment.getExternalStorageDirectory().getPath() + context.getApplicationContext().getFilesDir();
            }
        } catch (Exception e) {
            _path = "";
        }
        return _path;
    }


    public static Uri parseUri(String filePath) {
        // Uri.parse does not validate the string; a bare file path yields a Uri with no scheme.
        Uri uri = Uri.parse(filePath);
        System.out.println("filePath :" + filePath);
        return uri;
    }

    public static String getReportDirectory(Context context, String docName) {
        String file = "";
        // Any other docName, matched case-insensitively, selects the salvage report folder; a null
        // docName throws NullPointerException.
        if (docName.equalsIgnoreCase("FT")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Folder names come from string resources, so the path follows the resource value
                // for the current configuration.
                File mediaStorageDir = new File(context.getExternalFilesDir(null) + "/" + context.getResources().getString(R.string.ft_report));
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                    mediaStorageDir.mkdirs();
                }
                file = mediaStorageDir.getAbsolutePath();
            } else {
                file = Environment.getExternalStorageDirectory().getPath() + context.getFilesDir() + "/" + context.getResources().getString(R.string.ft_report);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File mediaStorageDir = new File(context.getExternalFilesDir(null) + "/" + context.getResources().getString(R.string.salvage_report));
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                    mediaStorageDir.mkdirs();
                }
                file = mediaStorageDir.getAbsolutePath();
            } else {
                file = Environment.getExternalStorageDirectory().getPath() + context.getFilesDir() + "/" + context.getResources().getString(R.string.salvage_report);
            }
        }
        return file;
    }

    /** The folder named folderName in the app files directory. */
    public static String getFolderPath(Context context, String folderName) {
        // If getAppFilesDirectory returned an empty string this becomes a root-level path such as
        // "/temp"; the folder is not created.
        return getAppFilesDirectory(context) + "/" + folderName;
    }

    /** The app's folder for temporary files. */
    public static String getTempPath(Context context) {
        return getFolderPath(context, "temp");
    }

}
