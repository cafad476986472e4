/*
 * Drives the settings screen through Shell the way a user would, and checks that each choice
 * reaches the settings store and the browser behaviour that reads it. The static helpers form a
 * chain: open taps Shell's menu entry and returns the shown page, tap finds a row's adapter
 * position by its id and clicks it after laying the list out, and choose or enter then answers the
 * latest alert dialog. Each test starts a fresh Shell with the IO scheduler replaced by a
 * trampoline, so store writes finish before the assertions run. Several tests build a second Shell
 * to confirm that a choice carries over into a new activity.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.input;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.shown;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Locale;

import app.core.AppServices;
import app.data.prefs.SettingsStore;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.scripts.ScriptListFragment;
import app.scripts.ScriptTests;
import lib.core.script.store.model.ParsedScript;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built anew in start for each test; tests that check persisted settings build a second
     * activity beside it.
     */
    Shell shell;
    /**
     * Captured when the test object is made, so that stop can put back the default locale and a
     * language change made through the settings cannot reach later tests.
     */
    final Locale locale = Locale.getDefault();

    @Before
    public void start() {
        // Runs IO-scheduled work synchronously on the calling thread, so a store write started by
        // a tap is done before the next line asserts on it. It is set before the activity is built
        // so that work started during setup is covered as well.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        shell = Robolectric.buildActivity(Shell.class).setup().get();
    }

    @After
    public void stop() {
        // Removes the scheduler hook so the trampoline does not carry into other test classes.
        RxJavaPlugins.reset();
        Locale.setDefault(locale);
    }

    /**
     * Whatever fragment Shell shows at the moment; the tests compare it by identity and by class
     * to tell which page is on top.
     */
    static Fragment page(Shell shell) {
        return shown(shell);
    }

    /** Opens the settings list from Shell's main menu. */
    static SettingsFragment2 open(Shell shell) {
        tapMenuEntry(shell, shell.getString(R.string.settings_title));
        idle();
        // The cast throws ClassCastException if the menu entry opened some other page.
        return (SettingsFragment2) page(shell);
    }

    /** Taps the row with this id as the user would. */
    static void tap(SettingsFragment2 settings, int id) {
        // Row ids are not positions: the adapter maps the id to its current index, and scrolling
        // there first lets a view holder be made for that index.
        int index = settings.optionAdapter.indexOf(id);
        RecyclerView list = settings.recyclerView;
        list.scrollToPosition(index);
        tapRow(list, index);
    }

    /** Lays the list out and taps the row at the position. */
    static void tapRow(RecyclerView list, int position) {
        // The list is measured and laid out explicitly so that view holders exist for the
        // scrolled-to position; without this, findViewHolderForAdapterPosition can return null and
        // the click throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static AlertDialog dialog() {
        // Robolectric's record of the most recently shown alert dialog; choose and enter act on
        // it, so they must follow the tap that opened it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void choose(int row) {
        // Clicks the list item at this index in that dialog, as a single-choice pick.
        shadowOf(dialog()).clickOnItem(row);
        idle();
    }

    /** Types into the latest dialog's text field and presses its OK button. */
    static void enter(String text) {
        AlertDialog dialog = dialog();
        // Takes the first text field found in the dialog's view tree.
        input(dialog.getWindow().getDecorView(), 0).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private SettingsStore store() {
        return AppServices.getSettingsStore();
    }

    @Test
    public void rowsOpenTheirPagesAndBackReturns() {
        SettingsFragment2 settings = open(shell);
        // settings is read again after each back press, because the page on top afterwards need
        // not be the same instance; each pass asserts that the tap replaced the list and that back
        // returns a SettingsFragment2.
        for (int id : new int[]{26, 2, 4, 5, 36, 6, 30, 32, 28, 37, 31, 34, 35, 19}) {
            tap(settings, id);
            assertTrue(page(shell) != settings);
            shell.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertEquals(SettingsFragment2.class, page(shell).getClass());
            settings = (SettingsFragment2) page(shell);
        }
    }

    @Test
    public void searchEngineIsUsedByTheAddressField() {
        SettingsFragment2 settings = open(shell);
        tap(settings, 9);
        choose(3);
        String engine = store().getSearchEngine();
        assertTrue(engine.contains("%s"));
        shell.addressField.setText("cats");
        shell.addressField.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(engine.replace("%s", "cats"), shadowOf(shell.tab.webView).getLastLoadedUrl());
    }

    @Test
    public void customEngineGivesWayToTheDefault() {
        tap(open(shell), 9);
        // Item 0 stores an empty template, and the address field then falls back to a built-in
        // search address, with the space in green moss encoded as %20.
        choose(0);
        assertEquals("", store().getSearchEngine());
        shell.addressField.setText("green moss");
        shell.addressField.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://duckduckgo.com/?q=green%20moss", shadowOf(shell.tab.webView).getLastLoadedUrl());
    }

    @Test
    public void homepageOpensInANewTab() {
        SettingsFragment2 settings = open(shell);
        tap(settings, 10);
        choose(3);
        enter("not an address");
        assertEquals("about:home", store().getHomePage());
        tap(settings, 10);
        choose(3);
        enter("example.com");
        assertEquals("https://example.com", store().getHomePage());
        // A newly built Shell loads the stored home page in its first tab.
        Shell next = Robolectric.buildActivity(Shell.class).setup().get();
        assertEquals("https://example.com", shadowOf(next.tab.webView).getLastLoadedUrl());
    }

    @Test
    public void orientationAndLanguageApply() {
        SettingsFragment2 settings = open(shell);
        // Item 3 of row 13 changes the requested orientation of the running activity at once; item
        // 2 of row 15 stores the language code de, which a newly built Shell applies to its
        // configuration together with the saved orientation.
        tap(settings, 13);
        choose(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shell.getRequestedOrientation());
        tap(settings, 15);
        choose(2);
        assertEquals("de", store().getLanguage());
        Shell next = Robolectric.buildActivity(Shell.class).setup().get();
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
    }

    @Test
    public void autoRestoreReopensTheTabs() {
        SettingsFragment2 settings = open(shell);
        // Row 33 takes effect on a plain tap with no dialog, turning on auto restore in the
        // display options.
        tap(settings, 33);
        assertTrue(store().getDisplayOptions().isAutoRestore());
        ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class).setup();
        controller.get().loadUrl("https://a.example/");
        controller.get().loadInNewTab("https://b.example/");
        // Pausing, stopping and destroying the first activity lets it save its two tabs; the next
        // Shell must reopen both, with the tab opened second in position 1.
        controller.pause().stop().destroy();
        Shell next = Robolectric.buildActivity(Shell.class).setup().get();
        assertEquals(2, next.tabs.size());
        assertEquals("https://b.example/", shadowOf(next.tabs.get(1).webView).getLastLoadedUrl());
    }

    @Test
    public void shareStartsTheChooser() {
        tap(open(shell), 24);
        // The share row starts an ACTION_CHOOSER intent rather than naming an app.
        Intent chooser = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void linksHandedToAnotherAppGoToTheOneChosenInRow27() throws Exception {
        // Registers a fake activity for https VIEW intents, so the package manager knows one app
        // that can take links.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("https");
        shadowOf(shell.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(shell.getPackageManager()).addIntentFilterForActivity(viewer, links);
        ScriptTests.clear();
        // Inserts one user script whose homepage is an https address, which the popup later hands
        // out as a VIEW intent.
        AppServices.scriptManager().insert(ParsedScript.parse(
                ScriptTests.script("Home", "@match http://h.test/*", "@homepage https://h.example/"), null));
        String[] expected = {null, "org.example.viewer"};
        // Row 1 is tried before row 0: with item 1 chosen the started intent names no package, and
        // with item 0 it is addressed to the registered viewer.
        for (int row = 1; row >= 0; row--) {
            tap(open(shell), 27);
            choose(row);
            ScriptListFragment scripts = ScriptTests.openList(shell);
            // The long press on list position 2 opens a popup whose item 1 starts the intent whose
            // package is checked.
            ScriptTests.row(scripts.recyclerView, 2).performLongClick();
            ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
            assertEquals(expected[row], shadowOf(shell).getNextStartedActivity().getPackage());
        }
        // Runs ScriptTests.clear again, as before the loop, so the inserted script does not carry
        // into other tests.
        ScriptTests.clear();
    }
}
