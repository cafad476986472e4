package app.provider.api.model;

import android.content.Context;
import android.net.Uri;

/**
 * Built-in providers. The app ships none, so there is no preset; a provider's help page is its site.
 */
public final class ProviderRegistry {

    private ProviderRegistry() {
    }

    public static Provider findPreset(String id) {
        return null;
    }

    /** The site (scheme and host) of an http or https base URL, null for other text. */
    public static String helpUrl(String baseUrl) {
        Uri uri = Uri.parse(baseUrl.trim());
        boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        return web && uri.getHost() != null ? uri.getScheme() + "://" + uri.getHost() : null;
    }

    /** The text of a successful test: the provider's answer. */
    public static CharSequence describe(Context context, TestResult result) {
        return result.getContent();
    }
}
