/*
 * Formats a byte count with binary units for display.
 */
package common.utils.format;

import java.util.Locale;

public final class SizeFormatter
{
    /** A byte count as text: "512 B", "1.5 KB", "2.0 MB"... */
    public static String format(long bytes)
    {
        if (bytes < 1024) return bytes + " B";
        // unit is the whole power of 1024 below the count: 1536 bytes gives 1, printed as 1.5 KB.
        final int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
