package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Re-encodes a photo as JPEG at a lower quality, into the app's cache folder. */
public class FileCompressor {
    private final Context context;

    public FileCompressor(Context context) {
        this.context = context;
    }

    /**
     * The compressed copy of the image at the given JPEG quality (0-100). A file that cannot be
     * decoded comes back as it is.
     */
    public File compress(File imageFile, int quality) {
        // Only pixels are kept: the JPEG written carries none of the original file's metadata.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap == null) {
            return imageFile;
        }
        // The same source name gives the same cache file, so a.jpg always becomes compressed_a.jpg
        // and a second run overwrites it.
        File out = new File(context.getCacheDir(), "compressed_" + imageFile.getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the caller gets the original file back.
            return imageFile;
        }
    }
}
