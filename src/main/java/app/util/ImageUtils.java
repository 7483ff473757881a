/*
 * Converts between image files, bitmaps and JPEG bytes, and formats millisecond timestamps for
 * display and file names. fileToJpegBytes decodes a file and hands the bitmap to
 * bitmapToJpegBytes, which re-encodes it at quality 100, so a file that cannot be decoded gives an
 * empty array rather than null. The converters and formatters print the failures they catch,
 * mostly also logging them through ErrorLogger2, and return empty or null results instead of
 * throwing.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import logging.ErrorLogger2;

public abstract class ImageUtils {

    public static byte[] fileToJpegBytes(String path) {
        Bitmap bitmap=null;
        try {
            bitmap = BitmapFactory.decodeFile(path, null);
        } catch(Exception ex){
            ex.printStackTrace();
            ErrorLogger2.getInstance().logException(ex);
        } catch(OutOfMemoryError oombe){
            oombe.printStackTrace();
            ErrorLogger2.getInstance().logException(oombe);
        }
        return bitmapToJpegBytes(bitmap);
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if(bitmap!=null) {
                // A null bitmap skips compression, so the empty stream gives a zero-length array.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            return baos.toByteArray();
        }catch(OutOfMemoryError oombe){
            oombe.printStackTrace();
            ErrorLogger2.getInstance().logException(oombe);
            return new byte[0];
        }
    }

    public static Bitmap jpegBytesToBitmap(byte[] jpegBytes) {
        try {
            // Null bytes throw NullPointerException, caught below; bytes that are not an image
            // make decodeByteArray return null.
            return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
        } catch(Exception bitmapConversionException) {
            bitmapConversionException.printStackTrace();
        } catch(OutOfMemoryError oombe) {
            oombe.printStackTrace();
        }
        return null;
    }

    public static String formatTimestamp(String timestamp) {
        String result = "";
        try {
            // The text must be epoch milliseconds; anything else, null included, ends in
            // NumberFormatException and an empty result.
            long timestampMillis = Long.parseLong(timestamp);
            // Uses the default locale and time zone, so month names and hours follow the device
            // settings.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            result = formatter.format(new Date(timestampMillis));
        } catch(NumberFormatException nfe) {
            nfe.printStackTrace();
            ErrorLogger2.getInstance().logException(nfe);
        }
        return result;
    }

    public static String formatTimestampForFile(String timestamp) {
        String result = "";
        try {
            long timestampMillis = Long.parseLong(timestamp);
            // Underscores and milliseconds give a name with no spaces or colons that differs for
            // times within the same second.
            SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_SSS");
            result = formatter.format(new Date(timestampMillis));
        } catch(NumberFormatException nfe) {
            nfe.printStackTrace();
            ErrorLogger2.getInstance().logException(nfe);
        }
        return result;
    }

    public static Bitmap scaleTo200(Bitmap sourceBitmap) {
        // Stretches to exactly 200x200 without keeping the aspect ratio and without filtering; a
        // null bitmap throws.
        return Bitmap.createScaledBitmap(sourceBitmap, 200, 200, false);
    }
}
