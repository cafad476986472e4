package lib.kit.core.web;

import android.webkit.WebView;

/**
 * Runs a script in a page, ignoring its result.
 */
public final class JsRunner {

    private JsRunner() {
    }

    public static void evaluate(WebView webView, String script) {
        if (script != null) {
            webView.evaluateJavascript(script, null);
        }
    }
}
