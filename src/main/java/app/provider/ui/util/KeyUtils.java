package app.provider.ui.util;

/**
 * A key for change detection: the parts joined so that different parts give different keys.
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    /** "" when every part is "". */
    public static String join(String... parts) {
        StringBuilder key = new StringBuilder();
        boolean empty = true;
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                key.append('\u0000');
            }
            String part = parts[i] == null ? "" : parts[i];
            empty &= part.isEmpty();
            key.append(part);
        }
        return empty ? "" : key.toString();
    }
}
