package lib.text;

/**
 * The short form of a URL shown under a title.
 */
public class UrlFormatter {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        /** The URL without its "http://" or "https://" scheme and without a single trailing "/". */
        public String forDisplay(String url) {
            if (url == null) {
                return "";
            }
            String display = url;
            if (display.startsWith("https://")) {
                display = display.substring(8);
            } else if (display.startsWith("http://")) {
                display = display.substring(7);
            }
            return display.endsWith("/") ? display.substring(0, display.length() - 1) : display;
        }
    }
}
