/*
 * Robolectric tests of the closed-tabs panel in a Shell activity. Closed tabs come either from
 * Shell.removeTab or from adding them straight to the shared ClosedTabStore, which is emptied
 * before every test because it outlives a single activity. openPanel opens the panel from the main
 * menu and waits until the list holds the expected number of rows. The tests then tap rows,
 * long-press them for their popup menu, type in the search field and press the footer actions.
 * Each test checks the list, the store and the shell's tabs.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.waitUntil;
import static mark.via.PanelTests.shown;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import app.core.AppServices;
import app.data.tabs.ClosedTab;
import app.data.tabs.ClosedTabStore;
import app.settings.SettingsFragment;
import kit.droid.ui.adapter.EntryViews;
import mark.via.R;
import mark.via.Shell;

/** The closed-tabs panel, opened from Shell's main menu. */
@RunWith(RobolectricTestRunner.class)
public class ClosedTabsTest {
    private Shell shell;
    private ClosedTabStore store;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
        // The store comes from AppServices, not the activity, so rows from an earlier test would
        // still be there without this clear.
        store = AppServices.closedTabs();
        store.clear();
    }

    /**
     * A negative rows value skips the row count and waits for nothing. This is for a list whose
     * count the caller checks itself.
     */
    private ClosedTabsFragment openPanel(int rows) throws InterruptedException {
        tapMenuEntry(shell, shell.getString(R.string.action_opened_tabs));
        shadowOf(Looper.getMainLooper()).idle();
        ClosedTabsFragment panel = (ClosedTabsFragment) shown(shell);
        // The adapter is filled without blocking the test thread, so the test polls until the row
        // count matches.
        waitUntil(() -> rows < 0 || panel.tabAdapter.getItemCount() == rows);
        return panel;
    }

    private static View row(ClosedTabsFragment panel, int position) {
        // Only rows the RecyclerView has bound have a view holder, so position must be one that is
        // on screen.
        return panel.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View action(ClosedTabsFragment panel, int title) {
        // Footer actions have no ids here, so they are found by comparing each TextView's text
        // with the string resource. The result is null when no label matches.
        ViewGroup footer = panel.tabList.footer;
        for (int i = 0; i < footer.getChildCount(); i++) {
            View child = footer.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(panel.getString(title))) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void closedTabsAreListedNewestFirstAndATapReopensOne() throws Exception {
        shell.loadUrl("https://a.test/");
        shell.loadInNewTab("https://b.test/");
        shell.loadInNewTab("https://c.test/");
        // Removing index 1 twice closes b.test first and then c.test, because c.test moves into
        // index 1. The sleep gives the two closings different times, so newest-first order puts
        // c.test in row 0.
        shell.removeTab(1);
        Thread.sleep(5);
        shell.removeTab(1);

        ClosedTabsFragment panel = openPanel(2);
        assertEquals("c.test", text(row(panel, 0), EntryViews.subtitleId));
        assertEquals("b.test", text(row(panel, 1), EntryViews.subtitleId));
        // b.test has no icon of its own, so its row shows the panel's shared placeholder drawable.
        assertSame(panel.placeholderIcon, ((ImageView) row(panel, 1).findViewById(EntryViews.iconId)).getDrawable());

        // Tapping a row reopens that tab, closes the panel and removes the entry from the store,
        // leaving one of the two.
        row(panel, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(shell));
        assertEquals(2, shell.tabs.size());
        assertEquals("https://c.test/", shadowOf(shell.tab.webView).getLastLoadedUrl());
        assertEquals(1, store.getAll().size());
    }

    @Test
    public void searchFiltersAndRemoveDeletesFromListAndStore() throws Exception {
        store.add("https://alpha.test/", "Alpha 100%");
        Thread.sleep(5);
        // Beta is added last, so it is row 0, and its empty title is shown as "Untitled".
        store.add("https://beta.test/", "");
        ClosedTabsFragment panel = openPanel(2);
        assertEquals("Untitled", text(row(panel, 0), EntryViews.titleId));

        // The query is literal text, not a LIKE pattern.
        panel.searchField.setText("%");
        waitUntil(() -> panel.tabAdapter.getItemCount() == 1);
        assertEquals("Alpha 100%", text(row(panel, 0), EntryViews.titleId));
        panel.searchField.setText("");
        waitUntil(() -> panel.tabAdapter.getItemCount() == 2);

        // The menu's last entry shares the address, as its label says.
        row(panel, 0).performLongClick();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        // The long-press menu's fifth entry, index 4, is the share action, and the chooser it
        // starts wraps an intent whose EXTRA_TEXT is the row's address.
        assertEquals(shell.getString(R.string.share), menu.getListView().getAdapter().getItem(4).toString());
        menu.performItemClick(4);
        Intent chooser = shadowOf(shell).getNextStartedActivity();
        assertEquals("https://beta.test/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));

        // The first row starts its day's group: the row after it starts the group instead.
        row(panel, 0).performLongClick();
        // Entry 2 deletes the row. The list and the store both shrink to one, and the remaining
        // row becomes the first of its group with the header.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        waitUntil(() -> panel.tabAdapter.getItemCount() == 1);
        assertTrue(panel.groups.get(0).isHeader());
        assertEquals(1, store.getAll().size());
        assertEquals("https://alpha.test/", store.getAll().get(0).getUrl());
    }

    @Test
    public void reopenQueuesTheTabAndBackReopensItBehind() throws Exception {
        store.add("https://a.test/", "A");
        ClosedTabsFragment panel = openPanel(1);
        panel.searchField.setText("a");
        waitUntil(() -> panel.tabAdapter.getItemCount() == 1);

        row(panel, 0).performLongClick();
        // Entry 0 only queues the tab and shows a toast. The tab opens after back closes the
        // panel, and it opens at index 1 behind the active tab at index 0.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals(shell.getString(R.string.alert_reopening_tab), ShadowToast.getTextOfLatestToast());
        shell.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shell.tabs.size());
        assertEquals(0, shell.getActiveTabIndex());
        assertEquals("https://a.test/", shadowOf(shell.tabs.get(1).webView).getLastLoadedUrl());

        // Opened again, the kept query filters the list.
        store.add("https://b.test/", "B");
        // The search text "a" survives closing the panel. b.test does not match it, and the
        // reopened a.test left the store, so the list ends up empty.
        ClosedTabsFragment again = openPanel(-1);
        assertEquals("a", again.searchField.getText().toString());
        waitUntil(() -> again.tabAdapter.getItemCount() == 0);
    }

    @Test
    public void clearAsksThenEmptiesTheListAndSettingsOpen() throws Exception {
        store.add("https://a.test/", "A");
        ClosedTabsFragment panel = openPanel(1);

        // Clearing asks first. After the positive button the list and the store are empty, and the
        // clear action is hidden with GONE.
        action(panel, R.string.action_clear_history).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> panel.tabAdapter.getItemCount() == 0);
        assertEquals(View.GONE, action(panel, R.string.action_clear_history).getVisibility());
        assertTrue(store.getAll().isEmpty());

        // The settings footer action replaces the panel with a SettingsFragment.
        action(panel, R.string.action_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(shell) instanceof SettingsFragment);
    }
}
