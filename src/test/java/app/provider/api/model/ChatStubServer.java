package app.provider.api.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs stubs/ChatStub.java on a free port of 127.0.0.1 with the key "test-key", and
 * waits for the app's background work.
 */
public final class ChatStubServer implements AutoCloseable {

    public static final String KEY = "test-key";

    private final Process process;
    public final String baseUrl;

    public ChatStubServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ChatStub.java", String.valueOf(port), KEY).redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        baseUrl = "http://127.0.0.1:" + port + "/v1";
    }

    @Override
    public void close() {
        process.destroy();
    }

    /** Runs the main looper (and its clock) until done, for at most 20 seconds. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The first view under root that shows the text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
