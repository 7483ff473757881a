package storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public class StreamUtils {
    /** Everything left in in, read to its end; in is closed. */
    public static byte[] readBytes(InputStream in) throws IOException {
        // try-with-resources closes in even when read throws.
        try (InputStream src = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1.
            byte[] buf = new byte[8192];
            for (int n; (n = src.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
