package app.browser.main;

public class SharedBookmarkViewModel {
}
