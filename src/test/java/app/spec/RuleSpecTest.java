/*
 * Checks RuleSpec's parsing of rule lines, its unquote check on selector text, and how the kind
 * value takes part in matches and equals.
 */
package app.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RuleSpecTest {

    @Test
    public void unusableLinesGiveNull() {
        // Null, blank text, a line starting with ! and a bare domain with no rule part all parse
        // to null.
        assertNull(RuleSpec.parse(null));
        assertNull(RuleSpec.parse("   "));
        assertNull(RuleSpec.parse("! a comment"));
        assertNull(RuleSpec.parse("example.com"));
    }

    @Test
    public void unquoteRejectsForbiddenCharactersOnlyOutsideQuotes() {
        for (String c : new String[]{"{", "}", ";", "!", "&", "?"}) {
            // Each character makes unquote return null when bare, but the text comes back
            // unchanged when the character is wrapped in single quotes.
            assertNull(RuleSpec.unquote("a" + c));
            assertEquals("a'" + c + "'", RuleSpec.unquote("a'" + c + "'"));
        }
        // A quote of the other kind inside a quoted run neither closes nor opens one.
        assertNull(RuleSpec.unquote("a[title=\"it's\"]{"));
        assertEquals("a[title=\"'{\"]", RuleSpec.unquote("a[title=\"'{\"]"));
    }

    @Test
    public void kindOneMatchesBothKindsAndEqualsLeavesKindOut() {
        // A spec of kind 1 matches kinds 1 and 0, while kind 0 does not match 1; equality ignores
        // kind, yet a different second argument makes two specs unequal.
        RuleSpec one = new RuleSpec("div", null, 1);
        assertTrue(one.matches(1));
        assertTrue(one.matches(0));
        assertFalse(new RuleSpec("div", null, 0).matches(1));
        assertEquals(one, new RuleSpec("div", null, 0));
        assertNotEquals(one, new RuleSpec("div", new String[]{"a.com"}, 1));
    }
}
