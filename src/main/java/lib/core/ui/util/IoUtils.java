package lib.core.ui.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes it, if not null, and ignores a failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
