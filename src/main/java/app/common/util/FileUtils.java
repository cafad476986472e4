/*
 * Handles file and content uris through one set of calls: file: uris go straight to java.io on
 * their path, and every other uri goes through the ContentResolver. Open and lookup failures
 * become null, false, empty text or 0 instead of exceptions, so callers must check return values.
 * copy and readFile are built on openInputStream and openOutputStream, and createFile returns a
 * uri those can write to.
 */
package app.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes documents by uri (content: or file:).
 */
public class FileUtils {

    /** null when the document cannot be opened. */
    public static InputStream openInputStream(Context context, Uri uri) {
        try {
            if ("file".equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            return context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException | SecurityException e) {
            return null;
        }
    }

    /** null when the document cannot be opened; an existing document is overwritten. */
    public static OutputStream openOutputStream(Context context, Uri uri) {
        try {
            if ("file".equals(uri.getScheme())) {
                return new FileOutputStream(uri.getPath());
            }
            // Mode "wt" opens the document for writing and truncates it, so a shorter new content
            // leaves none of the old bytes at the end.
            return context.getContentResolver().openOutputStream(uri, "wt");
        } catch (FileNotFoundException | SecurityException e) {
            return null;
        }
    }

    /**
     * A new file in the public folder dir (e.g. Downloads): through MediaStore on API 29+, else in
     * the folder itself. null when it cannot be made.
     */
    public static Uri createFile(Context context, String dir, String name, String mime) {
        // On API 29 and up the file becomes a MediaStore row with dir as its relative path; a null
        // from insert is returned as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
            try {
                return context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                return null;
            }
        }
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        // mkdirs runs only when the folder is missing, and failing to create it gives null.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        // Only a uri is returned; the file itself appears when it is first opened for output.
        return Uri.fromFile(new File(folder, name));
    }

    public static boolean copy(Context context, Uri from, Uri to) {
        // Both streams are opened before the null check, and try-with-resources skips null
        // resources, so if one is missing the other is still closed and the result is false.
        try (InputStream in = openInputStream(context, from); OutputStream out = openOutputStream(context, to)) {
            if (in == null || out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int count;
            // The loop stops at -1, the end of the stream, and each chunk is written with its real
            // count: a 10000-byte file goes out as 8192 bytes, then 1808.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The document's text (UTF-8); empty when it cannot be read. */
    public static String readFile(Context context, Uri uri) {
        try (InputStream in = openInputStream(context, uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // A null stream skips the loop, so a document that cannot be opened gives the empty
            // string rather than an error.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** True for a uri string with a scheme, such as a picked folder's content: uri. */
    public static boolean isUri(String text) {
        return text != null && Uri.parse(text).getScheme() != null;
    }

    public static String getFileName(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Only the first column of the first row is read, which is the one DISPLAY_NAME column
            // requested; a query with no rows gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The size in bytes, 0 when unknown. */
    public static long getFileSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // File.length returns 0 for a missing file, which matches the unknown case.
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
