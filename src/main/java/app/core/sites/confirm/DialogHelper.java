package app.core.sites.confirm;

/**
 * Asks before a saved password is shown or used.
 */
public interface DialogHelper {

    void confirm(String message, String confirmText, ConfirmAction action);
}
