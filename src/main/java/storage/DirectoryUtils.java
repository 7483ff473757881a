package storage;

import java.io.File;

/** Folder helpers. */
public class DirectoryUtils {
    /** Deletes file, or a folder with everything in it; returns whether it is gone. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, which skips the loop.
        if (children != null)
            for (File child : children) delete(child);
        // Also true when the file was already missing.
        return file.delete() || !file.exists();
    }
}
