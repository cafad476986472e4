/*
 * Exercises the saved-site list and its editor through Shell: listing under group headers, search,
 * copy and delete from the long-press popup, adding and editing with validation, and deleting
 * several selected sites at once. Each test saves its own sites under a host unique to the test
 * object, opens the list from Shell's menu and waits until the row of ann appears. Rows are then
 * found by name and host and clicked after the recycler is laid out. Repository calls both set up
 * the data and check what a user action stored; the last test calls buildGroupedList directly on a
 * new fragment that has no activity.
 */
package app.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.shown;
import static mark.via.PanelTests.waitUntil;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppServices;
import app.core.data.sites.SiteItem;
import lib.kit.ui.groups.GroupHeader;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class SiteListFragmentTest {

    /** The app database outlives a test here, so the test's sites have a host of their own. */
    private final String host = "s" + System.nanoTime() + ".example";

    private Shell shell;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
    }

    /**
     * Every caller saves a site named ann first; waiting for its row confirms the list has loaded
     * this test's data and not only rows left in the database by earlier tests.
     */
    private SiteListFragment openList() throws InterruptedException {
        tapMenuEntry(shell, "Saved passwords");
        idle();
        SiteListFragment list = (SiteListFragment) shown(shell);
        waitUntil(() -> row(list, "ann") != null);
        return list;
    }

    /** The row of this test's site with the name, laid out. */
    private View row(SiteListFragment list, String name) {
        // Scans the adapter's mixed list of headers and sites for the first SiteItem with both
        // this name and this test's host, so rows left by other tests are skipped. It returns null
        // when none matches or when no holder exists after layout.
        List<Object> items = list.adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SiteItem && name.equals(((SiteItem) items.get(i)).getName())
                    && host.equals(((SiteItem) items.get(i)).getGroup())) {
                list.recycler.scrollToPosition(i);
                // measure(0, 0) passes unspecified specs, and the explicit 1000 by 2000 layout
                // then creates holders for the rows around the scrolled-to position.
                list.recycler.measure(0, 0);
                list.recycler.layout(0, 0, 1000, 2000);
                RecyclerView.ViewHolder holder = list.recycler.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private static void clickPopupItem(int position) {
        // The long-press menu is a popup window whose content holds a ListView somewhere below its
        // root; findList digs it out, and the click passes the position as both position and id.
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, position, position);
        idle();
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView in the tree, or null when there is
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip; this throws a NullPointerException
        // when the clipboard holds no clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void theMenuListsASiteUnderItsGroupAndSearchFindsIt() throws Exception {
        AppServices.getSiteRepository().save(new SiteItem(null, host, "ann", "pw1"));
        SiteListFragment list = openList();
        List<Object> items = list.adapter.getItems();
        // Index of this test's first site; the item just before it must be a GroupHeader titled
        // with the host, or the cast fails.
        int at = items.indexOf(items.stream().filter(o -> o instanceof SiteItem && host.equals(((SiteItem) o).getGroup())).findFirst().get());
        assertEquals(host, ((GroupHeader) items.get(at - 1)).getTitle());

        list.searchBox.setText(host);
        // Searching for the host leaves two items, the group header and the one site.
        waitUntil(() -> list.adapter.getItemCount() == 2);
        list.searchBox.setText("no such " + host);
        // A query that matches nothing shows the empty view.
        waitUntil(() -> list.emptyLayout.emptyView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void copyNameAndPasswordAfterTheConfirmThenDelete() throws Exception {
        AppServices.getSiteRepository().save(new SiteItem(null, host, "ann", "pw1"));
        SiteListFragment list = openList();
        row(list, "ann").performLongClick();
        // Popup item 0 copies the name at once; item 1 copies the password only after a confirm
        // dialog, and item 2 deletes after a confirm that names the site.
        clickPopupItem(0);
        assertEquals("ann", clipboard());

        row(list, "ann").performLongClick();
        clickPopupItem(1);
        assertEquals(shell.getString(R.string.copy_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok();
        // The copy happens after the confirm, so the test waits for it and then checks the copied
        // toast.
        waitUntil(() -> "pw1".equals(clipboard()));
        assertEquals(shell.getString(R.string.alert_copied), ShadowToast.getTextOfLatestToast());

        row(list, "ann").performLongClick();
        clickPopupItem(2);
        assertEquals(shell.getString(R.string.delete_x, "ann"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok();
        waitUntil(() -> row(list, "ann") == null);
        // Once the deletion has gone through, findByUrl with the https form of the host finds no
        // site.
        assertTrue(AppServices.getSiteRepository().findByUrl("https://" + host).isEmpty());
    }

    @Test
    public void addAndEditInTheEditorWhichRefusesAnEmptyName() throws Exception {
        AppServices.getSiteRepository().save(new SiteItem(null, host, "ann", "pw1"));
        SiteListFragment list = openList();
        // The view with id 1 opens the editor from the list; in the editor the same id saves.
        list.requireView().findViewById(1).performClick();
        idle();
        SiteEditorFragment editor = (SiteEditorFragment) shown(shell);
        // The host field takes a full URL with www and a path, and the site must still be found by
        // a lookup on https plus the bare host.
        editor.hostField.setText("https://www." + host + "/login");
        editor.secretField.setText("pw2");
        editor.requireView().findViewById(1).performClick();
        idle();
        // With no name the save is refused: the name field shows an error and the repository still
        // holds only ann.
        assertNotNull(editor.nameField.getError());
        assertEquals(1, AppServices.getSiteRepository().findByUrl("https://" + host).size());

        editor.nameField.setText("bob");
        editor.requireView().findViewById(1).performClick();
        idle();
        SiteListFragment back = (SiteListFragment) shown(shell);
        waitUntil(() -> row(back, "bob") != null);

        // A plain tap on an existing row asks for confirmation before it opens the editor filled
        // with that site.
        row(back, "ann").performClick();
        idle();
        assertEquals(shell.getString(R.string.confirm_edit_site), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok();
        SiteEditorFragment edit = (SiteEditorFragment) shown(shell);
        assertEquals("ann", edit.nameField.getText().toString());
        edit.secretField.setText("pw3");
        edit.requireView().findViewById(1).performClick();
        idle();
        // Editing replaces ann's secret instead of adding a site, so the host still holds two
        // sites, ann and bob.
        assertEquals(2, AppServices.getSiteRepository().findByUrl("https://" + host).size());
        assertTrue(AppServices.getSiteRepository().findByQuery(host).stream().anyMatch(s -> "pw3".equals(s.getSecret())));
    }

    @Test
    public void aSiteTypedWithoutASchemeKeepsTheSameHost() throws Exception {
        AppServices.getSiteRepository().save(new SiteItem(null, host, "ann", "pw1"));
        openList().requireView().findViewById(1).performClick();
        idle();
        SiteEditorFragment editor = (SiteEditorFragment) shown(shell);
        // The host is typed in upper case and without a scheme; a lookup by an https URL on www
        // with a path then returns both ann and the new site, so the WWW form was stored as the
        // same host.
        editor.hostField.setText("WWW." + host);
        editor.nameField.setText("bob");
        editor.requireView().findViewById(1).performClick();
        idle();
        assertEquals(2, AppServices.getSiteRepository().findByUrl("https://www." + host + "/login").size());
    }

    @Test
    public void selectedSitesAreDeletedTogether() throws Exception {
        AppServices.getSiteRepository().save(new SiteItem(null, host, "ann", "1"));
        AppServices.getSiteRepository().save(new SiteItem(null, host, "amy", "2"));
        SiteListFragment list = openList();
        // Select mode makes a row tap toggle its selection instead of opening the site.
        list.bottomBar.findItemView(list.selectModeAction.getId()).performClick();
        row(list, "ann").performClick();
        row(list, "amy").performClick();
        assertEquals(2, list.selection.getSelectedCount());
        list.bottomBar.findItemView(list.deleteAction.getId()).performClick();
        idle();
        // The confirm message counts the selected sites; after OK they are all gone and select
        // mode has ended.
        assertEquals("Delete 2 items?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok();
        assertTrue(AppServices.getSiteRepository().findByUrl("https://" + host).isEmpty());
        assertFalse(list.selection.isActive());
    }

    @Test
    public void groupsAreSortedCaseAsideWithOneHeaderBeforeEachRun() {
        // The ids, names and empty secrets serve only to tell rows apart; the group strings and
        // their order are what this test checks.
        List<SiteItem> items = new ArrayList<>(Arrays.asList(new SiteItem("1", "b.example", "x", ""),
                new SiteItem("2", "A.example", "y", ""), new SiteItem("3", "b.example", "z", ""),
                new SiteItem("4", "a.example", "w", "")));
        // The fragment is never attached; buildGroupedList is called as a plain method.
        List<Object> grouped = new SiteListFragment().buildGroupedList(items);
        StringBuilder shape = new StringBuilder();
        for (Object o : grouped) {
            shape.append(o instanceof GroupHeader ? "[" + ((GroupHeader) o).getTitle() + "]" : ((SiteItem) o).getName());
        }
        // The expected shape puts A.example and a.example in separate runs, each with its own
        // header, ahead of b.example, whose two sites x and z keep their input order under a
        // single header.
        assertEquals("[A.example]y[a.example]w[b.example]xz", shape.toString());
    }
}
