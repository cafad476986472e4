/*
 * Tests the page that opens when a script's row in the list is clicked. start installs Eta with a
 * description, an @include and an @require served locally, downloads the dependency, opens the
 * list and clicks row 2, keeping the resulting ScriptEditorFragment as page. Each test then taps
 * that page's rows by position and checks the dialogs it shows, the row summaries and the
 * Installed record in the store.
 */
package app.scripts.list.rows;

import static app.scripts.ScriptTests.*;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppServices;
import app.main.common.ScriptDetailFragment;
import app.scripts.ScriptListFragment;
import app.scripts.ScriptSettingsFragment;
import app.scripts.ScriptTests;
import lib.core.script.store.ScriptManager;
import lib.core.script.store.model.ParsedScript;
import mark.via.R;
import mark.via.Shell;

/** The script's page as the list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScriptPageTest {

    Shell shell;
    ScriptTests web;
    ScriptManager scripts;
    ScriptEditorFragment page;
    String source;

    @Before
    public void start() throws Exception {
        shell = startShell();
        scripts = AppServices.scriptManager();
        web = new ScriptTests();
        web.files.put("/lib.js", "var lib = 1;");
        source = script("Eta", "@description Old", "@include http://a.test/*", "@require " + web.url("/lib.js"));
        scripts.insert(ParsedScript.parse(source, null));
        // Must succeed, so the required file exists before the page opens; the missing-file test
        // deletes it again.
        assertTrue(scripts.downloadDependencies(":Eta"));
        row(openList(shell).recyclerView, 2).performClick();
        page = (ScriptEditorFragment) page(shell);
    }

    @After
    public void stop() {
        web.close();
    }

    private void tap(int position) {
        row(page.recyclerView, position).performClick();
        idle();
    }

    private String subtitle(int position) {
        // Reads the row's android.R.id.summary view, which holds the row's subtitle.
        return ((TextView) row(page.recyclerView, position).findViewById(android.R.id.summary)).getText().toString();
    }

    /**
     * Only one script is installed, so the first entry is Eta.
     */
    private ScriptManager.Installed installed() {
        return scripts.getInstalled(scripts.getAll().get(0).getId());
    }

    @Test
    public void detailsRunAtAndPatterns() {
        tap(0);
        // Row 0 shows a details dialog that begins with the script's name and description.
        assertTrue(message(dialog()).startsWith("Name: Eta\nDescription: Old"));

        tap(1);
        // Item 1 in the run-at choice stores DOCUMENT_START, and row 1's summary then reads
        // document-start.
        org.robolectric.Shadows.shadowOf(dialog()).clickOnItem(1);
        assertEquals(ParsedScript.DOCUMENT_START, installed().runAt);
        assertEquals("document-start", subtitle(1));

        tap(4);
        assertEquals("https://*/*", input(dialog().getWindow().getDecorView(), 0).getText().toString());
        input(dialog().getWindow().getDecorView(), 0).setText("https://b.test/*");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("https://b.test/*"), installed().includes);

        tap(4);
        // Neutral on row 4 clears the includes just added.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(installed().includes.isEmpty());
        tap(3);
        // Neutral on row 3 moves the header's @include pattern into removed.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("http://a.test/*"), installed().removed);
    }

    @Test
    public void aMissingFileIsDownloadedAgainAndShown() {
        File file = scripts.fileFor(web.url("/lib.js"));
        // Deleting the downloaded file lets row 8 report it missing; confirming downloads it
        // again.
        assertTrue(file.delete());
        tap(8);
        assertEquals(page.getString(R.string.verify_script_info), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(file.exists());

        tap(8);
        // Neutral on row 8 opens the file's text in ScriptDetailFragment.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("var lib = 1;", ((ScriptDetailFragment) page(shell)).editText.getText().toString());
    }

    @Test
    public void editTheSource() {
        tap(10);
        ScriptSettingsFragment editor = (ScriptSettingsFragment) page(shell);
        assertEquals(source, editor.editText.getText().toString());
        editor.editText.setText(source.replace("Old", "New"));
        // Saving goes back to the script page, whose row 0 summary now shows the new description.
        editor.toolbar.findViewById(1).performClick();
        page = (ScriptEditorFragment) page(shell);
        assertEquals("New", subtitle(0));
        assertEquals(source.replace("Old", "New"), installed().script.getSource());
    }

    @Test
    public void deleteTheScript() {
        // Row 11 deletes after a confirm; the page closes and the list below it is empty.
        tap(11);
        assertEquals(page.getString(R.string.delete_script_info), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(scripts.getAll().isEmpty());
        assertFalse(page(shell) instanceof ScriptEditorFragment);
        assertEquals(0, ((ScriptListFragment) page(shell)).adapter.getItemCount());
    }
}
