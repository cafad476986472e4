package web.intercept;

/**
 * A BrowserPresenter dependency (also kept by the settings backup); nothing calls a member of it yet.
 */
public class Checker {
}
