package app.browser.data.bookmark;

public class BookmarkEntry {
}
