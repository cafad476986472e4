package app.core.sites.confirm;

import android.content.Context;

/**
 * What runs once the user confirmed.
 */
public abstract class ConfirmAction {

    public final Context context;

    public ConfirmAction(Context context) {
        this.context = context;
    }

    public abstract void onConfirmed();
}
