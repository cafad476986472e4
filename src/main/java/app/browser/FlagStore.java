/*
 * Keeps an integer bit mask for each string key in a HashMap; null or empty keys are ignored for
 * writes and read as 0.
 */
package app.browser;

import java.util.HashMap;
import java.util.Map;

public class FlagStore {
    public final Map<String, Integer> masks = new HashMap<>();

    public void addFlags(String key, int flags) {
        if (key == null || key.isEmpty()) {
            return;
        }
        int mask = getFlags(key);
        setFlags(key, mask | flags);
    }

    public void clearFlags(String key) {
        if (key == null || key.isEmpty()) {
            return;
        }
        masks.remove(key);
    }

    public int getFlags(String key) {
        if (key == null || key.isEmpty()) {
            return 0;
        }
        Integer flags = masks.get(key);
        return flags == null ? 0 : flags;
    }

    public void removeFlags(String key, int flags) {
        if (key == null || key.isEmpty()) {
            return;
        }
        int mask = getFlags(key);
        setFlags(key, mask & ~flags);
    }

    public void setFlags(String key, int flags) {
        if (key == null || key.isEmpty()) {
            return;
        }

        // A zero mask removes the key, so the map holds only nonzero masks. For example,
        // addFlags(k, 1) then addFlags(k, 2) gives 3, and removeFlags(k, 3) leaves 0 and deletes
        // k.
        if (flags == 0) {
            clearFlags(key);
            return;
        }

        masks.put(key, flags);
    }
}
