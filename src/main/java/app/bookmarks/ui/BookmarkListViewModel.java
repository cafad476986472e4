/*
 * Keeps the folder shown, the search text and the current row list, and rebuilds the rows from
 * BookmarkStore in load after every navigation, edit, sort change or import. All rows sit in one
 * list in items, where folderCount marks where the parent and folder rows end and the bookmark
 * rows begin. Positions passed in from the UI index into that list, drag steps rearrange it in
 * place, and saveOrder writes the order back. A static LiveData shared by every instance lets
 * notifyAdded reload each instance that has already loaded. Event delivers the import and export
 * results once per set.
 */
package app.bookmarks.ui;

import android.content.SharedPreferences;

import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.rxjava3.core.Single;
import timber.log.Timber;

import app.bookmarks.store.BookmarkStore;
import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;
import app.common.util.ZipCryptoUtils;
import app.core.AppServices;

/**
 * The bookmark page's state: the open folder or the search in it, its rows (in a subfolder first
 * the row up to the parent, then the folders, then the bookmarks), sort order, row layout, and
 * the HTML import and export.
 */
public class BookmarkListViewModel extends ViewModel {

    /** Bumped when a bookmark is added from outside the list, e.g. by the shared view model. */
    private static final MutableLiveData<Integer> addedElsewhere = new MutableLiveData<>(0);

    private final BookmarkStore store = AppServices.bookmarks();
    private final SharedPreferences preferences = AppServices.preferences();
    private final MutableLiveData<List<ListRow>> items = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    private final MutableLiveData<FolderEntry> currentFolder = new MutableLiveData<>();
    private final Event<Integer> importCount = new Event<>();
    private final Event<String> exportResult = new Event<>();
    /**
     * Read from the store when the view model is built; getFolder needs no row for ROOT.
     */
    private FolderEntry folder = store.getFolder(FolderEntry.ROOT);
    /**
     * Empty means the folder is browsed; any other text makes load search instead.
     */
    private String query = "";
    private int folderCount;
    /**
     * Skips the reload until a first load has filled items. The 0 that observeForever delivers
     * right away therefore does nothing.
     */
    private final Observer<Integer> reloader = count -> {
        if (items.getValue() != null) {
            load();
        }
    };

    public BookmarkListViewModel() {
        // observeForever is not tied to any lifecycle, so onCleared must remove this observer.
        addedElsewhere.observeForever(reloader);
    }

    public static void notifyAdded() {
        // LiveData.setValue must run on the main thread, so notifyAdded must be called there. The
        // count goes up on every call so that each call is a change.
        addedElsewhere.setValue(addedElsewhere.getValue() + 1);
    }

    @Override
    protected void onCleared() {
        addedElsewhere.removeObserver(reloader);
    }

    public LiveData<List<ListRow>> getItems() {
        return items;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public LiveData<FolderEntry> getCurrentFolder() {
        return currentFolder;
    }

    /** The number of bookmarks an HTML import added. */
    public LiveData<Integer> getImportCount() {
        return importCount;
    }

    /** The result of an HTML export: null when nothing was written, "" without a name, else the name. */
    public LiveData<String> getExportResult() {
        return exportResult;
    }

    public String getCurrentFolderId() {
        return folder.getId();
    }

    public FolderEntry getFolder() {
        return folder;
    }

    public void openFolder(FolderEntry folder) {
        // A null folder means the root.
        navigateTo(folder == null ? FolderEntry.ROOT : folder.getId());
    }

    public void navigateTo(String folderId) {
        search("", folderId);
    }

    public void search(String query, String folderId) {
        FolderEntry entry = store.getFolder(folderId);
        // An id with no folder row, such as a deleted folder, falls back to the root.
        folder = entry != null ? entry : store.getFolder(FolderEntry.ROOT);
        this.query = query;
        currentFolder.setValue(folder);
        load();
    }

    public void setSearchQuery(String query) {
        this.query = query;
        load();
    }

    public void reloadBookmarks() {
        load();
    }

    public int getSortMode() {
        return preferences.getInt("bookmark_sort", 0);
    }

    public void setSortMode(int sortMode) {
        preferences.edit().putInt("bookmark_sort", sortMode).apply();
        load();
    }

    public int getLayoutMode() {
        return preferences.getInt("bookmark_layout", 0);
    }

    public void saveLayoutMode(int layoutMode) {
        preferences.edit().putInt("bookmark_layout", layoutMode).apply();
    }

    public int getFolderCount() {
        return folderCount;
    }

    public boolean isParentRow(int position) {
        // Positions refer to the list that the last load produced; before any load, rows() is
        // null.
        return rows().get(position).isParentRow();
    }

    public Single<List<BookmarkEntry>> getSelectedItems(int[] positions) {
        List<BookmarkEntry> list = new ArrayList<>();
        for (int position : positions) {
            // Parent and folder rows are skipped; only bookmark rows are collected.
            if (rows().get(position).getBookmark() != null) {
                list.add(rows().get(position).getBookmark());
            }
        }
        return Single.just(list);
    }

    public Single<List<BookmarkEntry>> getFolderBookmarks(String folderId) {
        return Single.fromCallable(() -> store.getBookmarks(folderId, getSortMode()));
    }

    /** Moves the rows to another folder; a folder is never moved into itself or below itself. */
    public void moveBookmarks(int[] positions, String targetFolderId) {
        Set<String> below = new HashSet<>();
        // Collects the target and every ancestor below the root. A selected folder in that chain
        // would end up inside itself, so it is skipped. For example, moving folder A into A/B
        // gives the chain B, A, so A stays where it is.
        for (FolderEntry f = store.getFolder(targetFolderId); f != null && !FolderEntry.isRoot(f.getId());
             f = store.getFolder(f.getParentId())) {
            below.add(f.getId());
        }
        for (int position : positions) {
            ListRow row = rows().get(position);
            // The parent row is never moved.
            if (!row.isParentRow() && !below.contains(row.getId())) {
                store.move(row.getId(), targetFolderId);
            }
        }
        load();
    }

    public void deleteFolder(String id) {
        store.delete(id);
        load();
    }

    public void deleteBookmark(String id) {
        store.delete(id);
        load();
    }

    public void deleteBookmarks(int[] positions) {
        for (int position : positions) {
            if (!rows().get(position).isParentRow()) {
                store.delete(rows().get(position).getId());
            }
        }
        load();
    }

    /** One drag step: the row list that the adapter shows follows it. */
    public void moveRow(int from, int to) {
        // Changes the same list object that items holds, without setValue, so no observer hears
        // about the step.
        rows().add(to, rows().remove(from));
    }

    /** The drop: stores the order of the folders or of the bookmarks as they are shown. */
    public void saveOrder(int from, int to) {
        // The dragged row's place decides which kind is saved. With a parent row and 2 folders,
        // folderCount is 3, so a drag that starts at 1 or 2 saves the folder order.
        boolean folders = from < folderCount;
        List<String> ids = new ArrayList<>();
        for (ListRow row : rows()) {
            if (!row.isParentRow() && (row.getFolder() != null) == folders) {
                ids.add(row.getId());
            }
        }
        // Mode 1 shows positions in descending order, so the shown order is reversed before
        // storing. Shown [c, b, a] stores a 0, b 1, c 2, which mode 1 shows again as c, b, a.
        if (getSortMode() == 1) {
            Collections.reverse(ids);
        }
        store.setOrder(ids);
    }

    public void importHtml(String html) {
        int count = 0;
        try {
            // Any parse or insert failure is logged and reported as 0 added.
            count = store.importBookmarks(ZipCryptoUtils.readBookmarksHtml(
                    new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            Timber.e(e);
        }
        load();
        // Set after load, so the rows already include the import when the count arrives.
        importCount.setValue(count);
    }

    public void writeHtml(OutputStream stream, String name) {
        String result = null;
        // try-with-resources closes the stream passed in, whether or not writing succeeded.
        try (OutputStream out = stream) {
            // Only a positive return value counts as something written; otherwise, or on an
            // exception, the result stays null.
            if (ZipCryptoUtils.writeBookmarksHtml(out, Pair.create(store.getFolders(), store.getBookmarks())) > 0) {
                result = name == null ? "" : name;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        exportResult.setValue(result);
    }

    private List<ListRow> rows() {
        return items.getValue();
    }

    private void load() {
        int sortMode = getSortMode();
        List<ListRow> rows = new ArrayList<>();
        List<BookmarkEntry> bookmarks = new ArrayList<>();
        if (query.isEmpty()) {
            if (!FolderEntry.isRoot(folder.getId())) {
                // The parent row comes first and wraps the parent folder; for a top-level folder
                // that is the root built by getFolder.
                rows.add(ListRow.parentOf(store.getFolder(folder.getParentId())));
            }
            for (FolderEntry child : store.getFolders(folder.getId(), sortMode)) {
                rows.add(ListRow.of(child));
            }
            bookmarks.addAll(store.getBookmarks(folder.getId(), sortMode));
        } else {
            // The search covers the open folder and every folder below it.
            String text = query.toLowerCase(Locale.ROOT);
            // A breadth-first walk: ids grows while it is being read, so each subfolder found is
            // searched after those already queued.
            List<String> ids = new ArrayList<>(Collections.singletonList(folder.getId()));
            for (int i = 0; i < ids.size(); i++) {
                for (FolderEntry child : store.getFolders(ids.get(i), sortMode)) {
                    ids.add(child.getId());
                    // Only folders whose name matches are listed, but every folder is still
                    // searched.
                    if (child.getName() != null && child.getName().toLowerCase(Locale.ROOT).contains(text)) {
                        rows.add(ListRow.of(child));
                    }
                }
                for (BookmarkEntry bookmark : store.getBookmarks(ids.get(i), sortMode)) {
                    if (contains(bookmark.getTitle(), text) || contains(bookmark.getUrl(), text)) {
                        bookmarks.add(bookmark);
                    }
                }
            }
        }
        // Counted before the bookmarks are added, so it includes the parent row when there is one.
        folderCount = rows.size();
        for (BookmarkEntry bookmark : bookmarks) {
            rows.add(ListRow.of(bookmark));
        }
        items.setValue(rows);
        // While a subfolder is browsed without a search, its parent row keeps this false.
        emptyState.setValue(rows.isEmpty());
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    /** A value for the observers present when it is set, not again for later ones. */
    public static final class Event<T> extends MutableLiveData<T> {
        private int version;

        @Override
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            // Each observer remembers the version current when it subscribed, so an earlier value
            // is not replayed to it. The one-element array lets the lambda update that number.
            int[] seen = {version};
            super.observe(owner, value -> {
                // Only a setValue made after this observer subscribed passes; the value then
                // counts as seen.
                if (version > seen[0]) {
                    seen[0] = version;
                    observer.onChanged(value);
                }
            });
        }

        @Override
        public void setValue(T value) {
            // The version rises before dispatch, so the wrapped observers' check passes during
            // this same setValue.
            version++;
            super.setValue(value);
        }
    }
}
