package app.data.backup;

/**
 * A BrowserPresenter dependency; nothing calls a member of it.
 */
public class BackupData {
}
