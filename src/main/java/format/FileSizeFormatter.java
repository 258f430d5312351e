package format;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts for file sizes, formats and bit rates.
 */
public class FileSizeFormatter {

    private static volatile FileSizeFormatter instance;
    private final Context context;

    private FileSizeFormatter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FileSizeFormatter getInstance(Context context) {
        if (instance == null) {
            synchronized (FileSizeFormatter.class) {
                if (instance == null) {
                    instance = new FileSizeFormatter(context);
                }
            }
        }
        return instance;
    }

    /** e.g. "1.2 MB", in the user's locale. */
    public String formatSize(long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /** A file extension as a format label, e.g. "mp3" gives "MP3". */
    public String formatType(String extension) {
        return extension == null ? "" : extension.toUpperCase(Locale.US);
    }

    /** A bit-rate option in kbps ("128", "128k") as bits per second (128000). */
    public static int parseBitRate(String bitRate) {
        String digits = bitRate == null ? "" : bitRate.replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(digits)) {
            return 0;
        }
        int value = Integer.parseInt(digits);
        return value < 1000 ? value * 1000 : value;
    }

    /** Bits per second as the option value text, 128000 gives "128000"; the reverse of parseBitRate. */
    public static String formatBitRate(int bitRate) {
        return String.valueOf(bitRate);
    }
}
