package app.core.common.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ClearDataUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the field and opens the keyboard. */
    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = editText.getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** When an editor is left: its keyboard is hidden and its focus dropped. */
    public static void clear(EditText editText) {
        hideKeyboard(editText);
        editText.clearFocus();
    }

    /** Restarts the app: its launch activity starts again as a new task. */
    public static void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
