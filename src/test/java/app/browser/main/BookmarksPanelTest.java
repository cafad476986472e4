/*
 * Robolectric tests of the bookmarks panel opened from Shell's main menu. Each test starts from an
 * empty bookmarks table and adds bookmarks through the "add bookmark" menu entry, or through
 * AppServices.bookmarks() for folders and nested items. The tests then drive the panel's first
 * list page through its action bar, popup menus, dialogs, search field and drag callback. Results
 * are checked twice: in the row titles from the page's list adapter, and in the bookmark store.
 * RecyclerView rows exist only after layout, so the helpers that click rows lay the list out
 * first, and idle() runs the posted work after each step.
 */
package app.browser.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.input;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.shown;
import static mark.via.PanelTests.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bookmarks.ui.BookmarkListFragment;
import app.bookmarks.ui.ListRow;
import app.browser.data.bookmark.BookmarkEntry;
import app.core.AppServices;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class BookmarksPanelTest {

    private Shell shell;

    @Before
    public void start() {
        // Each test gets a fresh activity, but the database from AppServices is shared across
        // tests. The table is therefore emptied here.
        shell = Robolectric.buildActivity(Shell.class).setup().get();
        // The app database stays open from test to test.
        AppServices.database(shell).delete("bookmarks", null, null);
    }

    private static void menu(Shell shell, int title) {
        tapMenuEntry(shell, shell.getString(title));
        idle();
    }

    private static BookmarksPanel openPanel(Shell shell) {
        menu(shell, R.string.bookmarks_title);
        return (BookmarksPanel) shown(shell);
    }

    private BookmarkListFragment bookmarks() {
        BookmarksPanel panel = openPanel(shell);
        // The bookmark list is the panel's child fragment with the tag "f0", the first page.
        return (BookmarkListFragment) panel.getChildFragmentManager().findFragmentByTag("f0");
    }

    /** Loads the page in the current tab and bookmarks it from the main menu. */
    private void bookmarkPage(String url) {
        shell.loadUrl(url);
        menu(shell, R.string.add_bookmark);
    }

    private static List<String> titles(BookmarkListFragment page) {
        List<String> titles = new ArrayList<>();
        // Rows are ListRow objects in adapter order. Folder rows and parent rows show up here with
        // their titles as well.
        for (Object row : page.listAdapter.getItems()) {
            titles.add(((ListRow) row).getTitle());
        }
        return titles;
    }

    private static void click(BookmarkListFragment page, int position) {
        // The list is laid out first, because findViewHolderForAdapterPosition finds no holder for
        // a row that was never laid out.
        layout(page);
        page.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void addedBookmarkShowsAndTapLoadsItInTheCurrentTab() {
        bookmarkPage("https://example.com/a");
        // A page bookmarked from the menu gets the toast "Added", and its row title is its
        // address.
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        BookmarkListFragment page = bookmarks();
        assertEquals(Arrays.asList("https://example.com/a"), titles(page));

        shell.loadUrl("https://example.com/other");
        // Tapping a bookmark loads it in the current tab, replacing the page loaded just before,
        // and closes the panel.
        click(page, 0);
        assertEquals("https://example.com/a", shadowOf(shell.tab.webView).getLastLoadedUrl());
        assertNull(shown(shell));
    }

    private static void layout(BookmarkListFragment page) {
        RecyclerView list = page.recyclerView;
        // An exact 1000 by 4000 pixel box is tall enough for every row in these tests to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    private static void action(BookmarkListFragment page, int id) {
        page.actionBar.findItemView(id).performClick();
        idle();
    }

    /** Picks the entry with that text from the popup menu on screen. */
    private static void choose(Shell shell, int text) {
        // The latest popup is found through the application shadow, and its entries are matched by
        // their toString text. A missing entry throws an AssertionError that names the label.
        ListView list = shadowOf(shell.getApplication()).getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shell.getString(text).equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + shell.getString(text));
    }

    /** Types into the dialog's fields in order, then presses OK. */
    private static void fillDialog(String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < texts.length; i++) {
            // Texts go to the dialog's text fields by index, so the order of texts must match the
            // order of the fields.
            input(dialog.getWindow().getDecorView(), i).setText(texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void search(BookmarkListFragment page, String text, int count) throws InterruptedException {
        page.searchField.setText(text);
        // The search waits for the field's debounce, on another thread.
        waitUntil(() -> titles(page).size() == count);
    }

    @Test
    public void makesAFolderMovesABookmarkInOpensItAndGoesBackUp() {
        bookmarkPage("https://example.com/a");
        bookmarkPage("https://example.com/b");
        BookmarkListFragment page = bookmarks();
        page.actionBar.findItemView(R.id.menu_more).performClick();
        // New folder is reached through the overflow menu. The new folder row comes before the two
        // bookmarks, so folders are listed first.
        choose(shell, R.string.new_folder);
        fillDialog("News");
        assertEquals(Arrays.asList("News", "https://example.com/a", "https://example.com/b"), titles(page));

        // menu_action turns on selection, so tapping row 2 selects bookmark b instead of opening
        // it.
        action(page, R.id.menu_action);
        click(page, 2);
        action(page, R.id.menu_move);
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        // The folder picker indents names, here by four spaces, so "    News" is looked up as it
        // is shown. Moving b into News removes it from the top-level list.
        shadowOf(folders).clickOnItem(Arrays.asList(shadowOf(folders).getItems()).indexOf("    News"));
        idle();
        assertEquals(Arrays.asList("News", "https://example.com/a"), titles(page));

        // Pressing menu_action again leaves selection, so tapping row 0 opens the folder. Inside,
        // the first row is a parent row with an empty title, and the search hint names the folder.
        action(page, R.id.menu_action);
        click(page, 0);
        assertEquals(Arrays.asList("", "https://example.com/b"), titles(page));
        assertTrue(((ListRow) page.listAdapter.getItems().get(0)).isParentRow());
        assertEquals("Search in News", page.searchField.getHint().toString());
        // Back goes up one level to the top-level list instead of closing the panel.
        shell.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(Arrays.asList("News", "https://example.com/a"), titles(page));
    }

    @Test
    public void editFromTheRowMenuSetsTitleAddressAndFolder() {
        // addFolder returns the new folder's id, and an empty parent id puts the folder at the top
        // level shown by the list.
        String folder = AppServices.bookmarks().addFolder("", "News");
        bookmarkPage("https://example.com/a");
        BookmarkListFragment page = bookmarks();
        layout(page);
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        choose(shell, R.string.suggestion_edit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) ((ViewGroup) input(dialog.getWindow().getDecorView(), 0).getParent()).getChildAt(2)).setSelection(1);
        fillDialog("Apple", "https://example.com/apple");
        assertEquals(Arrays.asList("News"), titles(page));
        BookmarkEntry edited = AppServices.bookmarks().getBookmarks().get(0);
        assertEquals(Arrays.asList("Apple", "https://example.com/apple", folder),
                Arrays.asList(edited.getTitle(), edited.getUrl(), edited.getFolderId()));
    }

    private void edit(BookmarkListFragment page, int position, String... texts) {
        layout(page);
        page.recyclerView.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        choose(shell, R.string.suggestion_edit);
        fillDialog(texts);
    }

    @Test
    public void editRefusesAnEmptyAddressOrFolderNameAndAnEmptyTitleTakesTheAddress() {
        AppServices.bookmarks().addFolder("", "News");
        bookmarkPage("https://example.com/a");
        BookmarkListFragment page = bookmarks();
        // An empty address is refused for the bookmark at row 1, and an empty name is refused for
        // the folder at row 0, so neither row changes.
        edit(page, 1, "Apple", "");
        edit(page, 0, "");
        assertEquals(Arrays.asList("News", "https://example.com/a"), titles(page));
        // An empty title with a new address saves the address as the title.
        edit(page, 1, "", "https://example.com/b");
        assertEquals(Arrays.asList("News", "https://example.com/b"), titles(page));
    }

    @Test
    public void deletingAFolderFromItsMenuDeletesWhatIsInIt() {
        // The folder holds a nested folder with its own bookmark. Deleting the outer folder
        // removes both folders and the nested bookmark, leaving only the top-level bookmark.
        String folder = AppServices.bookmarks().addFolder("", "News");
        String inner = AppServices.bookmarks().addFolder(folder, "Inner");
        AppServices.bookmarks().addBookmark(inner, "Deep", "https://example.com/deep");
        bookmarkPage("https://example.com/a");
        BookmarkListFragment page = bookmarks();
        layout(page);
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose(shell, R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("https://example.com/a"), titles(page));
        assertTrue(AppServices.bookmarks().getFolders().isEmpty());
        assertEquals(1, AppServices.bookmarks().getBookmarks().size());
    }

    @Test
    public void searchFindsATitleWordAndAnEmptyQueryShowsAll() throws InterruptedException {
        bookmarkPage("https://example.com/apple");
        bookmarkPage("https://example.com/pear");
        BookmarkListFragment page = bookmarks();
        // "pea" matches only the title ending in pear. An empty query brings both rows back.
        search(page, "pea", 1);
        assertEquals(Arrays.asList("https://example.com/pear"), titles(page));
        search(page, "", 2);
        assertEquals(2, titles(page).size());
    }

    @Test
    public void sortByTitleOrdersTheRows() {
        bookmarkPage("https://example.com/z");
        bookmarkPage("https://example.com/m");
        BookmarkListFragment page = bookmarks();
        page.actionBar.findItemView(R.id.menu_more).performClick();
        // Sort opens a second menu. Sorting by title puts m before z and sets the view model's
        // sort mode to 2.
        choose(shell, R.string.sort);
        choose(shell, R.string.sort_by_title);
        assertEquals(Arrays.asList("https://example.com/m", "https://example.com/z"), titles(page));
        assertEquals(2, page.viewModel.getSortMode());
    }

    @Test
    public void selectAllAndDeleteAfterTheConfirm() {
        bookmarkPage("https://example.com/a");
        bookmarkPage("https://example.com/b");
        BookmarkListFragment page = bookmarks();
        action(page, R.id.menu_action);
        action(page, R.id.menu_select_all);
        assertEquals(2, page.selectionController.getSelectedCount());
        // With every row selected, the same action clears them.
        action(page, R.id.menu_select_all);
        assertEquals(0, page.selectionController.getSelectedCount());
        action(page, R.id.menu_select_all);
        // Delete asks first, with the delete_selected message. Confirming empties both the list
        // and the store.
        action(page, R.id.menu_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(shell.getString(R.string.delete_selected), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(titles(page).isEmpty());
        assertTrue(AppServices.bookmarks().getBookmarks().isEmpty());
    }

    @Test
    public void exportsToHtmlAndImportsItAgain() throws Exception {
        bookmarkPage("https://example.com/a");
        bookmarkPage("https://example.com/b");
        BookmarkListFragment page = bookmarks();
        // The export target is a plain file in the cache dir. Its file URI is handed back as the
        // result of the CREATE_DOCUMENT request, and the app then writes the HTML there.
        File file = new File(shell.getCacheDir(), "bookmarks.html");
        page.actionBar.findItemView(R.id.menu_more).performClick();
        choose(shell, R.string.export_bookmarks);
        Intent save = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        shadowOf(shell).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("HREF=\"https://example.com/b\""));

        page.actionBar.findItemView(R.id.menu_more).performClick();
        choose(shell, R.string.import_bookmarks);
        Intent open = shadowOf(shell).getNextStartedActivityForResult().intent;
        // Importing the same file adds both bookmarks again instead of merging them, so the list
        // grows to four rows.
        shadowOf(shell).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals("2 bookmarks imported", ShadowToast.getTextOfLatestToast());
        assertEquals(4, titles(page).size());
    }

    @Test
    public void dragMovesFoldersOnlyAmongFoldersAndBookmarksAmongBookmarks() {
        AppServices.bookmarks().addFolder("", "F1");
        AppServices.bookmarks().addFolder("", "F2");
        bookmarkPage("https://example.com/a");
        bookmarkPage("https://example.com/b");
        BookmarkListFragment page = bookmarks();
        action(page, R.id.menu_action);
        layout(page);
        // Rows are F1 and F2 at 0 and 1, then a and b at 2 and 3. onMove refuses to cross between
        // folders and bookmarks, in either direction.
        BookmarkListFragment.ItemMoveCallback drag = page.new ItemMoveCallback();
        RecyclerView list = page.recyclerView;
        assertFalse(drag.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2)));
        assertFalse(drag.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1)));
        // The drag is replayed as ItemTouchHelper would send it: start, move, moved, then release
        // to idle. After a reload from the store, b comes before a, so the new order was saved.
        drag.onSelectedChanged(list.findViewHolderForAdapterPosition(3), ItemTouchHelper.ACTION_STATE_DRAG);
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(3), list.findViewHolderForAdapterPosition(2)));
        drag.onMoved(list, list.findViewHolderForAdapterPosition(3), 3, list.findViewHolderForAdapterPosition(2), 2, 0, 0);
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        page.viewModel.reloadBookmarks();
        assertEquals(Arrays.asList("F1", "F2", "https://example.com/b", "https://example.com/a"), titles(page));
    }

    @Test
    public void openSelectedPutsTheBookmarksInBackgroundTabs() {
        bookmarkPage("https://example.com/a");
        bookmarkPage("https://example.com/b");
        BookmarkListFragment page = bookmarks();
        action(page, R.id.menu_action);
        action(page, R.id.menu_select_all);
        // Opening the selection adds one background tab per bookmark after the current tab. There
        // are 3 tabs, index 0 stays active, and b's tab is the last.
        action(page, R.id.menu_open);
        assertEquals(3, shell.getTabCount());
        assertEquals(0, shell.getActiveTabIndex());
        assertEquals("https://example.com/b", shadowOf(shell.tabs.get(2).webView).getLastLoadedUrl());
    }

    @Test
    public void aFoldersLinkOpensThePanelAtTheFolder() {
        String folder = AppServices.bookmarks().addFolder("", "News");
        BookmarkListFragment page = bookmarks();
        layout(page);
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Pinning the folder adds a second row also titled News, which is the link to it.
        choose(shell, R.string.bookmark_pin);
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("News", "News"), titles(page));

        // Tapping the link reopens the panel with a new list page whose current folder is the
        // pinned folder.
        click(page, 1);
        BookmarksPanel panel = (BookmarksPanel) shown(shell);
        page = (BookmarkListFragment) panel.getChildFragmentManager().findFragmentByTag("f0");
        assertEquals(folder, page.viewModel.getCurrentFolderId());
    }
}
