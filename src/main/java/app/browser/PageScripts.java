/*
 * Builds page scripts as strings: a download-link hook, a synthetic context-menu trigger and a
 * null placeholder.
 */
package app.browser;

import android.content.Context;

import java.util.Locale;

public class PageScripts {

    /**
     * Runs once per window. It hooks anchors with a download attribute at DOMContentLoaded, plus
     * every anchor later made through document.createElement. On click it posts the href and name
     * as JSON to window.via along with secret, skipping names that are missing, "undefined" or
     * "null", and hrefs longer than 1048576 characters.
     */
    public static String getDownloadScript(Context context, String secret) {
        return "(function(){let n=\"via-dl1\";if(!window[n]){window[n]=!0;(function(){\"loading\"===document.readyState?document.addEventListener(\"DOMContentLoaded\",function(){e()}):e();(function(){const n=document.createElement;document.createElement=function(e,o){if(\"string\"!=typeof e)return n.call(document,e,o);const c=o?n.call(document,e,o):n.call(document,e);\"a\"===e.toLowerCase()&&t(c);return c}})()})()}function t(n){n&&n.addEventListener(\"click\",function(){const t=n.getAttribute(\"download\");if(!t||\"undefined\"==t||\"null\"==t)return;const e=n.href;if(e&&!(e.length>1048576))try{window.via.postMessage(\"__SECRET__\",JSON.stringify({action:104,url:e,name:t}))}catch(n){}})}function e(){const n=document.querySelectorAll(\"a[download]\");for(let e=0;e<n.length;e++)t(n[e])}})();"
                .replace("__SECRET__", secret);
    }

    /**
     * x and y are viewport fractions, written with two decimals in Locale.ROOT and clamped to 0..1
     * in the page. For example, x=0.25 on a 400-wide visual viewport at offset 0 gives clientX
     * 100. A contextmenu event is then dispatched at the element under that point, or at the
     * document.
     */
    public static String getContextMenuScript(Context context, float x, float y) {
        return ("javascript:"
                + "(function(){"
                + "var a=__RX__,c=__RY__;"
                + "a=Math.max(0,Math.min(1,a));"
                + "c=Math.max(0,Math.min(1,c));"
                + "if(window.visualViewport){"
                + "var b=window.visualViewport;"
                + "a=b.offsetLeft+a*b.width;"
                + "b=b.offsetTop+c*b.height"
                + "}else "
                + "a*=window.innerWidth,b=c*window.innerHeight;"
                + "c=document.elementFromPoint(a,b)||document;"
                + "a=new MouseEvent(\"contextmenu\",{bubbles:!0,cancelable:!1,view:window,button:2,buttons:0,clientX:a,clientY:b});"
                + "c.dispatchEvent(a)"
                + "})();")
                .replace("__RX__", String.format(Locale.ROOT, "%.2f", x))
                .replace("__RY__", String.format(Locale.ROOT, "%.2f", y));
    }

    /**
     * Always returns null, whatever the context.
     */
    public static String getNullScript(Context context) {
        return null;
    }
}
