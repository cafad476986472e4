package android.HAMAS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Shows a dialog at 80% of the screen width on its own background; Back does not close it.
 */
public class Zia extends PlayerScreen {
    private final Context context;
    private final Drawable background;

    public Zia(Context context, Drawable background) {
        this.context = context;
        this.background = background;
    }

    public Resources getResources() {
        return context.getResources();
    }

    static Drawable backgroundOf(Zia zia) {
        return zia.background;
    }

    public void show(AlertDialog dialog) {
        keepOnBack(dialog);
        dialog.setOnShowListener(new DialogShowListener(this, dialog));
        dialog.show();
    }
}
