/*
 * Reads a user script's ==UserScript== header into a Header and pairs it with the full source.
 * parse scans the lines, starts after the start marker and stops at the end marker. It passes each
 * // @key value line to read, which sets single fields, appends list entries in order, maps
 * @resource names and converts @run-at through runAtOf. A source without an end marker or a
 * non-empty @name gives null. getKey identifies an installed script by namespace and name, and the
 * enabled flag is kept apart from the header.
 */
package lib.core.script.store.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A user script's source with the fields of its {@code // ==UserScript==} header.
 */
public class ParsedScript {

    /** Run-at values: the header's @run-at, or 0 when it names none. */
    public static final int DOCUMENT_START = 1;
    public static final int DOCUMENT_END = 2;
    public static final int DOCUMENT_IDLE = 4;
    public static final int CONTEXT_MENU = 8;

    private static final Pattern LINE = Pattern.compile("^\\s*//\\s*@(\\S+)(?:\\s+(.*?))?\\s*$");

    /** The header's fields; lists keep the header's order. */
    public static class Header {
        public String name;
        public String namespace;
        public String description;
        public String version;
        public String author;
        public String homepage;
        public String downloadUrl;
        public String updateUrl;
        public String license;
        public int runAt;
        public final List<String> matches = new ArrayList<>();
        public final List<String> includes = new ArrayList<>();
        public final List<String> excludes = new ArrayList<>();
        public final List<String> requires = new ArrayList<>();
        /** @resource name to its URL. */
        public final Map<String, String> resources = new LinkedHashMap<>();

        public String getName() {
            return name;
        }
    }

    private final String source;
    private final Header header;
    /**
     * Not read from the header; every parsed script starts enabled.
     */
    private boolean enabled = true;

    private ParsedScript(String source, Header header) {
        this.source = source;
        this.header = header;
    }

    /**
     * Reads the header of the source. The URL it came from stands in for a missing @downloadURL or
     * @updateURL. Null when there is no header or it has no @name.
     */
    public static ParsedScript parse(String source, String url) {
        if (source == null) {
            return null;
        }
        Header header = new Header();
        boolean inHeader = false;
        boolean closed = false;
        // Lines before the start marker are skipped, and the marker line itself is consumed by the
        // continue; text after the end marker is never read.
        for (String line : source.split("\r?\n")) {
            String trimmed = line.trim();
            if (!inHeader) {
                inHeader = trimmed.startsWith("// ==UserScript==");
                continue;
            }
            if (trimmed.startsWith("// ==/UserScript==")) {
                closed = true;
                break;
            }
            // The untrimmed line is matched, since the pattern allows leading whitespace itself;
            // header lines that aren't // @key lines are ignored.
            Matcher m = LINE.matcher(line);
            if (m.matches()) {
                read(header, m.group(1), m.group(2) == null ? "" : m.group(2));
            }
        }
        // An unterminated header is rejected even when it had a name.
        if (!closed || header.name == null || header.name.isEmpty()) {
            return null;
        }
        // Fallback order is @downloadURL, then @updateURL, then the url passed in, which may
        // itself be null.
        if (header.downloadUrl == null) {
            header.downloadUrl = header.updateUrl != null ? header.updateUrl : url;
        }
        return new ParsedScript(source, header);
    }

    private static void read(Header header, String key, String value) {
        // Keys match exactly, so a localized key such as name:fr falls to default and is ignored;
        // single-valued keys take the last line that sets them.
        switch (key) {
            case "name": header.name = value; break;
            case "namespace": header.namespace = value; break;
            case "description": header.description = value; break;
            case "version": header.version = value; break;
            case "author": header.author = value; break;
            case "homepage":
            // Both spellings fill the same field, and whichever appears last wins.
            case "homepageURL": header.homepage = value; break;
            case "downloadURL": header.downloadUrl = value; break;
            case "updateURL": header.updateUrl = value; break;
            case "license": header.license = value; break;
            case "match": header.matches.add(value); break;
            case "include": header.includes.add(value); break;
            case "exclude": header.excludes.add(value); break;
            case "require": header.requires.add(value); break;
            case "resource": {
                String[] parts = value.split("\\s+", 2);
                if (parts.length == 2) {
                    header.resources.put(parts[0], parts[1]);
                }
                break;
            }
            case "run-at": header.runAt = runAtOf(value); break;
            default: break;
        }
    }

    private static int runAtOf(String value) {
        switch (value) {
            case "document-start": return DOCUMENT_START;
            case "document-end": return DOCUMENT_END;
            case "document-idle": return DOCUMENT_IDLE;
            case "context-menu": return CONTEXT_MENU;
            default: return 0;
        }
    }

    /** What makes two sources the same installed script: namespace and name. */
    public String getKey() {
        // A missing namespace becomes empty: namespace ns and name Foo give "ns:Foo", and no
        // namespace gives ":Foo".
        return (header.namespace == null ? "" : header.namespace) + ":" + header.name;
    }

    public Header getHeader() {
        return header;
    }

    public String getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
