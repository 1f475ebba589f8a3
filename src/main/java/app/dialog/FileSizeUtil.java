/*
 * Turns a byte count into a short size string with one decimal.
 */
package app.dialog;

import java.util.Locale;

/**
 * Byte counts for people: 512 B, 1.5 KB, 52.4 MB, 1.2 GB.
 */
public abstract class FileSizeUtil {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 until below it or at TB, e.g. 1536 gives value 1.5, unit 0, "1.5 KB";
        // bigger sizes stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
