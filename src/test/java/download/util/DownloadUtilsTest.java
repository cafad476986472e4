/*
 * Pins down how DownloadUtils guesses a file name from a URL, a Content-Disposition header and a
 * MIME type, and how it reads a length from Content-Range.
 */
package download.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Test
    public void contentDispositionNameWinsOverTheUrl() {
        // A filename parameter wins over the URL's last segment; the filename* form with a charset
        // prefix is percent-decoded.
        assertEquals("report.txt", DownloadUtils.guessFileName("http://h/a/file.bin", "attachment; filename=\"report.txt\"; size=3", null));
        assertEquals("a b.txt", DownloadUtils.guessFileName("http://h/x", "attachment; filename*=UTF-8''a%20b.txt", null));
    }

    @Test
    public void urlNameIsDecodedAndLosesItsQuery() {
        assertEquals("my file.pdf", DownloadUtils.guessFileName("http://h/d/my%20file.pdf?x=1", null, "application/pdf"));
        // An extension the MIME type does not match is replaced with one for the type, while
        // application/octet-stream keeps the URL's own extension.
        assertEquals("page.html", DownloadUtils.guessFileName("http://h/page.zzq", null, "text/html"));
        assertEquals("notes.txt", DownloadUtils.guessFileName("http://h/notes.txt", null, "application/octet-stream"));
    }

    @Test
    public void missingNameOrExtensionFallsBack() {
        // With no name in the URL the base becomes downloadfile; with no extension the MIME type
        // supplies one, .png even for an unknown image subtype, or .bin when there is no type.
        assertEquals("downloadfile.txt", DownloadUtils.guessFileName("http://h/dir/", null, "text/plain"));
        assertEquals("downloadfile.bin", DownloadUtils.guessFileName("nourl", null, null));
        assertEquals("photo.png", DownloadUtils.guessFileName("http://h/photo", null, "image/x-unknown"));
        assertEquals("data.bin", DownloadUtils.guessFileName("http://h/data", null, null));
    }

    @Test
    public void contentDispositionWithoutNameGivesNull() {
        assertNull(DownloadUtils.parseContentDispositionFilename("attachment"));
        // An empty quoted name counts as no name.
        assertNull(DownloadUtils.parseContentDispositionFilename("attachment; filename=\"\""));
        assertNull(DownloadUtils.parseContentDispositionFilename(null));
    }

    @Test
    public void contentRangeGivesTheLength() {
        // The total after the slash is the length; when it is * the span gives it as end minus
        // start plus one, so 0-99 is 100. A reversed span, a non-numeric total or null gives -1.
        assertEquals(1000, DownloadUtils.parseContentRangeLength("bytes 0-99/1000"));
        assertEquals(100, DownloadUtils.parseContentRangeLength("bytes 0-99/*"));
        assertEquals(-1, DownloadUtils.parseContentRangeLength("bytes 99-0/*"));
        assertEquals(-1, DownloadUtils.parseContentRangeLength("bytes 0-99/x"));
        assertEquals(-1, DownloadUtils.parseContentRangeLength(null));
    }
}
