/*
 * Cuts text at each separator and returns the non-empty pieces in order.
 */
package web.intercept.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text at a separator, leaving out empty parts.
 */
public final class Splitter {

    private Splitter() {
    }

    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        // Running up to text.length() treats the end as a separator so the last piece is kept:
        // "a,,b," with ',' gives [a, b].
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                if (i > start) {
                    parts.add(text.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }
}
