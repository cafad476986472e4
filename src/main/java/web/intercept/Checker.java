package web.intercept;

/**
 * A BrowserPresenter dependency, also kept by the settings backup; it has no members.
 */
public class Checker {
}
