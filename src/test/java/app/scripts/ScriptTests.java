/*
 * Shared helpers for the script tests: a small HTTP server on the loopback address, plus helpers
 * that tap and read the script pages. The constructor binds the server to a free port and serves
 * web.files by path, and url builds addresses from that port. startShell and close form a pair:
 * the first sends RxJava io work onto the calling thread, builds a Shell and empties the scripts
 * table; the second empties the table again, stops the server and resets RxJava. The view helpers
 * lay out lists, find views by text and press dialog buttons, and idle after any tap that starts
 * work.
 */
package app.scripts;

import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.shown;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import mark.via.R;
import mark.via.Shell;

/** Test helpers: a script server on 127.0.0.1 and the user's taps on the script pages. */
public final class ScriptTests implements AutoCloseable {

    /** Path to body; a path that isn't here answers 404. */
    public final Map<String, String> files = new HashMap<>();
    private final HttpServer server;

    public ScriptTests() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A missing path answers 404 with length -1, which tells HttpServer that no body
            // follows; a body of zero bytes gets the same -1 while keeping status 200.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the browser with no script installed; io work runs in place. */
    public static Shell startShell() {
        // Trampoline runs io work on the calling thread, so downloads and database writes finish
        // before the next assertion; it is set before the activity is built so the Shell's startup
        // work uses it too.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        // Cleared after setup, so each test begins with no scripts whatever an earlier test left.
        clear();
        return shell;
    }

    /** Stops the server and undoes startShell. */
    @Override
    public void close() {
        clear();
        server.stop(0);
        // Puts RxJava's default schedulers back, undoing the handler set in startShell.
        RxJavaPlugins.reset();
    }

    public static String script(String name, String... lines) {
        StringBuilder text = new StringBuilder("// ==UserScript==\n// @name " + name + "\n");
        for (String line : lines) {
            text.append("// ").append(line).append('\n');
        }
        return text.append("// ==/UserScript==\nconsole.log('").append(name).append("');\n").toString();
    }

    /** Uninstalls every script: the app database outlives a test. */
    public static void clear() {
        lib.core.script.store.ScriptManager scripts = app.core.AppServices.scriptManager();
        // A null where clause deletes every row, and reload brings the manager's list in line with
        // the emptied table.
        app.core.AppServices.database(org.robolectric.RuntimeEnvironment.getApplication()).delete("scripts", null, null);
        scripts.reload();
    }

    public static Fragment page(Shell shell) {
        // idle first, so pending fragment transactions are committed before the shown page is
        // read.
        idle();
        return shown(shell);
    }

    /** Opens the script list from Shell's main menu. */
    public static ScriptListFragment openList(Shell shell) {
        tapMenuEntry(shell, shell.getString(R.string.scripts_title));
        return (ScriptListFragment) page(shell);
    }

    /** The list's row at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        // An exact 1000 × 3000 measure and layout make the RecyclerView bind its holders; a
        // position outside that height has no holder, so the lookup below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under the root whose text or description is the text. */
    public static View find(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches on content description as well as text, so icon buttons count too; null when
        // nothing matches.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.isEmpty() ? null : views.get(0);
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void click(AlertDialog dialog, int button) {
        // idle after the click, so work the button starts finishes before the caller checks
        // anything.
        dialog.getButton(button).performClick();
        idle();
    }
}
