/*
 * Robolectric tests drive the offline-pages list through Shell's menu: saving the current page,
 * day headers, search, opening, export, delete and the row menu. A shadow WebView writes a small
 * archive wherever saveWebArchive is asked to, so saving produces a real file without rendering.
 * Each test builds a fresh Shell and writes files into the folder OfflineCacheModel gives for it.
 * open() then reaches the fragment through the bookmarks panel, waits for its first list and lays
 * out the RecyclerView, so that row(), clicks and pickFromMenu find view holders. pickFromMenu and
 * saveTo read Shell's latest popup and latest started activity, so each must follow the action
 * that creates them.
 */
package app.offline.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.findText;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.shown;
import static mark.via.PanelTests.waitUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import app.browser.main.BookmarksPanel;
import app.core.data.model.CacheEntry;
import app.core.pdf.PdfViewer;
import kit.droid.ui.adapter.EntryViews;
import mark.via.R;
import mark.via.Shell;

/**
 * The shadow is registered for every test in the class, so any WebView that Shell creates uses
 * ArchivingWebView's saveWebArchive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineCacheFragmentTest.ArchivingWebView.class)
public class OfflineCacheFragmentTest {

    /** Robolectric's WebView renders nothing; this one writes a small archive where it is asked to. */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        /**
         * autoname is ignored and basename is used as the full output path. The one header line
         * gives the file a nonzero length, 19 bytes, which the size test reads back. The callback
         * then receives that same path.
         */
        @Implementation
        protected void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
            try (FileOutputStream out = new FileOutputStream(basename)) {
                out.write("MIME-Version: 1.0\r\n".getBytes());
                callback.onReceiveValue(basename);
            } catch (IOException e) {
                // If the write fails, the callback receives null instead of a path.
                callback.onReceiveValue(null);
            }
        }
    }

    /**
     * A new activity is built before each test, so no test sees another test's panels or dialogs.
     */
    private Shell shell;
    /**
     * This is the directory the offline list reads. Tests put files straight into it to seed the
     * list.
     */
    private File folder;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
        folder = OfflineCacheModel.folder(shell);
    }

    /**
     * Writes size zero bytes under the given name, replacing any file with that name, and returns
     * the file. Its extension decides how the list treats it; for example, saved("Manual.pdf", 20)
     * yields a 20-byte PDF entry.
     */
    private File saved(String name, int size) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Opens the bookmarks panel from Shell's menu and turns to the offline pages. */
    private OfflineCacheFragment open() throws InterruptedException {
        // Idling after the tap runs the posted fragment transaction, so shown() can return the
        // panel.
        tapMenuEntry(shell, shell.getString(R.string.bookmarks_title));
        idle();
        BookmarksPanel panel = (BookmarksPanel) shown(shell);
        // The offline tab is found by its visible text. After the idle, the page is looked up by
        // tag "f1" in the panel's child fragment manager, so it must be attached by then.
        findText(panel.requireView(), shell.getString(R.string.offline_title)).performClick();
        idle();
        OfflineCacheFragment page = (OfflineCacheFragment) panel.getChildFragmentManager().findFragmentByTag("f1");
        // The first list comes after the search field's debounce, on another thread.
        waitUntil(() -> page.mDataModel.entries().getValue() != null);
        // An explicit measure and layout at 1000 by 3000 pixels binds view holders for the rows.
        // Without this layout, findViewHolderForAdapterPosition has no holder to return, and row()
        // and the click helpers fail.
        page.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        page.mRecyclerView.layout(0, 0, 1000, 3000);
        return page;
    }

    /**
     * Reads the text of the view with the given id inside the holder at position. This throws if
     * open() has not laid the list out.
     */
    private static String row(OfflineCacheFragment page, int position, int id) {
        return ((TextView) page.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void savesThePageFromTheMenuAndListsItWithItsSize() throws Exception {
        // Saving goes through the shadow's saveWebArchive. After the idle, exactly one file with
        // the .mht extension must be in the folder.
        shell.loadUrl("https://example.com/");
        tapMenuEntry(shell, shell.getString(R.string.save_offline));
        idle();
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mht"));
        OfflineCacheFragment page = open();
        assertEquals(1, page.mAdapter.getItemCount());
        assertEquals(new CacheEntry(files[0]).getTitle(), row(page, 0, EntryViews.titleId));
        // The subtitle is the byte count followed by " B". For the 19-byte shadow archive, it
        // reads "19 B".
        assertEquals(files[0].length() + " B", row(page, 0, EntryViews.subtitleId));
    }

    /**
     * Filtering finishes only after the search field's debounce on another thread, so this waits
     * for the expected count instead of idling.
     */
    private static void search(OfflineCacheFragment page, String text, int count) throws InterruptedException {
        page.mSearchBox.setText(text);
        waitUntil(() -> page.mAdapter.getItemCount() == count);
    }

    @Test
    public void eachDayHasItsHeaderAboveItsFirstRow() throws Exception {
        // GregorianCalendar months start at zero, so 11 is December. The two noon timestamps on
        // the 15th and 16th fall on different days, which gives the list two headers.
        saved("Recipes.mht", 10).setLastModified(new GregorianCalendar(2026, 11, 15, 12, 0).getTimeInMillis());
        saved("Manual.pdf", 20).setLastModified(new GregorianCalendar(2026, 11, 16, 12, 0).getTimeInMillis());
        OfflineCacheFragment page = open();
        List<String> drawn = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded. The expected list
        // shows that just the two day headers arrive through it, newest day first.
        page.mRecyclerView.draw(new Canvas(Bitmap.createBitmap(1000, 3000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals(Arrays.asList("Dec 16, 2026", "Dec 15, 2026"), drawn);
        // A positive top on the first child shows that space is reserved above the first row for
        // its header.
        assertTrue(page.mRecyclerView.getChildAt(0).getTop() > 0);
    }

    @Test
    public void searchFindsATitleAndBackClearsTheQueryToShowAll() throws Exception {
        saved("Recipes.mht", 10);
        saved("Manual.pdf", 20);
        OfflineCacheFragment page = open();
        // The lower-case "recip" matches "Recipes". The title is the file name without its
        // extension.
        search(page, "recip", 1);
        assertEquals(1, page.mAdapter.getItemCount());
        assertEquals("Recipes", page.mAdapter.get(0).getTitle());
        // Back first clears the query, which shows all again; the panel stays.
        shell.getOnBackPressedDispatcher().onBackPressed();
        // The full list comes back after another asynchronous reload, so the test waits for both
        // rows again.
        waitUntil(() -> page.mAdapter.getItemCount() == 2);
        assertEquals("", page.mSearchBox.getText().toString());
        assertEquals(2, page.mAdapter.getItemCount());
        // The back press was taken by the search field, so the bookmarks panel is still the shown
        // panel.
        assertTrue(shown(shell) instanceof BookmarksPanel);
    }

    @Test
    public void tapOpensAPageInTheCurrentTabAndAPdfInTheViewer() throws Exception {
        File archive = saved("Recipes.mht", 10);
        OfflineCacheFragment page = open();
        page.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("file://" + archive.getAbsolutePath(), shadowOf(shell.tab.webView).getLastLoadedUrl());

        // The PDF is written after the first open, and the panel is opened again so the list
        // includes it. The test expects the PDF at row 0.
        File pdf = saved("Manual.pdf", 20);
        page = open();
        page.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        PdfViewer viewer = (PdfViewer) shown(shell);
        // The viewer gets the file's absolute path under "pdfPath", not a file URL.
        assertEquals(pdf.getAbsolutePath(), viewer.requireArguments().getString("pdfPath"));
    }

    /** Long-presses the first row and picks the entry at the position in its menu. */
    private void pickFromMenu(OfflineCacheFragment page, int position) {
        // The long press always targets row 0. The position argument picks the entry in the popup
        // that opens.
        page.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ListView menu = shadowOf(shell.getApplication()).getLatestListPopupWindow().getListView();
        menu.performItemClick(menu, position, 0);
    }

    /** Answers the document saver that the page started with the file, and waits for it to be written. */
    private void saveTo(File file) throws InterruptedException {
        // Takes the activity the page started for a result and answers it with RESULT_OK and a
        // file URI, as a document picker would.
        android.content.Intent save = shadowOf(shell).getNextStartedActivityForResult().intent;
        shadowOf(shell).receiveResult(save, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        // The dialog count is recorded first, so the wait needs a new dialog whose message starts
        // with "Saved to ". An older dialog cannot satisfy it.
        int shown = ShadowDialog.getShownDialogs().size();
        waitUntil(() -> ShadowDialog.getShownDialogs().size() > shown && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString().startsWith("Saved to "));
    }

    @Test
    public void exportSavesOneFileAsItIsAndSeveralAsAZip() throws Exception {
        saved("Recipes.mht", 10);
        saved("Manual.pdf", 20);
        OfflineCacheFragment page = open();
        // Entry 3 of the row menu exports only the long-pressed row.
        pickFromMenu(page, 3);
        File copy = new File(shell.getCacheDir(), "copy");
        saveTo(copy);
        // A single export is a plain copy, so the copy's length equals the source file's length.
        assertEquals(new File(page.mAdapter.get(0).getPath()).length(), copy.length());

        // Action mode, then select all, then export over both rows. This writes a zip holding one
        // entry per file, two here.
        page.mActionBar.findItemView(R.id.menu_action).performClick();
        page.mActionBar.findItemView(R.id.menu_select_all).performClick();
        page.mActionBar.findItemView(R.id.menu_export).performClick();
        File zip = new File(shell.getCacheDir(), "pages.zip");
        saveTo(zip);
        try (java.util.zip.ZipFile files = new java.util.zip.ZipFile(zip)) {
            assertEquals(2, files.size());
        }
    }

    @Test
    public void deleteRemovesTheFileForGood() throws Exception {
        File file = saved("Recipes.mht", 10);
        OfflineCacheFragment page = open();
        // Entry 4 asks for confirmation. Deletion happens only after the positive button is
        // pressed.
        pickFromMenu(page, 4);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, page.mAdapter.getItemCount());
        // Closing and reopening the panel makes the list read the folder again. An empty result
        // shows the file is gone from disk, not only from the adapter.
        shell.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, open().mAdapter.getItemCount());
    }

    @Test
    public void theMenuOpensAPdfWithAnotherAppAndCopiesAnEntrysLink() throws Exception {
        File pdf = saved("Manual.pdf", 20);
        OfflineCacheFragment page = open();
        // Entry 0 hands the file to another app with ACTION_VIEW and the type application/pdf.
        pickFromMenu(page, 0);
        android.content.Intent view = shadowOf(shell).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // Entry 2 puts the entry's file URI string on the clipboard.
        pickFromMenu(page, 2);
        android.content.ClipboardManager clipboard = shell.getSystemService(android.content.ClipboardManager.class);
        assertEquals(android.net.Uri.fromFile(pdf).toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
