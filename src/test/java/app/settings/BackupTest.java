/*
 * Tests backup, restore and bookmark HTML export and import from the settings page. Each document
 * picker or saver the page starts is answered with a file in the cache folder, and the tests then
 * check toasts and the settings, bookmark, site and script stores. start routes io work onto the
 * calling thread and empties the bookmarks and sites tables, since the database outlives a test;
 * stop resets RxJava. Row 22 starts a backup and row 21, through restore, starts a restore.
 */
package app.settings;

import static app.settings.SettingsTest.choose;
import static app.settings.SettingsTest.dialog;
import static app.settings.SettingsTest.enter;
import static app.settings.SettingsTest.tap;
import static mark.via.PanelTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.bookmarks.store.BookmarkStore;
import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;
import app.core.AppServices;
import app.scripts.ScriptTests;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import lib.core.script.store.model.ParsedScript;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    Shell shell;
    SettingsFragment2 settings;
    File folder;

    @Before
    public void start() {
        // Trampoline makes writing and reading the archive finish within the tap, before
        // assertions run.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        shell = Robolectric.buildActivity(Shell.class).setup().get();
        settings = SettingsTest.open(shell);
        folder = shell.getCacheDir();
        AppServices.bookmarks();
        AppServices.getSiteRepository();
        // Both stores are fetched before their tables are emptied.
        AppServices.database(shell).delete("bookmarks", null, null);
        AppServices.database(shell).delete("sites", null, null);
    }

    @After
    public void stop() {
        RxJavaPlugins.reset();
    }

    /** Answers the document picker or saver that the page started with the file. */
    private void answer(File file) {
        // Precondition: the tap just before must have started an activity for a result; otherwise
        // there is no intent to answer.
        Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
        shadowOf(shell).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private BookmarkStore bookmarks() {
        return AppServices.bookmarks();
    }

    private String urls() {
        StringBuilder urls = new StringBuilder();
        for (BookmarkEntry entry : bookmarks().getBookmarks()) {
            urls.append(entry.getUrl()).append(' ');
        }
        return urls.toString().trim();
    }

    private void restore(File file) {
        tap(settings, 21);
        answer(file);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backupWithoutPasswordRestoresSettingsBookmarksAndScripts() throws Exception {
        AppServices.getSettingsStore().setTheme(2);
        bookmarks().addBookmark(FolderEntry.ROOT, "A", "https://a.example/");
        ScriptTests.clear();
        int script = AppServices.scriptManager().insert(ParsedScript.parse(ScriptTests.script("Kept"), null));
        tap(settings, 22);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        File backup = new File(folder, "backup.zip");
        answer(backup);
        AppServices.getSettingsStore().setTheme(0);
        bookmarks().addBookmark(FolderEntry.ROOT, "B", "https://b.example/");
        AppServices.scriptManager().delete(script);

        // Restoring from an upper-case copy shows that the file name's case does not matter.
        File capitals = new File(folder, "BACKUP.ZIP");
        Files.copy(backup.toPath(), capitals.toPath());
        restore(capitals);
        assertEquals(shell.getString(R.string.restore_done), toast());
        assertEquals(2, AppServices.getSettingsStore().getTheme());
        // Only A comes back: the restore also drops bookmark B, which was added after the backup.
        assertEquals("https://a.example/", urls());
        assertEquals("Kept", AppServices.scriptManager().getAll().get(0).getName());
        // Removes the restored script so later tests start without it.
        ScriptTests.clear();
    }

    @Test
    public void passwordPartNeedsItsPassword() {
        AppServices.getSiteRepository().saveLogin("https://s.example/", "me", "secret");
        tap(settings, 22);
        // Item 5 is chosen, then two confirms lead to a password prompt answered with pw before
        // the save.
        choose(5);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        enter("pw");
        File backup = new File(folder, "secure.zip");
        answer(backup);
        // The login is deleted so that only a successful restore can bring it back.
        AppServices.getSiteRepository().delete(AppServices.getSiteRepository().getAll().get(0).getId());

        restore(backup);
        enter("wrong");
        // With the wrong password the restore fails and the sites table stays empty.
        assertEquals(shell.getString(R.string.restore_failed), toast());
        assertTrue(AppServices.getSiteRepository().isEmpty());
        restore(backup);
        enter("pw");
        assertEquals(shell.getString(R.string.restore_done), toast());
        assertEquals("me", AppServices.getSiteRepository().getAll().get(0).getName());
    }

    @Test
    public void restoreChecksSizeAndFormat() throws Exception {
        File empty = new File(folder, "empty.zip");
        empty.createNewFile();
        restore(empty);
        assertEquals(shell.getString(R.string.restore_failed), toast());

        File big = new File(folder, "big.zip");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // One byte over 64 MiB: 64 × 1024 × 1024 + 1 = 67,108,865 bytes, which is refused with
            // file_too_large.
            file.setLength(64L * 1024 * 1024 + 1);
        }
        restore(big);
        assertEquals(shell.getString(R.string.file_too_large), toast());

        File legacy = new File(folder, "old.txt");
        // A plain JSON text with settings and bookmarks is still accepted and applied.
        Files.write(legacy.toPath(), ("{\"settings\": {\"theme\": 1},\n\"bookmarks\": [{\"title\": \"Old\","
                + "\n\"url\": \"https://old.example/\"}]}").getBytes(StandardCharsets.UTF_8));
        restore(legacy);
        assertEquals(shell.getString(R.string.restore_done), toast());
        assertEquals(1, AppServices.getSettingsStore().getTheme());
        assertEquals("https://old.example/", urls());

        File text = new File(folder, "notes.txt");
        Files.write(text.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        // Text that is neither an archive nor that JSON fails.
        restore(text);
        assertEquals(shell.getString(R.string.restore_failed), toast());
    }

    @Test
    public void bookmarksHtmlExportAndImport() throws Exception {
        bookmarks().addBookmark(FolderEntry.ROOT, "A", "https://a.example/");
        tap(settings, 20);
        // On row 20, choice 0 exports to an HTML file and choice 1 imports one; the export must
        // contain the bookmark's URL.
        choose(0);
        File html = new File(folder, "bookmarks.html");
        answer(html);
        assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("https://a.example/"));

        bookmarks().delete(bookmarks().getBookmarks().get(0).getId());
        tap(settings, 20);
        choose(1);
        answer(html);
        // Importing the same file after deleting the bookmark restores it, and the toast reports a
        // count of 1.
        assertEquals(shell.getString(R.string.bookmarks_imported, 1), toast());
        assertEquals("https://a.example/", urls());
    }
}
