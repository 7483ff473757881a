package app.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

/** Date labels. */
public class DateFormatUtils {
    /** English name of month 1 (January) to 12. */
    public static String getMonthName(int month) {
        // month 1 reads index 0, "January"; 0 or below throws ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1];
    }
}
