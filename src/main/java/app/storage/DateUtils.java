package app.storage;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date, time and duration texts. formatDateTime, formatDate(long) and formatTime also name export
 * files (FileRepositoryImpl naming formats date, date_iso8601 and date_us), so they hold no '/' or
 * ':'.
 */
public class DateUtils {

	/** "2024-05-31_18-04-59" */
	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(time));
	}

	/** ISO 8601 basic form, "20240531T180459" */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date(time));
	}

	/** US order, "05-31-2024 18-04-59" */
	public static String formatTime(long time) {
		return new SimpleDateFormat("MM-dd-yyyy HH-mm-ss", Locale.US).format(new Date(time));
	}

	/** The day, for list headers, in the user's locale, e.g. "Friday, May 31, 2024". */
	public static String formatDate(long time, Context context) {
		return android.text.format.DateUtils.formatDateTime(context, time,
				android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR
						| android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY);
	}

	/** "m:ss", or "h:mm:ss" from one hour on. */
	public static String formatDuration(long durationMs) {
		long seconds = durationMs / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameDay(long time1, long time2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(time1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(time2);
		return isSameDay(cal1, cal2);
	}
}
