/*
 * Runs whole downloads from Shell against a local HTTP server started on a free port before each
 * test. The server sends 404 for /missing and otherwise a zero-filled body of 100000 bytes for
 * /files/big.bin or 1000 bytes for any other path, with a Content-Disposition naming report.txt.
 * Each test starts a download through the WebView's download listener or through the page bridge;
 * answer then checks the name offered in the prompt, submits a name and returns the toast Shell
 * shows. The saved file's length confirms that the full body was written.
 */
package download.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.waitUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.BrowserTab;
import mark.via.Shell;

/** Downloads from a server on 127.0.0.1, as a page's link and as a served file ask for them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/missing")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // A new byte array is all zeros, so only its length matters to the checks.
                byte[] body = new byte[path.equals("/files/big.bin") ? 100000 : 1000];
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing the exchange also ends the 404 reply, which was sent with length -1 and so
            // has no body.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /** OK on the name prompt, then waits for Shell's message. */
    private static String answer(String expectedName, String name) throws Exception {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(expectedName, input.getText().toString());
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast record is reset after the click, so the wait sees only the message from this
        // download and not an earlier one.
        ShadowToast.reset();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static File saved(String name) {
        // Where a finished download is expected: the downloads directory under external storage.
        return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void servedFileIsSavedUnderTheNameGiven() throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        String url = base + "/files/big.bin";
        shadowOf(shell.tab.webView).getDownloadListener()
                .onDownloadStart(url, "", "attachment; filename=\"report.txt\"", "text/plain", 100000);
        assertEquals("Downloaded mine.txt", answer("report.txt", "mine.txt"));
        assertEquals(100000, saved("mine.txt").length());
    }

    @Test
    public void pageLinkAsksForItsNameThroughTheBridge() throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        BrowserTab.Bridge bridge = (BrowserTab.Bridge) shadowOf(shell.tab.webView).getJavascriptInterface("via");
        // The message carries the tab's secret and a JSON body with an action, the URL and a name;
        // the prompt then offers that name.
        bridge.postMessage(shell.tab.secret, "{\"action\":104,\"url\":\"" + base + "/files/a.bin\",\"name\":\"a.bin\"}");
        assertEquals("Downloaded a.bin", answer("a.bin", "a.bin"));
        assertEquals(1000, saved("a.bin").length());
    }

    @Test
    public void blankNameSavesUnderTheOfferedName() throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        shadowOf(shell.tab.webView).getDownloadListener().onDownloadStart(base + "/files/b.bin", "", null, null, 1000);
        // A name of only a space counts as blank, so the file is saved as the offered b.bin, which
        // comes from the URL because no header was passed.
        assertEquals("Downloaded b.bin", answer("b.bin", " "));
        assertEquals(1000, saved("b.bin").length());
    }

    @Test
    public void missingFileFails() throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        // The offered name missing.bin comes from the URL with .bin added; the 404 reply makes
        // Shell report a failure under that name.
        shadowOf(shell.tab.webView).getDownloadListener().onDownloadStart(base + "/missing", "", null, null, 0);
        assertEquals("Download failed: missing.bin", answer("missing.bin", "missing.bin"));
    }
}
