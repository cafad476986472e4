/*
 * Returns JavaScript snippets that adjust a page's viewport meta tag; only the first one takes a
 * parameter.
 */
package app.browser;

import android.content.Context;

public class ViewportScripts {
    public static String buildViewportScript(Context context, int viewportWidth) {
        String script = "(function(){function e(){var b=document.getElementsByTagName(\"head\")[0];if(null!=b){var f=__WIDTH__,a=document.createElement(\"meta\");a.setAttribute(\"name\",\"viewport\");document.querySelectorAll('meta[name=\"viewport\"]').forEach(function(c){c.hasAttribute(\"data-width\")?a=c:c.remove()});var d=window.innerWidth;a.hasAttribute(\"data-width\")&&(d=a.getAttribute(\"data-width\"));a.setAttribute(\"content\",\"width=\"+Math.max(f,d)+\", user-scalable=1\");a.setAttribute(\"data-width\",d);b.appendChild(a)}}e();window.addEventListener(\"load\",\nfunction(b){e()})})();";
        // The __WIDTH__ token becomes viewportWidth. The script then sets the viewport width to
        // the larger of that value and the page's inner width, and runs again on the load event.
        script = script.replace("__WIDTH__", String.valueOf(viewportWidth));
        return script;
    }

    /**
     * Keeps only the width, initial-scale and minimum-scale parts of an existing viewport content
     * value and drops the rest.
     */
    public static String buildResetViewportScript(Context context) {
        return "(function(){var b=document.querySelector(\"meta[name=viewport]\");if(b){for(var d=b.getAttribute(\"content\").split(\",\"),e=[],c=0;c<d.length;c++){var a=d[c].trim();(a.startsWith(\"width\")||a.startsWith(\"initial-scale\")||a.startsWith(\"minimum-scale\"))&&e.push(a)}b.setAttribute(\"content\",e.join(\",\").trim())}})();";
    }
}
