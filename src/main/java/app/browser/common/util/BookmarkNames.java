package app.browser.common.util;

import android.net.Uri;

/**
 * Addresses that stand for bookmark folders.
 */
public final class BookmarkNames {

    public static final String FOLDER_SCHEME = "folder";

    private BookmarkNames() {
    }

    /** The address of a folder, e.g. folder://1f2e?name=News. */
    public static String forFolder(String folderId, String name) {
        return new Uri.Builder().scheme(FOLDER_SCHEME).authority(folderId)
                .appendQueryParameter("name", name).build().toString();
    }
}
