package app.common.util;

import static org.junit.Assert.assertEquals;

import androidx.core.util.Pair;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;

public class ZipCryptoUtilsTest {

    @Test
    public void bookmarkFileRoundTripKeepsFoldersTitlesAndAddresses() throws Exception {
        List<FolderEntry> folders = Arrays.asList(new FolderEntry("f1", "", "News & <Views>"),
                new FolderEntry("f2", "f1", "Inner"));
        List<BookmarkEntry> bookmarks = Arrays.asList(new BookmarkEntry("b1", "", "Top \"quoted\"", "https://a.example/?x=1&y=2"),
                new BookmarkEntry("b2", "f2", "Deep", "https://b.example/"),
                new BookmarkEntry("b3", "f1", "Middle", "https://c.example/"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(3, ZipCryptoUtils.writeBookmarksHtml(out, Pair.create(folders, bookmarks)));

        Pair<List<FolderEntry>, List<BookmarkEntry>> read = ZipCryptoUtils.readBookmarksHtml(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, read.first.size());
        FolderEntry outer = read.first.get(0);
        FolderEntry inner = read.first.get(1);
        assertEquals("News & <Views>", outer.getName());
        assertEquals(FolderEntry.ROOT, outer.getParentId());
        assertEquals(outer.getId(), inner.getParentId());
        assertEquals(3, read.second.size());
        BookmarkEntry deep = read.second.stream().filter(b -> b.getTitle().equals("Deep")).findFirst().get();
        BookmarkEntry middle = read.second.stream().filter(b -> b.getTitle().equals("Middle")).findFirst().get();
        BookmarkEntry top = read.second.stream().filter(b -> b.getUrl().equals("https://a.example/?x=1&y=2")).findFirst().get();
        assertEquals(inner.getId(), deep.getFolderId());
        assertEquals(outer.getId(), middle.getFolderId());
        assertEquals("Top \"quoted\"", top.getTitle());
        assertEquals(FolderEntry.ROOT, top.getFolderId());
    }
}
