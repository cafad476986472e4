package lib.core.script.store.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ParsedScriptTest {

    @Test
    public void readsEveryHeaderField() {
        ParsedScript script = ParsedScript.parse("var before;\n"
                + "// ==UserScript==\n"
                + "// @name        Tidy\n"
                + "// @name:de     Ordentlich\n"
                + "// @namespace   https://ns.test\n"
                + "// @description Cleans pages up\n"
                + "// @version     1.2\n"
                + "// @author      Ann\n"
                + "// @homepage    https://home.test\n"
                + "// @downloadURL https://dl.test/tidy.user.js\n"
                + "// @updateURL   https://dl.test/tidy.meta.js\n"
                + "// @match       *://*.a.test/*\n"
                + "// @include     http://b.test/*\n"
                + "// @exclude     *logout*\n"
                + "// @require     https://lib.test/one.js\n"
                + "// @require     https://lib.test/two.js\n"
                + "// @resource    css https://lib.test/style.css\n"
                + "// @run-at      document-start\n"
                + "// @license     MIT\n"
                + "// @grant       none\n"
                + "// ==/UserScript==\n"
                + "// @name Not in the header\n", "https://from.test/x.js");
        ParsedScript.Header h = script.getHeader();
        assertEquals("Tidy", h.getName());
        assertEquals("https://ns.test:Tidy", script.getKey());
        assertEquals(Arrays.asList("Cleans pages up", "1.2", "Ann", "https://home.test", "https://dl.test/tidy.user.js", "MIT"),
                Arrays.asList(h.description, h.version, h.author, h.homepage, h.downloadUrl, h.license));
        assertEquals(Collections.singletonList("*://*.a.test/*"), h.matches);
        assertEquals(Collections.singletonList("http://b.test/*"), h.includes);
        assertEquals(Collections.singletonList("*logout*"), h.excludes);
        assertEquals(Arrays.asList("https://lib.test/one.js", "https://lib.test/two.js"), h.requires);
        assertEquals(Collections.singletonMap("css", "https://lib.test/style.css"), h.resources);
        assertEquals(ParsedScript.DOCUMENT_START, h.runAt);
    }

    @Test
    public void theUpdateUrlThenTheSourceUrlStandInForTheDownloadUrl() {
        String header = "// ==UserScript==\n// @name A\n";
        assertEquals("https://u.test/a.js", ParsedScript.parse(header + "// @updateURL https://u.test/a.js\n// ==/UserScript==", "https://s.test/a.js").getHeader().downloadUrl);
        assertEquals("https://s.test/a.js", ParsedScript.parse(header + "// ==/UserScript==", "https://s.test/a.js").getHeader().downloadUrl);
        assertEquals(":A", ParsedScript.parse(header + "// @run-at sometime\n// ==/UserScript==", null).getKey());
        assertEquals(0, ParsedScript.parse(header + "// @run-at sometime\n// ==/UserScript==", null).getHeader().runAt);
    }

    @Test
    public void withoutAWholeHeaderOrANameThereIsNoScript() {
        assertNull(ParsedScript.parse("alert(1);", null));
        assertNull(ParsedScript.parse("// ==UserScript==\n// @name A\nalert(1);", null));
        assertNull(ParsedScript.parse("// ==UserScript==\n// @version 1\n// ==/UserScript==", null));
        assertNull(ParsedScript.parse(null, null));
    }
}
