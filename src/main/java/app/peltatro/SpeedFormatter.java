package app.peltatro;

import java.util.Locale;

/** Formats a speed in bytes per second for display, for example "1.5 KiB/s". */
public class SpeedFormatter {

    /** si: steps of 1000 (kB) instead of 1024 (KiB). */
    public static String format(Double bytesPerSecond, Boolean si) {
        int unit = si ? 1000 : 1024;
        double value = bytesPerSecond == null ? 0 : bytesPerSecond;
        if (value < unit) {
            return String.format(Locale.US, "%.0f B/s", value);
        }
        // Always at least 1 here, since value is at least unit. The cap of 6 keeps charAt within
        // the six prefixes. 1536 at 1024 gives "1.5 KiB/s".
        int exp = Math.min((int) (Math.log(value) / Math.log(unit)), 6);
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB/s", value / Math.pow(unit, exp), prefix);
    }
}
