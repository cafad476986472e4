/*
 * Checks how ParsedScript.parse reads a userscript header: the download URL, the key, the run-at
 * value and the cases that give no script.
 */
package lib.core.script.store.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParsedScriptTest {

    @Test
    public void theUpdateUrlThenTheSourceUrlStandInForTheDownloadUrl() {
        String header = "// ==UserScript==\n// @name A\n";
        // updateURL takes precedence over the source URL passed in; without it the source URL
        // becomes the download URL.
        assertEquals("https://u.test/a.js", ParsedScript.parse(header + "// @updateURL https://u.test/a.js\n// ==/UserScript==", "https://s.test/a.js").getHeader().downloadUrl);
        assertEquals("https://s.test/a.js", ParsedScript.parse(header + "// ==/UserScript==", "https://s.test/a.js").getHeader().downloadUrl);
        // With no source URL the key is the name after a colon, and an unknown run-at value leaves
        // runAt at 0.
        assertEquals(":A", ParsedScript.parse(header + "// @run-at sometime\n// ==/UserScript==", null).getKey());
        assertEquals(0, ParsedScript.parse(header + "// @run-at sometime\n// ==/UserScript==", null).getHeader().runAt);
    }

    @Test
    public void withoutAWholeHeaderOrANameThereIsNoScript() {
        // No header, a header without its closing line, a header without @name, or null all give
        // null.
        assertNull(ParsedScript.parse("alert(1);", null));
        assertNull(ParsedScript.parse("// ==UserScript==\n// @name A\nalert(1);", null));
        assertNull(ParsedScript.parse("// ==UserScript==\n// @version 1\n// ==/UserScript==", null));
        assertNull(ParsedScript.parse(null, null));
    }
}
