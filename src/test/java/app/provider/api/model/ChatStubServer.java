/*
 * Starts a child JVM that runs stubs/ChatStub.java as a single-file program, passing it a port
 * number and KEY. The port is found by briefly binding port 0. The constructor blocks until the
 * child prints its first line, then exposes baseUrl for tests; close() destroys the process.
 */
package app.provider.api.model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Test helper: runs stubs/ChatStub.java on a free port of 127.0.0.1 with the key "test-key".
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
        // Reading one line waits for the stub's first output, which is taken as its ready signal.
        // Because stderr is merged into stdout, an error line also ends the wait.
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        baseUrl = "http://127.0.0.1:" + port + "/v1";
    }

    @Override
    public void close() {
        process.destroy();
    }
}
