/*
 * Keeps named Bundles in one process-wide store, each with an optional expiry on the
 * elapsedRealtime clock. Writers build a Bundle through the CacheEditor from edit() and publish it
 * with commit(). Readers call get on instance(), which drops an expired entry when it is asked
 * for. Both maps use the same keys and are guarded by the store's own monitor.
 */
package lib.common.android.cache;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * UI state kept in memory: a Bundle per name, dropped once its age in seconds runs out.
 */
public class CacheStore {
    private static final CacheStore INSTANCE = new CacheStore();

    private final Map<String, Bundle> bundles = new HashMap<>();
    /**
     * Expiry times in elapsedRealtime milliseconds; a key with no entry here never expires.
     */
    private final Map<String, Long> expiries = new HashMap<>();

    public static CacheStore instance() {
        return INSTANCE;
    }

    public static CacheEditor edit() {
        return new CacheEditor();
    }

    /** The named state, or null when there is none or it expired. */
    public synchronized Bundle get(String key) {
        Long expiry = expiries.get(key);
        // Expiry is checked lazily on read: an entry whose expiry is 40000 is still returned at
        // 40000 and is removed at 40001.
        if (expiry != null && expiry < SystemClock.elapsedRealtime()) {
            bundles.remove(key);
            expiries.remove(key);
        }
        return bundles.get(key);
    }

    public synchronized void remove(String key) {
        bundles.remove(key);
        expiries.remove(key);
    }

    public static class CacheEditor {
        private final Bundle bundle = new Bundle();
        private String key;
        /**
         * -1 means no expiry, and commit then removes any earlier expiry for the key.
         */
        private int maxAge = -1;

        public CacheEditor named(String key) {
            this.key = key;
            return this;
        }

        public CacheEditor expiresIn(int seconds) {
            this.maxAge = seconds;
            return this;
        }

        public CacheEditor put(String name, String value) {
            bundle.putString(name, value);
            return this;
        }

        public CacheEditor put(String name, int value) {
            bundle.putInt(name, value);
            return this;
        }

        public void commit() {
            // Locks the same monitor as the synchronized get and remove, so readers never see the
            // two maps half updated.
            synchronized (INSTANCE) {
                INSTANCE.bundles.put(key, bundle);
                if (maxAge >= 0) {
                    // Multiplies as a long so the product cannot overflow an int; expiresIn(30)
                    // committed at 10000 ms gives an expiry of 40000.
                    INSTANCE.expiries.put(key, SystemClock.elapsedRealtime() + maxAge * 1000L);
                } else {
                    INSTANCE.expiries.remove(key);
                }
            }
        }
    }
}
