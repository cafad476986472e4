/*
 * Converts between a Netscape bookmark HTML file and lists of FolderEntry and BookmarkEntry.
 * readBookmarksHtml scans the DL, H3 and A tags in file order and keeps a stack of enclosing
 * folder ids, so each entry gets the id of the folder it sits in. writeBookmarksHtml starts at
 * FolderEntry.ROOT and recurses through each folder's children by parent id, while escape and
 * unescape carry names, titles and URLs across the two.
 */
package app.common.util;

import androidx.core.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;

/**
 * Bookmarks in the Netscape bookmark file format (the HTML file browsers import and export):
 * folders are H3 headings followed by a DL list, bookmarks are A links.
 */
public final class ZipCryptoUtils {

    /**
     * Group 1 is the slash of a closing tag, group 2 the tag name and group 3 the attributes.
     * Group 4 is the text of an H3 or A with its closing tag, and it stays null when that text
     * holds a '<' or no closing tag follows.
     */
    private static final Pattern TAG = Pattern.compile(
            "<(/?)(DL|H3|A)\\b([^>]*)>(?:([^<]*)</(?:H3|A)>)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern HREF = Pattern.compile("HREF\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private ZipCryptoUtils() {
    }

    /**
     * Reads a bookmark file. Folders come before their contents, each with a new id; the file's
     * top level is the root folder.
     */
    public static Pair<List<FolderEntry>, List<BookmarkEntry>> readBookmarksHtml(InputStream stream) throws IOException {
        // The whole file is buffered and then decoded as UTF-8 at once, so a multi-byte character
        // split across two reads stays whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        List<FolderEntry> folders = new ArrayList<>();
        List<BookmarkEntry> bookmarks = new ArrayList<>();
        Deque<String> parents = new ArrayDeque<>();
        String current = FolderEntry.ROOT;
        String pending = null;
        boolean started = false;
        Matcher m = TAG.matcher(bytes.toString("UTF-8"));
        while (m.find()) {
            String tag = m.group(2).toUpperCase();
            if (tag.equals("DL")) {
                if (m.group(1).isEmpty()) {
                    // The first list is the file's top level, a later one opens the pending folder.
                    if (started) {
                        // Example: <DL><H3>Work</H3><DL><A>…</A></DL></DL> records Work under
                        // ROOT, pushes ROOT, makes Work current for the link, and then pops back
                        // to ROOT at the first </DL>. A DL with no H3 before it stays in the
                        // current folder.
                        parents.push(current);
                        current = pending != null ? pending : current;
                    }
                    started = true;
                    pending = null;
                } else if (!parents.isEmpty()) {
                    current = parents.pop();
                }
            } else if (tag.equals("H3")) {
                // The id waits as pending so that the list which follows becomes this folder's
                // contents.
                pending = UUID.randomUUID().toString();
                folders.add(new FolderEntry(pending, current, unescape(m.group(4))));
            } else if (m.group(1).isEmpty()) {
                Matcher href = HREF.matcher(m.group(3));
                if (href.find()) {
                    bookmarks.add(new BookmarkEntry(UUID.randomUUID().toString(), current,
                            unescape(m.group(4)), unescape(href.group(1))));
                }
            }
        }
        return Pair.create(folders, bookmarks);
    }

    /** Writes the folders and bookmarks as a bookmark file; returns the number of bookmarks written. */
    public static int writeBookmarksHtml(OutputStream stream, Pair<List<FolderEntry>, List<BookmarkEntry>> data) throws IOException {
        Writer out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
        out.write("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n"
                + "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
                + "<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n");
        int count = writeFolder(out, FolderEntry.ROOT, data, "");
        // Flushing pushes the writer's buffered text into the stream, which stays open for the
        // caller.
        out.flush();
        return count;
    }

    /**
     * Writes the sub-folders first, each as an H3 followed by its own nested list, then the
     * folder's bookmarks, and returns the number of bookmarks in the whole subtree. Only folders
     * reachable from ROOT through parent ids are written, together with their bookmarks.
     */
    private static int writeFolder(Writer out, String id, Pair<List<FolderEntry>, List<BookmarkEntry>> data,
                                   String indent) throws IOException {
        int count = 0;
        out.write(indent + "<DL><p>\n");
        for (FolderEntry folder : data.first) {
            if (id.equals(folder.getParentId())) {
                out.write(indent + "    <DT><H3>" + escape(folder.getName()) + "</H3>\n");
                count += writeFolder(out, folder.getId(), data, indent + "    ");
            }
        }
        for (BookmarkEntry bookmark : data.second) {
            if (id.equals(bookmark.getFolderId())) {
                out.write(indent + "    <DT><A HREF=\"" + escape(bookmark.getUrl()) + "\">"
                        + escape(bookmark.getTitle()) + "</A>\n");
                count++;
            }
        }
        out.write(indent + "</DL><p>\n");
        return count;
    }

    private static String escape(String text) {
        // & is replaced first, so the & of the entities added after it is not escaped a second
        // time.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String unescape(String text) {
        // &amp; is decoded last, so &amp;lt; becomes the text &lt; and not <.
        return text == null ? "" : text.trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
