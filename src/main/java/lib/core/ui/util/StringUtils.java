package lib.core.ui.util;

import android.content.Context;

import androidx.core.util.Pair;

import java.util.List;

public class StringUtils {

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** One "label: value" line for each pair. */
    public static CharSequence buildDetails(List<Pair<String, String>> details) {
        StringBuilder text = new StringBuilder();
        for (Pair<String, String> detail : details) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(detail.first).append(": ").append(detail.second);
        }
        return text;
    }

    /** At most max characters of the text; null stays null. */
    public static String truncate(String text, int max) {
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }

    /** The controls' summary: the configuration as the controls page stores it. */
    public static String describeControls(Context context, String controlConfig) {
        return controlConfig;
    }

    /** null gives "", anything else is trimmed and its line endings are made "\n". */
    public static String normalize(String text) {
        return text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n').trim();
    }
}
