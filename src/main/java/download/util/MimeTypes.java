package download.util;

import android.webkit.MimeTypeMap;

/**
 * File extensions of MIME types, without the dot.
 */
public final class MimeTypes {

    private MimeTypes() {
    }

    /** The extension for the MIME type, or null when it has none. */
    public static String extensionFor(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public static boolean isKnownExtension(String extension) {
        return MimeTypeMap.getSingleton().hasExtension(extension);
    }
}
