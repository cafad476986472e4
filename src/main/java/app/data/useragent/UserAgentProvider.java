package app.data.useragent;

/**
 * A BrowserPresenter dependency; nothing calls a member of it.
 */
public class UserAgentProvider {
}
