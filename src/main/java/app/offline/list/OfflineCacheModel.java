package app.offline.list;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.core.data.model.CacheEntry;

/**
 * The pages saved in the app's offline folder (.mht web archives and .pdf files), newest first,
 * filtered by a query on their titles.
 */
public class OfflineCacheModel {

    private final File folder;
    private final MutableLiveData<List<CacheEntry>> entries = new MutableLiveData<>();
    private final MutableLiveData<Boolean> empty = new MutableLiveData<>();
    private String query = "";

    public OfflineCacheModel(Context context) {
        folder = folder(context);
    }

    /** The offline folder, made when missing. */
    public static File folder(Context context) {
        File folder = new File(context.getFilesDir(), "offline");
        folder.mkdirs();
        return folder;
    }

    /** Saves the page a WebView shows as a web archive named after its title; the callback gets the path or null. */
    public static void savePage(WebView webView, String title, ValueCallback<String> callback) {
        String name = (title == null || title.trim().isEmpty() ? "page" : title.trim()).replaceAll("[\\\\/:*?\"<>|]", "_");
        File file = new File(folder(webView.getContext()), name + ".mht");
        for (int i = 2; file.exists(); i++) {
            file = new File(folder(webView.getContext()), name + " (" + i + ").mht");
        }
        webView.saveWebArchive(file.getAbsolutePath(), false, callback);
    }

    public LiveData<List<CacheEntry>> entries() {
        return entries;
    }

    public LiveData<Boolean> isEmpty() {
        return empty;
    }

    public void setQuery(String query) {
        this.query = query.toLowerCase(Locale.ROOT);
        load();
    }

    public CacheEntry entryAt(int position) {
        List<CacheEntry> list = entries.getValue();
        return list != null && position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /** Deletes the entry's file. Its row went first: the rows hold the very list entries() gave. */
    public boolean delete(CacheEntry entry) {
        boolean deleted = new File(entry.getPath()).delete();
        List<CacheEntry> list = entries.getValue();
        empty.setValue(list == null || list.isEmpty());
        return deleted;
    }

    private void load() {
        List<CacheEntry> list = new ArrayList<>();
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            CacheEntry entry = new CacheEntry(file);
            if ((name.endsWith(".mht") || name.endsWith(".pdf"))
                    && entry.getTitle().toLowerCase(Locale.ROOT).contains(query)) {
                list.add(entry);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getModified(), a.getModified()));
        entries.setValue(list);
        empty.setValue(list.isEmpty());
    }
}
