package lib.kit.net;

import android.net.Uri;
import android.util.Patterns;

import java.util.Locale;

/**
 * URL helpers, held by the {@link #Companion} field.
 */
public class UrlUtils {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /** The host of the URL in lower case, or "" when it has none; never null. */
        public String getHost(String url) {
            String host = url == null ? null : Uri.parse(url.trim()).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        }

        /**
         * Typed text as an address: kept when it has a scheme, https added to a bare host;
         * other text goes into the search URL (its %s) when one is given, else stays as typed.
         * Never null.
         */
        public String normalize(String input, String searchUrl) {
            String text = input == null ? "" : input.trim();
            if (text.contains("://")) {
                return text;
            }
            if (Patterns.WEB_URL.matcher(text).matches()) {
                return "https://" + text;
            }
            return searchUrl != null && !text.isEmpty() ? searchUrl.replace("%s", Uri.encode(text)) : text;
        }

        /** The host without a leading "www.", or null for a null URL. */
        public String getDomain(String url) {
            if (url == null) return null;
            String host = getHost(url);
            return host.startsWith("www.") ? host.substring(4) : host;
        }
    }
}
