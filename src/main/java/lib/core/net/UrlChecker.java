package lib.core.net;

import android.net.Uri;

/**
 * Tells web addresses apart from other text.
 */
public final class UrlChecker {

    public static final UrlChecker INSTANCE = new UrlChecker();

    private UrlChecker() {
    }

    /** True for an http or https URL with a host. */
    public boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
