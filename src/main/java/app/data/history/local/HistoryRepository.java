package app.data.history.local;

/**
 * A BrowserPresenter dependency; nothing calls a member of it yet.
 */
public class HistoryRepository {
}
