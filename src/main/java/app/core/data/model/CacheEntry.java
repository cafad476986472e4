package app.core.data.model;

import android.net.Uri;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import kit.droid.ui.adapter.StoreItem;

/**
 * A page saved for offline reading: a web archive (.mht) or a PDF in the offline folder.
 */
public class CacheEntry {

    private final File file;

    public CacheEntry(File file) {
        this.file = file;
    }

    /** The file name without its extension. */
    public String getTitle() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public long getSize() {
        return file.length();
    }

    public boolean isPdf() {
        return file.getName().toLowerCase().endsWith(".pdf");
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public Uri getUri() {
        return Uri.fromFile(file);
    }

    public String getMimeType() {
        return isPdf() ? "application/pdf" : "multipart/related";
    }

    public long getModified() {
        return file.lastModified();
    }

    /** Entries are grouped by the day they were saved. */
    public StoreItem toStoreItem() {
        return new StoreItem(false, DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(getModified())));
    }
}
