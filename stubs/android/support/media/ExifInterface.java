// Stand-in for com.android.support:exifinterface (not served here): hands on to AndroidX.
package android.support.media;

import java.io.IOException;

/**
 * The support library's ExifInterface, which subsampling-scale-image-view 3.10.0 (CaptureImageNew's
 * photo review) reads a photo's orientation with. A Gradle build's Jetifier points that library at
 * AndroidX's ExifInterface; this build has no Jetifier, so the name leads there.
 */
public class ExifInterface extends androidx.exifinterface.media.ExifInterface {
    /**
     * Only the file-name constructor; the support library's class also takes an InputStream.
     */
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
