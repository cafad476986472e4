package app.browser.main;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.bookmarks.store.BookmarkStore;
import app.bookmarks.ui.BookmarkListViewModel;
import app.browser.common.entry.ListEntry;
import app.browser.data.bookmark.FolderEntry;
import app.browser.data.model.NewBookmark;
import app.core.AppServices;

/**
 * Shared by the bookmarks panel and its pages: which page is shown, whether the pages may be
 * swiped, and the addresses the pages open, which the panel hands on to the browser.
 */
public class SharedBookmarkViewModel extends ViewModel {

    /** The page shown: {@link BookmarksPanel#PAGE_BOOKMARKS} or {@link BookmarksPanel#PAGE_OFFLINE}. */
    public final MutableLiveData<Integer> currentPage = new MutableLiveData<>();
    final MutableLiveData<Boolean> pagingEnabled = new MutableLiveData<>(true);
    /** Addresses to open: "urls" with their open modes "modes". */
    final BookmarkListViewModel.Event<Bundle> openRequests = new BookmarkListViewModel.Event<>();
    private final BookmarkStore store = AppServices.bookmarks();

    /** Opens an address: 0 in the current tab, 2 in a new tab, 1 and 3 in a background tab. */
    public void openUrl(String url, int mode) {
        Bundle request = new Bundle();
        request.putStringArray("urls", new String[]{url});
        request.putIntArray("modes", new int[]{mode});
        openRequests.setValue(request);
    }

    public void publish(List<ListEntry> entries) {
        String[] urls = new String[entries.size()];
        int[] modes = new int[entries.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = entries.get(i).bookmark.getUrl();
            modes[i] = entries.get(i).openMode;
        }
        Bundle request = new Bundle();
        request.putStringArray("urls", urls);
        request.putIntArray("modes", modes);
        openRequests.setValue(request);
    }

    /**
     * Adds a bookmark at the top level, named by its address when it has no title; false when one
     * with that address is there already.
     */
    public boolean addBookmark(NewBookmark bookmark) {
        if (bookmark.url == null || store.contains(FolderEntry.ROOT, bookmark.url)) {
            return false;
        }
        String title = bookmark.title == null || bookmark.title.isEmpty() ? bookmark.url : bookmark.title;
        store.addBookmark(FolderEntry.ROOT, title, bookmark.url);
        BookmarkListViewModel.notifyAdded();
        return true;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled.setValue(enabled);
    }
}
