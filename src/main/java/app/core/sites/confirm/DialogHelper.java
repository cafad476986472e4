package app.core.sites.confirm;

/**
 * Asks before a saved password is shown or used.
 */
public interface DialogHelper {

    void confirm(String text1, String text2, ConfirmAction action);
}
