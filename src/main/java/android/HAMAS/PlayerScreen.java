package android.HAMAS;

import android.app.AlertDialog;

/**
 * The owner of a dialog that Back does not close.
 */
public class PlayerScreen {

    /** Back no longer closes the dialog. */
    public void keepOnBack(AlertDialog dialog) {
        dialog.setOnKeyListener(new DialogKeyListener(this));
    }
}
