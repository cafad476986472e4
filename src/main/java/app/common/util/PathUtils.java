package app.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {

    /** A path for a new file in the app's cache folder dir (created), or null. */
    public static String tempPath(Context context, String dir, String name) {
        File folder = new File(context.getCacheDir(), dir);
        return folder.isDirectory() || folder.mkdirs() ? new File(folder, name).getAbsolutePath() : null;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** A typed folder as a path relative to external storage: no leading or trailing slash. */
    public static String normalize(String path) {
        String text = path == null ? "" : path.trim().replace('\\', '/');
        while (text.startsWith("/")) {
            text = text.substring(1);
        }
        while (text.endsWith("/")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /** Tells where a relative path goes: under external storage. */
    public static String describe(String path) {
        return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
    }
}
