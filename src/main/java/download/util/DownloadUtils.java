/*
 * Helpers for HTTP downloads. guessFileName builds a name from Content-Disposition, then from the
 * URL path, then from a fixed default, and picks the extension with MimeTypeMap. It uses
 * parseContentDispositionFilename and urlDecode to do this. Other helpers parse the total length
 * from a Content-Range header and install the TlsSupport socket factory on HTTPS connections.
 */
package download.util;

import android.util.Log;
import android.webkit.MimeTypeMap;

import core.net.download.ssl.TlsSupport;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

public class DownloadUtils {
    public static final String TAG = "b";

    /**
     * Returns the input unchanged when it is null, empty or fails to decode, because the exception
     * is swallowed.
     */
    public static String urlDecode(String value) {
        if (!(value == null || value.isEmpty())) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    /**
     * For example, the url "a/b/report?x=1" with no disposition and a mime type that MimeTypeMap
     * maps to "pdf" goes as follows. The query is cut, giving "a/b/report", and the name becomes
     * "report". It has no dot, so the extension comes from the mime type and the result is
     * "report.pdf".
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String extension = null;
        Log.d("DownloadUtils", "guess file name: " + url + ", content disposition: " + contentDisposition + ", mime type: " + mimeType);
        String fileName;
        // 1: from Content-Disposition, 2: from the URL, 3: default name
        int source;
        if (contentDisposition != null) {
            fileName = parseContentDispositionFilename(contentDisposition);
            source = 1;
        } else {
            source = 0;
            fileName = null;
        }
        if (fileName == null) {
            source = 2;
            String path = DownloadUtils.urlDecode(url);
            if (path != null) {
                int queryStart = path.indexOf('?');
                // Requiring an index above 0 leaves a '?' at the very start in place.
                if (queryStart > 0) {
                    path = path.substring(0, queryStart);
                }
                if (!path.endsWith("/")) {
                    // A path with no '/' gives nameStart 0, so no name is taken and the default
                    // name is used instead.
                    int nameStart = path.lastIndexOf('/') + 1;
                    if (nameStart > 0) {
                        fileName = path.substring(nameStart);
                    }
                }
            }
        }
        if (fileName == null) {
            source = 3;
            fileName = "downloadfile";
        }
        // The last dot is used, so "a.tar.gz" splits into "a.tar" and ".gz".
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex < 0) {
            if (mimeType != null) {
                String mimeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (mimeExtension != null) {
                    extension = "." + mimeExtension;
                } else if (mimeType.startsWith("image/")) {
                    extension = ".png";
                }
            }
            if (extension == null) {
                extension = ".bin";
            }
        } else {
            extension = fileName.substring(dotIndex);
            fileName = fileName.substring(0, dotIndex);
            // The extension is replaced only for names not taken from Content-Disposition, when
            // MimeTypeMap does not know the extension and a mime type is given. For example,
            // "file.xyz" whose mime type maps to "mp4" becomes "file.mp4", while a mapping to
            // "bin" leaves it unchanged.
            if (!(source == 1 || MimeTypeMap.getSingleton().hasExtension(extension.substring(1)) || mimeType == null)) {
                String mimeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (!(mimeExtension == null || "bin".equalsIgnoreCase(mimeExtension) || mimeExtension.equalsIgnoreCase(extension.substring(1)))) {
                    extension = "." + mimeExtension;
                }
            }
        }
        // Names from the URL and from parseContentDispositionFilename come decoded already, but
        // for a Content-Disposition name that starts with '%'.
        if (source == 1 && fileName.startsWith("%")) {
            fileName = DownloadUtils.urlDecode(fileName);
        }
        // Only File.separatorChar is replaced, so the returned name never contains that separator.
        fileName = fileName.replace(File.separatorChar, '_');
        return fileName + extension;
    }

    /**
     * If building the factory throws, the error is logged and the connection keeps its default
     * factory.
     */
    public static void configureSsl(HttpURLConnection httpURLConnection) {
        if (httpURLConnection instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(TlsSupport.socketFactory());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static boolean isHtml(String mimeType, String extension) {
        // The extension is compared without a leading dot and case-sensitively.
        return "text/html".equals(mimeType) || "html".equals(extension) || "htm".equals(extension);
    }

    /**
     * Looks for "filename*=" first and falls back to the first "filename" anywhere in the header.
     */
    public static String parseContentDispositionFilename(String contentDisposition) {
        if (contentDisposition != null) {
            if (!contentDisposition.isEmpty()) {
                int start = contentDisposition.indexOf("filename*=");
                if (start < 0) {
                    start = contentDisposition.indexOf("filename");
                    if (start < 0) {
                        return null;
                    }
                }
                String fileName = contentDisposition.substring(start);
                int index;
                // Cut off any parameters following the file name
                while (true) {
                    index = fileName.lastIndexOf(';');
                    if (index <= 0) {
                        break;
                    }
                    fileName = fileName.substring(0, index).trim();
                }
                index = fileName.indexOf('=');
                if (index > 0) {
                    fileName = fileName.substring(index + 1).trim();
                    // Skip an encoded value's charset and language prefix
                    index = fileName.indexOf("''");
                    if (index > 0) {
                        fileName = fileName.substring(index + 2).trim();
                    }
                    index = fileName.indexOf("' '");
                    if (index > 0) {
                        fileName = fileName.substring(index + 3).trim();
                    }
                }
                if (fileName.isEmpty()) {
                    return null;
                }
                // One leading quote is dropped but every trailing quote is, so "\"a.txt\"" and
                // "'a.txt''" both give "a.txt".
                if (fileName.charAt(0) == '\"' || fileName.charAt(0) == '\'') {
                    fileName = fileName.substring(1);
                }
                index = fileName.length() - 1;
                while (index >= 0 && (fileName.charAt(index) == '\"' || fileName.charAt(index) == '\'')) {
                    index--;
                }
                fileName = fileName.substring(0, index + 1);
                if (fileName.isEmpty()) {
                    return null;
                }
                // A name that starts with '%' is returned still encoded; guessFileName decodes
                // that case itself.
                if (fileName.indexOf('%') > 0) {
                    return DownloadUtils.urlDecode(fileName);
                }
                return fileName;
            }
        }
        return null;
    }

    public static long parseContentRangeLength(String contentRange) {
        String range = contentRange;
        if (range == null) {
            return -1;
        }
        if (contentRange.isEmpty()) {
            return -1;
        }
        // Skip the "bytes " unit prefix of "bytes start-end/total"
        range = range.substring(6);
        int slashIndex = range.indexOf('/');
        int dashIndex = range.indexOf('-');
        if (slashIndex > 0) {
            String total = range.substring(slashIndex + 1);
            if (!"*".equals(total)) {
                return parseLongOrDefault(total);
            }
        }
        // "*".startsWith(range) is true when the remainder is exactly "*" or empty; neither case
        // leaves a start-end pair to measure.
        if ("*".startsWith(range) || dashIndex <= 0) {
            return -1;
        }
        String start = range.substring(0, dashIndex);
        String end = slashIndex > 0 ? range.substring(dashIndex + 1, slashIndex) : range.substring(dashIndex + 1);
        long startValue = parseLongOrDefault(start);
        // Both ends are inclusive: 0-99 gives 99 - 0 + 1 = 100.
        long length = (parseLongOrDefault(end) - startValue) + 1;
        return length >= 0 ? length : -1;
    }

    /**
     * Text that is not a number gives -1, the same value used elsewhere here for an unknown
     * length.
     */
    public static long parseLongOrDefault(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }
}
