/*
 * Tests the settings sub-pages and the text editor panel through taps on numbered rows and choice
 * dialogs. Each test gets a fresh Shell, then checks the SettingsStore, package manager or
 * shortcut state that a tap leaves behind. The display test leaves the page and opens it again, so
 * its checks read rows rebuilt from stored values. The editor test listens for the
 * edit_text_result fragment result to see whether saving or going back posts any text.
 */
package app.settings;

import static app.settings.SettingsTest.choose;
import static app.settings.SettingsTest.dialog;
import static app.settings.SettingsTest.open;
import static app.settings.SettingsTest.page;
import static app.settings.SettingsTest.tap;
import static app.settings.SettingsTest.tapRow;
import static mark.via.PanelTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.AppServices;
import app.data.prefs.SettingsStore;
import kit.ui.core.rows.SwitchRow;
import kit.ui.core.rows.ValueRow;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    Shell shell;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
    }

    private SettingsStore store() {
        return AppServices.getSettingsStore();
    }

    private void back() {
        // Back goes through the dispatcher, and idle lets the fragment pop commit.
        shell.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    @Test
    public void displayPageKeepsModeThemeDelayAndOverlay() {
        SettingsFragment2 settings = open(shell);
        tap(settings, 32);
        SettingsFragment display = (SettingsFragment) page(shell);
        tapRow(display.recyclerView, 1);
        choose(3);
        tapRow(display.recyclerView, 2);
        // Row 2 picks a theme from the themePicker view by its child index, not from a choice
        // dialog.
        display.themePicker.getChildAt(1).performClick();
        tapRow(display.recyclerView, 4);
        choose(2);
        tapRow(display.recyclerView, 5);
        back();
        // Reopening row 32 builds a new page, so these values come from the store and not from the
        // page that set them.
        tap((SettingsFragment2) page(shell), 32);
        List<Object> rows = ((SettingsFragment) page(shell)).adapter.getItems();
        assertEquals("Minimal", ((ValueRow) rows.get(1)).getValue());
        assertEquals("Dark", ((ValueRow) rows.get(2)).getValue());
        assertEquals("Long", ((ValueRow) rows.get(4)).getValue());
        assertTrue(((SwitchRow) rows.get(5)).isChecked());
    }

    @Test
    public void fullRefreshAsksForAModeAndTurnsOn() {
        tap(open(shell), 32);
        SettingsFragment display = (SettingsFragment) page(shell);
        tapRow(display.recyclerView, 3);
        choose(1);
        // Choice 1 on row 3 sets display mode 2 and also turns full refresh on.
        assertEquals(2, store().getDisplayMode());
        assertTrue(store().getDisplayOptions().isFullRefresh());
    }

    @Test
    public void webEngineExternalAppAndDownloadFolderAreStored() throws Exception {
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Player");
        // Adds an activity that handles https VIEW intents, so the external app list has an entry;
        // the last item in that list picks it.
        shadowOf(shell.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        shadowOf(shell.getPackageManager()).addIntentFilterForActivity(player, filter);
        SettingsFragment2 settings = open(shell);
        tap(settings, 23);
        choose(1);
        assertEquals(1, store().getWebEngine());
        tap(settings, 27);
        choose(dialog().getListView().getCount() - 1);
        assertEquals("org.example.player", store().getExternalBrowser());

        tap(settings, 14);
        Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
        // Row 14 asks for a document tree, and the returned tree URI is stored as a string.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
        shadowOf(shell).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        assertEquals(tree.toString(), store().getDownloadPath());
        // With a folder already set, tapping row 14 again shows a choice, and item 0 sets the path
        // back to Download.
        tap(settings, 14);
        choose(0);
        assertEquals("Download", store().getDownloadPath());
    }

    @Test
    public void launcherIconAndShortcuts() {
        SettingsFragment2 settings = open(shell);
        tap(settings, 3);
        choose(1);
        PackageManager pm = shell.getPackageManager();
        // Choice 1 on row 3 enables the IconDark component and disables IconDefault.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(shell, "mark.via.IconDark")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(shell, "mark.via.IconDefault")));
        tap(settings, 18);
        // Row 18 publishes a dynamic shortcut whose first id is search.
        assertEquals("search", shell.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getId());
    }

    @Test
    public void editorPostsItsTextOrAsksBeforeDropping() {
        List<String> results = new ArrayList<>();
        // Collects the text value from every result posted under edit_text_result.
        shell.getSupportFragmentManager().setFragmentResultListener("edit_text_result", shell,
                (key, result) -> results.add(result.getString("text")));
        shell.openPanel(EditTextFragment.class, EditTextFragment.createArguments("Script", "old", null, true));
        idle();
        EditTextFragment editor = (EditTextFragment) page(shell);
        editor.editText.setText("new");
        // With the fourth argument true, saving posts the text once and closes the panel, so no
        // page is shown after it.
        editor.requireView().findViewById(1).performClick();
        idle();
        assertEquals("[new]", results.toString());
        assertTrue(page(shell) == null);

        shell.openPanel(EditTextFragment.class, EditTextFragment.createArguments("Script", "old", null, false));
        idle();
        ((EditTextFragment) page(shell)).editText.setText("changed");
        back();
        // With false, changing the text and pressing back asks first; the negative button drops
        // the edit and closes the panel without posting, so results still holds one entry.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(page(shell));
        assertEquals(1, results.size());
    }
}
