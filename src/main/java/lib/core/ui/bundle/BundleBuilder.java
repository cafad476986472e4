/*
 * Fills an Android Bundle through chained put calls and hands it out with build.
 */
package lib.core.ui.bundle;

import android.os.Bundle;

/**
 * Builds a Bundle of arguments.
 */
public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public BundleBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    /**
     * Returns the builder's own Bundle, so later put calls still change it.
     */
    public Bundle build() {
        return bundle;
    }
}
