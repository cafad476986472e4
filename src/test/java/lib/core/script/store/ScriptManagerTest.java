/*
 * Installs user scripts through ScriptManager and asks scriptsFor which sources run on a URL, with
 * its boolean argument selecting the document-start batch. Each test starts and ends with
 * ScriptTests.clear so the shared store holds only its own scripts. install parses a source,
 * inserts it and returns the Installed record, whose override lists and runAt the tests edit and
 * write back with saveOverrides.
 */
package lib.core.script.store;

import static app.scripts.ScriptTests.clear;
import static app.scripts.ScriptTests.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppServices;
import lib.core.script.store.model.ParsedScript;

/** Which scripts run on a page, and in what order. */
@RunWith(RobolectricTestRunner.class)
public class ScriptManagerTest {

    ScriptManager scripts;

    @Before
    public void start() {
        AppServices.init(RuntimeEnvironment.getApplication());
        scripts = AppServices.scriptManager();
        clear();
    }

    @After
    public void stop() {
        clear();
    }

    private ScriptManager.Installed install(String source) {
        // insert returns the new script's id, which getInstalled turns into its record.
        return scripts.getInstalled(scripts.insert(ParsedScript.parse(source, null)));
    }

    private boolean runs(String url) {
        // false asks for the batch that does not run at document start, so a document-start script
        // alone does not count here.
        return !scripts.scriptsFor(url, false).isEmpty();
    }

    @Test
    public void matchPatterns() {
        install(script("M", "@match *://*.example.test/path/*"));
        // Host wildcard matching ignores user info, port and case, and badexample.test does not
        // count as a subdomain of example.test.
        assertTrue(runs("https://user@Sub.Example.test:8080/path/"));
        assertEquals(false, runs("https://badexample.test/path/a"));
        scripts.delete(scripts.getAll().get(0).getId());
        install(script("All", "@match <all_urls>"));
        // <all_urls> matches file URLs as well.
        assertTrue(runs("file:///sdcard/a.html"));
    }

    @Test
    public void includesRegularExpressionsAndExcludes() {
        // Slashes around an include mark a regular expression, and an exclude wins over any
        // include.
        install(script("I", "@include http://a.test/*", "@include /^https://b\\.test//", "@exclude *private*"));
        assertTrue(runs("http://a.test/x"));
        assertTrue(runs("https://b.test/y"));
        assertEquals(false, runs("http://a.test/private/x"));
        assertEquals(false, runs("http://c.test/"));
    }

    @Test
    public void withoutPatternsAScriptRunsEverywhereUntilTheUserChangesThem() {
        ScriptManager.Installed s = install(script("U", "@exclude http://x.test/*"));
        assertTrue(runs("http://any.test/"));
        assertEquals(false, runs("http://x.test/a"));
        // Once the declared exclude is moved into removed and the user adds an include and an
        // exclude, the script stops running everywhere and follows only the user's patterns.
        s.removed.add("http://x.test/*");
        s.includes.add("http://x.test/*");
        s.excludes.add("*/b");
        scripts.saveOverrides(s);
        assertTrue(runs("http://x.test/a"));
        assertEquals(false, runs("http://x.test/b"));
        assertEquals(false, runs("http://any.test/"));
    }

    @Test
    public void requiresRunFirstAtTheScriptsRunAt() throws Exception {
        String source = script("R", "@require https://lib.test/a.js", "@run-at document-start");
        ScriptManager.Installed s = install(source);
        // The required file is written where the manager maps its URL, and scriptsFor returns it
        // ahead of the script source.
        scripts.fileFor("https://lib.test/a.js").getParentFile().mkdirs();
        Files.write(scripts.fileFor("https://lib.test/a.js").toPath(), "var a;".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("var a;", source), scripts.scriptsFor("http://p.test/", true));
        assertEquals(Collections.emptyList(), scripts.scriptsFor("http://p.test/", false));

        // Overriding runAt moves both sources into the later batch.
        s.runAt = ParsedScript.DOCUMENT_IDLE;
        scripts.saveOverrides(s);
        assertEquals(Arrays.asList("var a;", source), scripts.scriptsFor("http://p.test/", false));

        scripts.setEnabled(s.id, false);
        assertEquals(Collections.emptyList(), scripts.scriptsFor("http://p.test/", false));
        scripts.delete(s.id);
        // After the script is deleted, prune removes its required file.
        scripts.prune();
        assertEquals(false, scripts.fileFor("https://lib.test/a.js").exists());
    }
}
