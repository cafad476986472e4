package app.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * The saved site icons: one PNG per host under the app's files, "favicons/host.png".
 */
public class Favicons {

    /** The icon saved for the URL's host, or null when there is none. */
    public static Uri findIconUri(Context context, String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return null;
        }
        File file = file(context, host);
        return file.isFile() ? Uri.fromFile(file) : null;
    }

    /** Keeps the page's icon for its host; a failed write only loses the icon. */
    public static void save(Context context, String url, Bitmap icon) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || icon == null) {
            return;
        }
        File file = file(context, host);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Timber.w(e);
        }
    }

    private static File file(Context context, String host) {
        return new File(new File(context.getFilesDir(), "favicons"), host + ".png");
    }
}
