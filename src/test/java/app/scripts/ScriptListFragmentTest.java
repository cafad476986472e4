/*
 * Robolectric tests that drive the script list the way a user would: each opens the list from the
 * browser's main menu, taps menu entries, dialog buttons and row checkboxes, then checks toasts,
 * row text and what the ScriptManager holds. Script bodies for installs and updates come from the
 * local HTTP server in ScriptTests, so fetching a URL runs on the loopback address. start gets a
 * fresh Shell whose script store startShell has emptied, and stop closes the server and resets the
 * io scheduler so nothing carries into the next test. In these tests a script saved with a
 * download URL appears at row 3, and one saved without it at row 2.
 */
package app.scripts;

import static app.scripts.ScriptTests.*;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import app.core.AppServices;
import app.settings.EditTextFragment;
import lib.core.script.store.ScriptManager;
import lib.core.script.store.model.ParsedScript;
import lib.core.ui.rows.RowLayout;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class ScriptListFragmentTest {

    Shell shell;
    /**
     * Serves script bodies by path for URL installs and updates; replacing an entry in web.files
     * between steps stands in for a newer version on the server.
     */
    ScriptTests web;
    ScriptManager scripts;

    /**
     * startShell must run first: it routes io work onto the calling thread and empties the store
     * before the manager is read.
     */
    @Before
    public void start() throws Exception {
        shell = startShell();
        scripts = AppServices.scriptManager();
        web = new ScriptTests();
    }

    @After
    public void stop() {
        web.close();
    }

    /**
     * Reads the title view of the row at that position, after row has laid the list out so the
     * holder exists.
     */
    private String title(ScriptListFragment list, int position) {
        return ((TextView) row(list.recyclerView, position).findViewById(RowLayout.TITLE_ID)).getText().toString();
    }

    /**
     * Clicks the view labelled new_script, then picks a popup item; the tests use 0 to write a
     * script, 1 to install from a URL and 2 to pick a file, and idle lets the resulting dialog or
     * page appear.
     */
    private void addMenu(ScriptListFragment list, int item) {
        find(list.getView(), list.getString(R.string.new_script)).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item);
        idle();
    }

    /** The page at the URL starts and finishes loading. */
    static void load(WebView page, String url) {
        // Calls the client's start and finish callbacks directly and in that order, so any
        // injection tied to either runs without a real page load; the tests read the outcome from
        // the shadow's last evaluated JavaScript.
        page.getWebViewClient().onPageStarted(page, url, null);
        page.getWebViewClient().onPageFinished(page, url);
    }

    private int install(String source) {
        // A null second argument stores the script with no download URL; the id comes back from
        // insert.
        return scripts.insert(ParsedScript.parse(source, null));
    }

    @Test
    public void installFromUrlShowsTheScriptAndAWrongAddressIsRefused() {
        web.files.put("/a.user.js", script("Alpha", "@description First", "@match http://127.0.0.1/*"));
        ScriptListFragment list = openList(shell);
        // Before any install the empty-list label is visible.
        assertEquals(View.VISIBLE, find(list.getView(), list.getString(R.string.list_empty)).getVisibility());

        addMenu(list, 1);
        // input(...) gets the dialog's first text field; a value that isn't a URL must be refused
        // with a toast and must not reach the server.
        input(dialog().getWindow().getDecorView(), 0).setText("notaurl");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());

        addMenu(list, 1);
        // Spaces around the address check that it is trimmed before the fetch; the stored download
        // URL checked below has no spaces.
        input(dialog().getWindow().getDecorView(), 0).setText(" " + web.url("/a.user.js") + " ");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The second dialog shows the fetched script, and its message begins with the script's
        // name.
        AlertDialog install = dialog();
        assertTrue(message(install).startsWith("Alpha"));
        click(install, DialogInterface.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.script_installed, "Alpha"), ShadowToast.getTextOfLatestToast());
        View row = row(list.recyclerView, 3);
        assertEquals("Alpha", ((TextView) row.findViewById(RowLayout.TITLE_ID)).getText().toString());
        assertEquals("First", ((TextView) row.findViewById(RowLayout.SUBTITLE_ID)).getText().toString());
        assertEquals(web.url("/a.user.js"), scripts.getAll().get(0).getDownloadUrl());
    }

    @Test
    public void installFromAFile() throws Exception {
        File file = new File(shell.getCacheDir(), "b.user.js");
        // A comment before the header block checks that the header is still found when other text
        // comes first.
        Files.write(file.toPath(), ("/* notes */\n" + script("Beta")).getBytes(StandardCharsets.UTF_8));
        ScriptListFragment list = openList(shell);
        addMenu(list, 2);
        // The file pick was started for a result; answering it with the file's URI and idling lets
        // the install dialog appear.
        Intent pick = shadowOf(shell).getNextStartedActivityForResult().intent;
        shadowOf(shell).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Beta", title(list, 2));
    }

    @Test
    public void writeANewScriptAndOneWithoutAHeaderIsRefused() {
        ScriptListFragment list = openList(shell);
        addMenu(list, 0);
        EditTextFragment editor = (EditTextFragment) page(shell);
        // This source has no UserScript header block.
        editor.editText.setText("console.log('no header');");
        // View id 1 in the editor's toolbar is the save action as the tests use it.
        editor.toolbar.findViewById(1).performClick();
        idle();
        // Refused: the toast names the missing header and the store stays empty.
        assertEquals(list.getString(R.string.script_no_header), ShadowToast.getTextOfLatestToast());
        assertTrue(scripts.getAll().isEmpty());

        // After the refusal the list is the shown page again, so the menu can be used a second
        // time.
        list = (ScriptListFragment) page(shell);
        addMenu(list, 0);
        editor = (EditTextFragment) page(shell);
        editor.editText.setText(script("Gamma"));
        editor.toolbar.findViewById(1).performClick();
        list = (ScriptListFragment) page(shell);
        assertEquals("Gamma", title(list, 2));
        // The source is stored exactly as typed.
        assertEquals(script("Gamma"), scripts.getInstalled(scripts.getAll().get(0).getId()).script.getSource());
    }

    @Test
    public void untickedOrSwitchedOffScriptsDoNotRunOnPages() {
        String source = script("Delta", "@include http://a.test/*");
        install(source);
        ScriptListFragment list = openList(shell);
        WebView page = shell.tab.webView;
        load(page, "http://a.test/x");
        // With the script ticked and the page URL matching its @include, its source is the last
        // JavaScript evaluated.
        assertEquals(source, shadowOf(page).getLastEvaluatedJavascript());

        ((CheckBox) row(list.recyclerView, 2).findViewById(RowLayout.CHECKBOX_ID)).performClick();
        // The checkbox writes the enabled flag straight to the store.
        assertFalse(scripts.getAll().get(0).isEnabled());
        load(page, "http://a.test/x");
        // After unticking, the script's source must not be the last JavaScript evaluated on
        // reload.
        assertNotEquals(source, shadowOf(page).getLastEvaluatedJavascript());

        ((CheckBox) row(list.recyclerView, 2).findViewById(RowLayout.CHECKBOX_ID)).performClick();
        // The script was ticked again just above, so here only row 0, the switch for all scripts,
        // keeps it from running.
        row(list.recyclerView, 0).performClick();
        assertFalse(AppServices.getSettingsStore().getScriptPrefs().isEnabled());
        load(page, "http://a.test/x");
        assertNotEquals(source, shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void updateIntervalAndUpdateFromUrl() {
        web.files.put("/e.user.js", script("Epsilon", "@version 1"));
        ScriptListFragment list = openList(shell);
        addMenu(list, 1);
        input(dialog().getWindow().getDecorView(), 0).setText(web.url("/e.user.js"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The first confirm submits the URL, the second confirms the install of the fetched
        // script.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        row(list.recyclerView, 1).performClick();
        shadowOf(dialog()).clickOnItem(2);
        // Item 2 stores three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
        assertEquals(3L * 24 * 60 * 60 * 1000, AppServices.getSettingsStore().getUpdateInterval("scripts"));

        // The server now answers the same path with version 2, so the update below has something
        // newer to fetch.
        web.files.put("/e.user.js", script("Epsilon", "@version 2"));
        find(list.getView(), list.getString(R.string.script_update)).performClick();
        assertEquals(list.getString(R.string.update_script_x, "Epsilon"), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.update_finished), ShadowToast.getTextOfLatestToast());
        assertEquals(script("Epsilon", "@version 2"), scripts.getInstalled(scripts.getAll().get(0).getId()).script.getSource());
    }

    @Test
    public void aScriptMissingAFileOffersToDownloadItAgain() {
        web.files.put("/lib.js", "var lib = 1;");
        String source = script("Rho", "@require " + web.url("/lib.js"));
        web.files.put("/r.user.js", source);
        // Inserted directly with a download URL, so the @require file is never downloaded and the
        // row counts as invalid.
        scripts.insert(ParsedScript.parse(source, web.url("/r.user.js")));
        ScriptListFragment list = openList(shell);
        row(list.recyclerView, 3).performClick();
        assertEquals(list.getString(R.string.script_invalid), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // After two confirms the required file is downloaded to the path fileFor gives for its
        // URL.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(scripts.fileFor(web.url("/lib.js")).exists());
    }

    @Test
    public void aFreshInstallWhoseRequireIsDownloadedShowsAsComplete() {
        web.files.put("/lib.js", "var lib = 1;");
        web.files.put("/q.user.js", script("Qoppa", "@require " + web.url("/lib.js")));
        ScriptListFragment list = openList(shell);
        addMenu(list, 1);
        input(dialog().getWindow().getDecorView(), 0).setText(web.url("/q.user.js"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Installing through the dialog also downloads the @require, so the title keeps full
        // opacity and a click opens the editor page instead of the invalid-script dialog.
        assertEquals(1f, row(list.recyclerView, 3).findViewById(RowLayout.TITLE_ID).getAlpha(), 0);
        row(list.recyclerView, 3).performClick();
        assertTrue(page(shell) instanceof app.scripts.list.rows.ScriptEditorFragment);
    }

    @Test
    public void updateFromTheRowMenuKeepsTheScriptUnticked() {
        scripts.insert(ParsedScript.parse(script("Kappa", "@version 1"), web.url("/k.user.js")));
        web.files.put("/k.user.js", script("Kappa", "@version 2"));
        ScriptListFragment list = openList(shell);
        ((CheckBox) row(list.recyclerView, 3).findViewById(RowLayout.CHECKBOX_ID)).performClick();
        // Long click opens the row menu; item 1 is update, and the confirm below fetches version
        // 2.
        row(list.recyclerView, 3).performLongClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        idle();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(script("Kappa", "@version 2"), scripts.getInstalled(scripts.getAll().get(0).getId()).script.getSource());
        // The update replaces the source but keeps the unticked state set before it.
        assertFalse(scripts.getAll().get(0).isEnabled());
    }

    @Test
    public void shellStartUpdatesTheScriptsOlderThanTheIntervalUnlessItIsNever() {
        int id = scripts.insert(ParsedScript.parse(script("Omega", "@version 1"), web.url("/o.user.js")));
        web.files.put("/o.user.js", script("Omega", "@version 2"));
        // Backdates every script's modified time by two days: 2 × 86,400,000 = 172,800,000 ms.
        AppServices.database(shell).execSQL("UPDATE scripts SET modified = ?", new Object[]{System.currentTimeMillis() - 2 * 86400000L});
        // reload makes the manager pick up the row changed behind its back.
        scripts.reload();
        Robolectric.buildActivity(Shell.class).setup();
        // With no interval set, starting a new Shell leaves version 1 in place.
        assertEquals(script("Omega", "@version 1"), scripts.getInstalled(id).script.getSource());
        // A one-day interval is shorter than the two-day age, so the next Shell start fetches
        // version 2.
        AppServices.getSettingsStore().setUpdateInterval("scripts", 86400000L);
        Robolectric.buildActivity(Shell.class).setup();
        assertEquals(script("Omega", "@version 2"), scripts.getInstalled(id).script.getSource());
    }

    @Test
    public void deleteFromTheRowMenu() {
        install(script("Zeta"));
        ScriptListFragment list = openList(shell);
        row(list.recyclerView, 2).performLongClick();
        // Item 2 of the row menu is delete; the confirm dialog names the script.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        assertEquals(list.getString(R.string.delete_x, "Zeta"), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(scripts.getAll().isEmpty());
        // Both the store and the list's adapter are empty afterwards.
        assertEquals(0, list.adapter.getItemCount());
    }
}
