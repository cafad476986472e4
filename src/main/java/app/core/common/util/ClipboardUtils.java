package app.core.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Hands text and files to other apps.
 */
public class ClipboardUtils {

    /** Copies the text to the clipboard, without a message. */
    public static void copy(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, text));
    }

    /** An intent that sends the file to another app. */
    public static Intent shareFile(Context context, android.net.Uri uri, String mime) {
        return new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Opens the file in another app. */
    public static void openFile(Context context, android.net.Uri uri, String mime) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (android.content.ActivityNotFoundException e) {
            timber.log.Timber.e(e);
        }
    }

    /** Opens the share chooser for the text. */
    /** A view intent for the address, with the MIME type when one is given. */
    public static android.content.Intent createViewIntent(String url, String mime) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        android.net.Uri uri = android.net.Uri.parse(url);
        if (mime == null) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, mime);
        }
        return intent;
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
