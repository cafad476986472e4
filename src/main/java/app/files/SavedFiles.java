package app.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the system that a file was saved, so galleries and file lists show it.
 */
public final class SavedFiles {

    private SavedFiles() {
    }

    public static void notifySaved(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
