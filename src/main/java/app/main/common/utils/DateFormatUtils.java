package app.main.common.utils;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Dates for people.
 */
public class DateFormatUtils {

    /** The date and time of the moment (ms), in the user's format. */
    public static String formatDateTime(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
    }
}
