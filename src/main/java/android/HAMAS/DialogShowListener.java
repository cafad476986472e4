/*
 * Resizes and restyles an AlertDialog's window each time the dialog is shown, using the display
 * metrics and background drawable of the Zia it was created with. The constructor captures that
 * Zia and the dialog. The static accessors are chained wrappers that end at three sources: the
 * owner field, the dialog field, and Zia.backgroundOf. onShow reaches its data only through the
 * resolve entry points of those chains.
 */
package android.HAMAS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;

class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Supplies the display metrics and background drawable that onShow reads on every show.
     */
    private final Zia owner;
    private final AlertDialog dialog;

    DialogShowListener(Zia owner, AlertDialog dialog) {
        this.dialog = dialog;
        this.owner = owner;
    }

    /**
     * Package-private entry to the owner chain, which ends at readOwner.
     */
    static Zia getOwner(DialogShowListener instance) {
        return resolveOwner(instance);
    }

    /**
     * Each dialog accessor casts its argument to DialogShowListener somewhere along the chain, so
     * any other type fails with ClassCastException.
     */
    public static AlertDialog fetchDialog(Object instance) {
        return loadDialog(instance);
    }

    public static Drawable readBackground(Object owner) {
        return Zia.backgroundOf((Zia) owner);
    }

    public static Zia obtainOwner(Object instance) {
        return findOwner(instance);
    }

    public static Drawable obtainBackground(Object owner) {
        return findBackground(owner);
    }

    public static Zia loadOwner(Object instance) {
        return obtainOwner((DialogShowListener) instance);
    }

    public static Drawable resolveBackground(Object owner) {
        return lookupBackground(owner);
    }

    public static AlertDialog findDialog(Object instance) {
        return readDialog((DialogShowListener) instance);
    }

    public static Drawable loadBackground(Object owner) {
        return readBackground((Zia) owner);
    }

    public static Drawable fetchBackground(Object owner) {
        return loadBackground(owner);
    }

    /**
     * Final link of the owner chain: resolveOwner, lookupOwner, fetchOwner, loadOwner,
     * obtainOwner, findOwner, then this field read.
     */
    public static Zia readOwner(Object instance) {
        return ((DialogShowListener) instance).owner;
    }

    public static Zia lookupOwner(Object instance) {
        return fetchOwner(instance);
    }

    public static Zia resolveOwner(Object instance) {
        return lookupOwner(instance);
    }

    public static AlertDialog loadDialog(Object instance) {
        return obtainDialog((DialogShowListener) instance);
    }

    public static Zia fetchOwner(Object instance) {
        return loadOwner(instance);
    }

    public static AlertDialog lookupDialog(Object instance) {
        return fetchDialog(instance);
    }

    public static Drawable findBackground(Object owner) {
        return fetchBackground((Zia) owner);
    }

    public static AlertDialog resolveDialog(Object instance) {
        return lookupDialog(instance);
    }

    public static AlertDialog obtainDialog(Object instance) {
        return findDialog(instance);
    }

    public static AlertDialog readDialog(Object instance) {
        // Final link of the dialog chain that starts at resolveDialog.
        return ((DialogShowListener) instance).dialog;
    }

    public static Zia findOwner(Object instance) {
        return readOwner((DialogShowListener) instance);
    }

    /**
     * Casts the argument to Zia further down the chain before calling backgroundOf.
     */
    public static Drawable lookupBackground(Object owner) {
        return obtainBackground(owner);
    }

    @Override
    public void onShow(DialogInterface di) {
        // getWindow can return null, and then neither the width nor the background is changed.
        Window window = resolveDialog(this).getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Starting from the window's current attributes keeps every other attribute and
            // changes only the width.
            params.copyFrom(window.getAttributes());
            // dialog takes 80% of the screen width
            params.width = (int) (resolveOwner(this).getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(params);
            // The background is set again on every show, from the drawable Zia returns through
            // backgroundOf.
            window.setBackgroundDrawable(resolveBackground(resolveOwner(this)));
        }
    }
}
