package app.core.common.util;

/**
 * When to ask for a permission again.
 */
public final class PermissionUtils {

    private static boolean asked;

    private PermissionUtils() {
    }

    /**
     * False the first time, so the request is made at once; after that true, so the screen offers
     * a retry instead of asking again by itself.
     */
    public static boolean shouldShowRetry() {
        boolean retry = asked;
        asked = true;
        return retry;
    }
}
