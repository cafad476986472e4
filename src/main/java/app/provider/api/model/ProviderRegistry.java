package app.provider.api.model;

import android.content.Context;

/**
 * Built-in providers. The app ships none, so there is no preset and no help page.
 */
public final class ProviderRegistry {

    private ProviderRegistry() {
    }

    public static Provider findPreset(String id) {
        return null;
    }

    public static String helpUrl(String baseUrl) {
        return null;
    }

    /** The text of a successful test: the provider's answer. */
    public static CharSequence describe(Context context, TestResult result) {
        return result.getContent();
    }
}
