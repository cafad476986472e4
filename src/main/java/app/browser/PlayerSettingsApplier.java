/*
 * Configures a native video player controller from values that a page script reports. Chained
 * setters supply the WebView, the controller and two flags. applyPlaybackSettings then runs a
 * script from PlaybackScripts, and applyVideoSettings parses its comma-separated answer into
 * speed, scale and aspect ratio and sets gestures and toolbar per host. JsControllerCallback is
 * installed when a positive speed is reported, and it sends volume and brightness changes back to
 * the page as scripts.
 */
package app.browser;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import lib.kit.core.web.JsRunner;
import lib.kit.net.UrlUtils;
import lib.kit.support.widget.PlayerController;

import app.ui.util.BrowserUtils;

public class PlayerSettingsApplier {
    public WebView webView;
    public PlayerController controller;
    public boolean gestureEnabled;
    public boolean toolbarAllowed;

    public void applyPlaybackSettings() {
        // evaluateJavascript needs API 19 (KitKat); without a controller or a WebView there is
        // nothing to configure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || controller == null || webView == null) {
            return;
        }
        final String script = PlaybackScripts.buildPlaybackValuesScript(webView.getContext());
        if (script == null) {
            return;
        }
        // The host is read before the asynchronous evaluation, so per-host checks use the page
        // that was current when the script was sent.
        final String host = UrlUtils.Companion.getHost(webView.getUrl());
        // The old callback is removed first, so the controller has none until an answer with a
        // positive speed installs a new one.
        controller.setControllerCallback(null);
        webView.evaluateJavascript(script, value -> applyVideoSettings(host, value));
    }

    private void applyVideoSettings(final String host, final String value) {
        timber.log.Timber.d("get value: %s", value);
        final int length = value.length();
        String params = value;
        // evaluateJavascript returns a JSON-encoded result, so a string arrives wrapped in quotes
        // and is unwrapped here: "1.5,1,16,9" becomes 1.5,1,16,9.
        if (length > 1 && value.charAt(0) == value.charAt(length - 1) && value.charAt(0) == '\"') {
            params = value.substring(1, length - 1);
        }
        final String[] fields = params.split(",");
        int ratioWidth = 16;
        int ratioHeight = 9;
        float speed = 0.0f;
        float scale = 1.0f;
        // Fewer than four fields, or a first field of 0, only resets the ratio to 16:9. For
        // 1.5,1,21,9 the speed is 1.5, the scale 1 and the ratio 21:9.
        if (fields.length > 3 && !"0".equals(fields[0])) {
            try {
                // Infinity keeps speed 0 and scale 1, so no callback is installed, but the ratio
                // is still parsed.
                if ("Infinity".equalsIgnoreCase(fields[0])) {
                    speed = 0.0f;
                } else {
                    speed = Float.parseFloat(fields[0]);
                    scale = Float.parseFloat(fields[1]);
                }
                ratioWidth = Integer.parseInt(fields[2]);
                ratioHeight = Integer.parseInt(fields[3]);
            } catch (final Exception e) {
                timber.log.Timber.w(e);
            }
            // The script callback is installed only for a positive speed while the controller is
            // on screen.
            if (speed > 0.0f && controller.isShown()) {
                controller.setSpeedAdjustable(BrowserUtils.isSpeedAdjustable(host));
                controller.setProgressGestureEnabled(gestureEnabled && BrowserUtils.isProgressGestureEnabled(host));
                controller.setControllerCallback(new JsControllerCallback(webView, speed, scale));
            }
            controller.setVolumeGestureEnabled(gestureEnabled && BrowserUtils.isVolumeGestureEnabled(host));
            controller.setBrightnessGestureEnabled(gestureEnabled && BrowserUtils.isVolumeGestureEnabled(host));
            controller.setAspectRatio(ratioWidth, ratioHeight);
            controller.setToolbarEnabled(toolbarAllowed & BrowserUtils.isToolbarEnabled(host));
        } else {
            controller.setAspectRatio(16, 9);
        }
    }

    /**
     * Each setter returns this so that calls can be chained before applyPlaybackSettings.
     */
    public PlayerSettingsApplier setWebView(final WebView webView) {
        this.webView = webView;
        return this;
    }

    public PlayerSettingsApplier setController(final PlayerController controller) {
        this.controller = controller;
        return this;
    }

    public PlayerSettingsApplier setGestureEnabled(final boolean enabled) {
        gestureEnabled = enabled;
        return this;
    }

    public PlayerSettingsApplier setToolbarAllowed(final boolean allowed) {
        toolbarAllowed = allowed;
        return this;
    }

    /**
     * Holds the speed and scale parsed for one page and forwards the controller's volume and
     * brightness actions to the page as scripts.
     */
    public static class JsControllerCallback implements PlayerController.Callback {

        public final WebView webView;
        public final float speed;
        public final float scale;

        public JsControllerCallback(final WebView webView, final float speed, final float scale) {
            this.webView = webView;
            this.speed = speed;
            this.scale = scale;
        }

        /**
         * The callback receives exactly one value on every path: the parsed integer, or 0 below
         * API 19, when no script is available, or when parsing fails.
         */
        @Override
        public void readValue(final ValueCallback<Integer> callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final String script = PlaybackScripts.buildReadVolumeScript(webView.getContext());
                if (script != null) {
                    webView.evaluateJavascript(script, value -> {
                        String params = value;
                        final int length = value.length();
                        // Unwraps quotes the same way as applyVideoSettings: "42" yields 42.
                        if (length > 1 && value.charAt(0) == value.charAt(length - 1) && value.charAt(0) == '\"') {
                            params = value.substring(1, length - 1);
                        }
                        try {
                            callback.onReceiveValue(Integer.parseInt(params));
                        } catch (Exception e) {
                            timber.log.Timber.w(e);
                            callback.onReceiveValue(0);
                        }
                    });
                    return;
                }
            }
            callback.onReceiveValue(0);
        }

        @Override
        public void setVolume(final int value) {
            JsRunner.evaluate(webView, PlaybackScripts.buildSetVolumeScript(webView.getContext(), value));
        }

        @Override
        public void setBrightness(final float value) {
            JsRunner.evaluate(webView, PlaybackScripts.buildSetBrightnessScript(webView.getContext(), value));
        }

        @Override
        public float getSpeed() {
            return speed;
        }

        @Override
        public float getScale() {
            return scale;
        }
    }
}
