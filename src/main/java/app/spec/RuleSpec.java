/*
 * Turns one line of filter-rule text into a RuleSpec holding the selector text after a marker, an
 * optional array of domain parts and a kind flag, and returns null for any rule shape it does not
 * accept. parse trims the input and drops comment lines. It then finds a two-character marker, or
 * a three-character one that flags an exception rule, splits any text before it into domains, vets
 * the text after it and passes that through unquote. The string constants parse and toString use
 * are rebuilt at run time by decode from slices of TABLE. Equality and hashing look at source and
 * parts but not kind.
 */
package app.spec;

import java.util.Arrays;

import web.intercept.app.util.Splitter;

public class RuleSpec implements Rule {

    /**
     * Read only through shortTable and decode; each call picks a start, a length and a xor key, so
     * entries have no meaning on their own.
     */
    private static final short[] TABLE = {525, 542, 589, 538, 2466, 2494, 2466, 3096, 3096, 474, 441, 474, 818, 811,
            880, 1086, 1132, 1125, 1143, 1065, 1136, 1121, 1148, 1136, 1068, 1066, 1066, 1066, 1069, 1064, 1060, 1086,
            1129, 1125, 1136, 1127, 1132, 1121, 1143, 1065, 1125, 1136, 1136, 1142, 1068, 1066, 1066, 1066, 1069, 1064,
            1060, 1086, 1129, 1125, 1136, 1127, 1132, 1121, 1143, 1065, 1127, 1143, 1143, 1068, 1066, 1066, 1066, 1069,
            1064, 1060, 1086, 1129, 1125, 1136, 1127, 1132, 1121, 1143, 1065, 1127, 1143, 1143, 1065, 1126, 1121, 1122,
            1131, 1142, 1121, 1068, 1066, 1066, 1066, 1069, 1064, 1060, 1086, 1129, 1125, 1136, 1127, 1132, 1121, 1143,
            1065, 1127, 1143, 1143, 1065, 1125, 1122, 1136, 1121, 1142, 1068, 1066, 1066, 1066, 1069, 1064, 1060, 1086,
            1129, 1125, 1136, 1127, 1132, 1121, 1143, 1065, 1129, 1121, 1120, 1133, 1125, 1068, 1066, 1066, 1066, 1069,
            1064, 1060, 1086, 1129, 1125, 1136, 1127, 1132, 1121, 1143, 1065, 1140, 1125, 1136, 1132, 1068, 1066, 1066,
            1066, 1069, 1064, 1060, 1086, 1129, 1133, 1130, 1065, 1136, 1121, 1148, 1136, 1065, 1128, 1121, 1130, 1123,
            1136, 1132, 1068, 1130, 1069, 1064, 1060, 1086, 1098, 1099, 1104, 1068, 1066, 1066, 1066, 1069, 1064, 1060,
            1086, 1131, 1136, 1132, 1121, 1142, 1143, 1068, 1066, 1066, 1066, 1069, 1064, 1060, 1086, 1137, 1140, 1139,
            1125, 1142, 1120, 1068, 1066, 1066, 1066, 1069, 1064, 1060, 1086, 1139, 1125, 1136, 1127, 1132, 1065, 1125,
            1136, 1136, 1142, 1068, 1066, 1066, 1066, 1069, 1064, 1060, 1086, 1148, 1140, 1125, 1136, 1132, 1068, 1066,
            1066, 1066, 1069, 1066, 1086, 1142, 1121, 1129, 1131, 1138, 1121, 1068, 1069, 1064, 1060, 1086, 1143, 1136,
            1149, 1128, 1121, 1068, 1125, 1142, 1123, 1069, 1064, 1060, 1086, 1142, 1121, 1129, 1131, 1138, 1121, 1065,
            1125, 1136, 1136, 1142, 1068, 1125, 1142, 1123, 1069, 1064, 1060, 1086, 1142, 1121, 1129, 1131, 1138, 1121,
            1065, 1127, 1128, 1125, 1143, 1143, 1068, 1125, 1142, 1123, 1069, 2756, 2710, 2719, 2701, 2774, 2768, 2768,
            2768, 2775, 1896, 1857, 1864, 1856, 1864, 1859, 1881, 1899, 1860, 1857, 1881, 1864, 1887, 1878, 1870, 1858,
            1859, 1881, 1864, 1859, 1881, 1808, 1802, 3224, 3220, 3280, 3291, 3289, 3285, 3293, 3290, 3271, 3209};

    /**
     * Stays null when the marker sits at index 0, meaning the rule names no domains.
     */
    public String[] parts;
    public String source;
    /**
     * parse only ever sets 0 or 1 here.
     */
    public int kind;

    public RuleSpec(String source, String[] parts, int kind) {
        this.source = source;
        this.parts = parts;
        this.kind = kind;
    }

    public static RuleSpec parse(String raw) {
        if (raw == null) {
            return null;
        }
        String rule = raw.trim();
        if (rule.isEmpty()) {
            return null;
        }
        if (rule.charAt(0) == '!') {
            return null;
        }
        // These two checks reject the rule if the decoded text appears anywhere in it, before the
        // marker or after it.
        if (rule.contains(decode(shortTable(), 0, 4, 544))) {
            return null;
        }
        if (rule.contains(decode(shortTable(), 4, 3, 2433))) {
            return null;
        }
        boolean exception = false;
        // The two-character marker is searched first; the three-character one is tried only when
        // it is absent, and only then is the rule an exception.
        int markerIndex = rule.indexOf(decode(shortTable(), 7, 2, 3131));
        if (markerIndex < 0) {
            markerIndex = rule.indexOf(decode(shortTable(), 9, 3, 505));
            if (markerIndex < 0) {
                return null;
            }
            exception = true;
        }
        String[] domains = null;
        // An exception rule must name at least one domain, so a marker at index 0 is rejected for
        // it.
        if (markerIndex == 0) {
            if (exception) {
                return null;
            }
        } else {
            domains = split(rule.substring(0, markerIndex), ',');
            if (exception) {
                // exception rules negate every domain that is not negated yet
                for (int i = 0; i < domains.length; i++) {
                    if (domains[i].charAt(0) != '~') {
                        StringBuilder builder = new StringBuilder();
                        builder.append('~');
                        builder.append(domains[i]);
                        domains[i] = builder.toString();
                    }
                }
            }
        }
        // Skips the marker itself: a two-character marker found at index 11 gives start 13, the
        // three-character one gives 14.
        int start = markerIndex + (exception ? 3 : 2);
        // Nothing after the marker means there is no selector, so the rule is dropped.
        if (start == rule.length()) {
            return null;
        }
        if (rule.charAt(start) == '^') {
            return null;
        }
        if (rule.indexOf(decode(shortTable(), 12, 3, 856), start) >= 0) {
            return null;
        }
        int kind = 0;
        // Only the first colon after start and the first '(' after that colon are checked, so
        // later pseudo-classes are not seen.
        int colon = rule.indexOf(':', start);
        if (colon > 0) {
            int paren = rule.indexOf('(', colon);
            if (paren > colon) {
                // The fragment runs from the colon through the parenthesis, e.g. ":has(" for
                // "div:has(a)". It is looked up by substring in two decoded lists: a hit in the
                // first rejects the rule, and a hit in the second marks it kind 1.
                String pseudo = rule.substring(colon, paren + 1);
                if (decode(shortTable(), 15, 298, 1028).contains(pseudo)) {
                    return null;
                }
                if (decode(shortTable(), 313, 9, 2814).contains(pseudo)) {
                    kind = 1;
                }
            }
        }
        String selector = unquote(rule.substring(start));
        if (selector == null) {
            return null;
        }
        return new RuleSpec(selector, domains, kind);
    }

    // Returns null if the text holds a forbidden character outside of quotes.
    public static String unquote(String rawValue) {
        // parse never reaches this case with empty text, since start is below the rule length.
        if (rawValue == null || rawValue.isEmpty()) {
            return rawValue;
        }
        int length = rawValue.length();
        char quote = 0;
        for (int i = 0; i < length; i++) {
            char c = rawValue.charAt(i);
            if (c == '"' || c == '\'') {
                // A quoted run ends only at the quote char that opened it.
                quote = quote == 0 ? c : quote == c ? 0 : quote;
            } else if (quote == 0) {
                // Forbidden characters inside quotes are allowed, so "[title='a;b']" passes while
                // "a;b" does not.
                if (c == '{' || c == '}' || c == ';' || c == '!' || c == '&' || c == '?') {
                    return null;
                }
            }
        }
        return rawValue;
    }

    public static short[] shortTable() {
        return TABLE;
    }

    public static String[] split(String text, char separator) {
        return Splitter.split(text, separator);
    }

    public String source() {
        return this.source;
    }

    public String[] parts() {
        return this.parts;
    }

    /**
     * A bitwise subset test: matches(0) is true for every rule, and matches(1) is true only when
     * kind is 1.
     */
    public boolean matches(int requiredKind) {
        return (requiredKind & this.kind) == requiredKind;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals a RuleSpec.
        if (obj == null || RuleSpec.class != obj.getClass()) {
            return false;
        }
        RuleSpec ruleSpec = (RuleSpec) obj;
        String source = this.source;
        if (source == null) {
            if (ruleSpec.source != null) {
                return false;
            }
        } else if (!source.equals(ruleSpec.source)) {
            return false;
        }
        // Two null part arrays count as equal, and kind is never compared.
        return Arrays.equals(this.parts, ruleSpec.parts);
    }

    @Override
    public int hashCode() {
        String source = this.source;
        int hashOfString = source == null ? 0 : source.hashCode();
        // Built from the same two fields equals compares, so equal objects hash alike.
        return Arrays.hashCode(this.parts) + hashOfString * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The source is wrapped in single quotes and followed by the parts as printed by
        // Arrays.toString, with a closing brace at the end.
        sb.append(decode(shortTable(), 322, 23, 1837));
        sb.append(this.source);
        sb.append('\'');
        sb.append(decode(shortTable(), 345, 10, 3252));
        sb.append(Arrays.toString(this.parts));
        sb.append('}');
        return sb.toString();
    }

    // Each char is the table entry xor the key.
    private static String decode(short[] table, int start, int length, int key) {
        // Each output char is one table entry xored with the key, truncated to 16 bits.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (table[start + i] ^ key);
        }
        return new String(chars);
    }
}
