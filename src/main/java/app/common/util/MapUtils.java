package app.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The search engines: each one's search URL, where %s stands for the query, and its name.
 */
public class MapUtils {

    /** A new map of the engines, the default first. */
    public static Map<String, String> all() {
        Map<String, String> engines = new LinkedHashMap<>();
        engines.put("https://duckduckgo.com/?q=%s", "DuckDuckGo");
        engines.put("https://www.google.com/search?q=%s", "Google");
        engines.put("https://www.bing.com/search?q=%s", "Bing");
        return engines;
    }

    /** The default engine's search URL: the first. */
    public static String defaultEngine() {
        return all().keySet().iterator().next();
    }

    /** The engine's name, or the fallback for a key that is no engine (such as "" for custom). */
    public static String nameOf(String key, String fallback) {
        String name = all().get(key);
        return name != null ? name : fallback;
    }
}
