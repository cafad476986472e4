package app.data.analytics;

/**
 * A BrowserPresenter dependency; nothing calls a member of it.
 */
public class AnalyticsTracker {
}
