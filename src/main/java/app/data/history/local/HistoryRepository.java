package app.data.history.local;

/**
 * A BrowserPresenter dependency; nothing calls a member of it.
 */
public class HistoryRepository {
}
