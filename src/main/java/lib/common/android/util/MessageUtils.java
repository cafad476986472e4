package lib.common.android.util;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Toast;

import lib.core.ui.dialog.DialogBuilder;

/**
 * Short messages to the user.
 */
public class MessageUtils {

    public static void toast(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }

    /** A message with a button that does the action. */
    public static void showWithAction(Context context, String message, String actionLabel, View.OnClickListener action) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(actionLabel, (d, which) -> action.onClick(null))
                .show();
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A message with an OK button. */
    public static void showAlert(Context context, int titleRes, String message) {
        showAlert(context, context.getString(titleRes), message);
    }

    public static void showAlert(Context context, String title, String message) {
        DialogBuilder.with(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Copies the text to the clipboard, then shows the message. */
    public static void copyText(Context context, String text, int toastRes) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        toast(context, toastRes);
    }

    /**
     * Copies a secret to the clipboard, marked sensitive when asked (the system then hides its
     * preview), then shows the message.
     */
    public static void copySecret(Context context, String secret, boolean sensitive, String message) {
        ClipData clip = ClipData.newPlainText(null, secret);
        if (sensitive) {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean("android.content.extra.IS_SENSITIVE", true);
            clip.getDescription().setExtras(extras);
        }
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A yes/no question; onOk runs when the user agrees. */
    public static void confirm(Context context, int titleRes, int msgRes, DialogBuilder.PositiveListener onOk) {
        DialogBuilder.with(context)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
