package app.provider.data.store;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The placeholders ({{name}}) that a suggestion's content uses, and their signature.
 */
public final class Signatures {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    private Signatures() {
    }

    /** The placeholders of the content that its type can fill, each once, in order. */
    public static List<String> parse(String content, int type) {
        List<String> names = new ArrayList<>();
        Matcher m = PLACEHOLDER.matcher(content);
        while (m.find()) {
            String name = m.group(1);
            if (!names.contains(name) && accepts(type, name)) {
                names.add(name);
            }
        }
        return names;
    }

    /** One string for the placeholders: their names joined by commas. */
    public static String of(List<String> parsed) {
        return TextUtils.join(",", parsed);
    }

    /** Replaces each placeholder of the content with its value. */
    public static String fill(String content, List<String> parsed, Map<String, String> values) {
        String filled = content;
        for (String name : parsed) {
            String value = values.get(name);
            filled = filled.replace("{{" + name + "}}", value == null ? "" : value);
        }
        return filled;
    }

    private static boolean accepts(int type, String name) {
        if (name.equals("time")) {
            return true;
        }
        return type == Suggestion.TYPE_WEBPAGE ? name.startsWith("webpage_") : name.equals("input");
    }
}
