package app.spec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RuleSpecTest {

    @Test
    public void hidingRuleGivesSelectorAndDomains() {
        RuleSpec spec = RuleSpec.parse("  example.com,b.org##.ad  ");
        assertEquals(".ad", spec.source());
        assertArrayEquals(new String[]{"example.com", "b.org"}, spec.parts());
        assertNull(RuleSpec.parse("##div").parts());
    }

    @Test
    public void exceptionRuleNegatesEachDomainOnce() {
        assertArrayEquals(new String[]{"~a.com", "~b.com"}, RuleSpec.parse("a.com,,~b.com#@#.x").parts());
        assertNull(RuleSpec.parse("#@#.x"));
    }

    @Test
    public void unusableLinesGiveNull() {
        assertNull(RuleSpec.parse(null));
        assertNull(RuleSpec.parse("   "));
        assertNull(RuleSpec.parse("! example.com##.ad"));
        assertNull(RuleSpec.parse("example.com#?#.ad:has-text(x)"));
        assertNull(RuleSpec.parse("example.com/ad.js"));
        assertNull(RuleSpec.parse("example.com##"));
        assertNull(RuleSpec.parse("example.com##^script"));
        assertNull(RuleSpec.parse("example.com##div:has-text(ad)"));
        assertNull(RuleSpec.parse("example.com##div{color:red}"));
    }

    @Test
    public void quotedCharactersAreAllowedAndHasMarksKindOne() {
        assertEquals("a[title=\"x;y\"]", RuleSpec.parse("##a[title=\"x;y\"]").source());
        RuleSpec has = RuleSpec.parse("##div:has(> a)");
        assertTrue(has.matches(1));
        assertTrue(has.matches(0));
        assertFalse(RuleSpec.parse("##div").matches(1));
        assertEquals(RuleSpec.parse("##div:has(> a)"), new RuleSpec("div:has(> a)", null, 0));
    }
}
