/*
 * Builds JavaScript strings that a WebView page runs to fill a login form and to watch for logins
 * being entered. buildFillScript passes the username and password through escapeJs and puts them
 * into string literals of the fill script. buildAutoFillWatcherScript puts in a secret, which the
 * watcher passes as the first argument of each message it posts.
 */
package app.browser;

import android.content.Context;

public class AutofillScripts {

    /**
     * The script finds a container for the focused element, or for the first password input when
     * nothing or the body has focus. It takes the element's form; otherwise it climbs up to six
     * div ancestors for one holding both inputs, and falls back to the nearest div. The first
     * visible text, email, number or tel input becomes the username field, and the first visible
     * password input becomes the password field. Values are set through the prototype's value
     * setter, then bubbling input and change events fire so page listeners see them. It returns 1
     * when a container is found, otherwise 0.
     */
    public static String buildFillScript(final Context context, final String username, final String password) {
        // Both placeholders sit inside double-quoted literals, which is why the values are escaped
        // before they are substituted.
        return "(function(){function e(e){return!(e.style&&\"none\"==e.style.display||e.hasAttribute(\"hidden\")||e.hasAttribute(\"aria-hidden\")&&\"true\"==e.getAttribute(\"aria-hidden\"))}function t(t){for(var n=t.getElementsByTagName(\"input\"),r=null,a=null,u=[\"user\",\"name\",\"username\",\"账号\",\"用户名\",\"邮箱\",\"手机号码\",\"手机号\",\"email\",\"login\"],i=0;i<n.length;i++){var s=n[i];if(e(s)){if(r||\"text\"!==s.type&&\"email\"!==s.type&&\"number\"!==s.type&&\"tel\"!==s.type)a||\"password\"!==s.type||(a=s);else{for(var l=(s.placeholder||\"\").toLowerCase(),o=0;o<u.length;o++)if(-1!==l.indexOf(u[o])){r=s;break}r||(r=s)}if(r&&a)break}}return{usernameInput:r,passwordInput:a}}function n(e,t){if(e&&\"string\"==typeof t){var n=Object.getPrototypeOf(e),r=n&&Object.getOwnPropertyDescriptor(n,\"value\"),a=r&&r.set;a?a.call(e,t):e.value=t;e.dispatchEvent(new Event(\"input\",{bubbles:!0}));e.dispatchEvent(new Event(\"change\",{bubbles:!0}))}}return function(e,r){var a=function(){var e=document.activeElement;if(!e||\"BODY\"===e.tagName){var n=document.getElementsByTagName(\"input\");if(0===n.length)return null;for(var r=0;r<n.length;r++)if(\"password\"===n[r].type){e=n[r];break}if(!e)return null}var a=e.closest(\"form\");if(a)return a;var u=e.closest(\"div\");if(u){for(var i=6,s=u;s&&i>0;){if((n=t(s)).usernameInput&&n.passwordInput)return s;s=s.parentElement.closest(\"div\");i--}return u}return null}();if(!a)return 0;var u=t(a);n(u.usernameInput,e);n(u.passwordInput,r);return 1}(\"__USER__\",\"__PASS__\")})();\n"
                .replace("__USER__", escapeJs(username)).replace("__PASS__", escapeJs(password));
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJs(final String value) {
        // Example: the text pa"ss becomes pa\"ss, so the value cannot end the literal early.
        // U+2028 and U+2029 are escaped because older JavaScript engines treat them as line
        // terminators inside strings. A null value throws at value.length().
        final StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            switch (ch) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\u2028':
                    builder.append("\\u2028");
                    break;
                case '\u2029':
                    builder.append("\\u2029");
                    break;
                default:
                    builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * The watcher installs its listeners once per page, guarded by a window flag. When focus
     * enters or leaves a password input, or an input in a form or div area that holds one, it
     * posts a show flag after a 50 ms debounce; beforeunload posts show 0 at once. A submit, or a
     * click on a button-like element whose type is submit or whose class, id or text contains a
     * login word, posts the username, password and page URL, then posts show 0. Further triggers
     * within 500 ms of a capture are ignored.
     */
    public static String buildAutoFillWatcherScript(final Context context, final String secret) {
        final String script = "(function(){var t,e=0,n=[\"login\",\"log-in\",\"log_in\",\"signin\",\"sign-in\",\"sign_in\",\"signup\",\"sign-up\",\"sign_up\"],r=[\"login\",\"signin\",\"signup\",\"登录\",\"登陆\",\"注册\",\"登入\"];function i(e,n){clearTimeout(t);if(n)try{window.via.postMessage(\"__SECRET__\",JSON.stringify({action:109,show:e?1:0}))}catch(t){}else t=setTimeout(function(){try{window.via.postMessage(\"__SECRET__\",JSON.stringify({action:109,show:e?1:0}))}catch(t){}},50)}function a(){return Date.now()-e<500}function u(t){if(t&&!a()){e=Date.now();try{var n=function(t){var e=o(t,\"form\",5);if(!e){for(var n=o(t,\"div\",5),r=6;n&&r>0&&!s(n);){n=o(n.parentElement,\"div\",5);r--}e=n}for(var i=e.getElementsByTagName(\"input\"),a=\"\",u=\"\",f=[\"user\",\"name\",\"username\",\"账号\",\"用户名\",\"邮箱\",\"手机号码\",\"手机号\",\"email\",\"login\"],l=0;l<i.length;l++){var c=i[l];if(a||\"text\"!==c.type&&\"email\"!==c.type&&\"number\"!==c.type&&\"tel\"!==c.type)u||\"password\"!==c.type||(u=c.value);else{for(var g=(c.placeholder||\"\").toLowerCase(),d=0;d<f.length;d++)if(-1!==g.indexOf(f[d])){a=c.value;break}a||(a=c.value)}if(a&&u)break}return{username:a,password:u}}(t);window.via.postMessage(\"__SECRET__\",JSON.stringify({action:110,user:n.username,pass:n.password,url:window.location.href}));window.via.postMessage(\"__SECRET__\",JSON.stringify({action:109,show:0}))}catch(t){}}}function o(t,e,n){e=e.toUpperCase();for(var r=0;r<=n&&t;r++,t=t.parentElement)if(t.tagName===e)return t;return null}function s(t){return null!==function(t){if(!t)return null;for(var e=t.getElementsByTagName(\"input\"),n=0;n<e.length;n++)if(\"password\"===e[n].type)return e[n];return null}(t)}function f(t){if(!t)return!1;var e=o(t,\"form\",5);if(e)return s(e);var n=o(t,\"div\",5);if(!n)return!1;for(var r=6;n&&r>0;){if(s(n))return!0;n=o(n.parentElement,\"div\",5);r--}return!1}function l(t){return!(!t||\"INPUT\"!==t.tagName)&&(\"password\"===t.type||f(t))}function c(t){return t?t.toLowerCase():null}function g(t,e){if(!t||!e)return!1;for(var n=0;n<e.length;n++){var r=e[n];if(-1!==t.indexOf(r))return!0}return!1}if(!window.__VIA_AUTO_FILL){window.__VIA_AUTO_FILL=!0;(function(){document.addEventListener(\"focusin\",function(t){l(t.target)&&i(!0,!1)});document.addEventListener(\"focusout\",function(t){l(t.target)&&i(!1,!1)});document.addEventListener(\"submit\",function(t){a()||f(t.target)&&u(t.target)},!0);document.addEventListener(\"click\",function(t){if(!a()){var e=function(t){for(var e=0;e<2&&t;e++,t=t.parentElement){var i=t.tagName;if((\"BUTTON\"===i||\"INPUT\"===i&&(\"button\"===t.getAttribute(\"type\")||\"submit\"===t.getAttribute(\"type\"))||\"DIV\"==i&&\"button\"===t.getAttribute(\"role\")||\"A\"===i&&!t.getAttribute(\"href\"))&&(\"submit\"===c(t.getAttribute(\"type\"))||g(c(t.className),n)||g(c(t.id),n)||g(c((t.innerText||t.value).replace(/\\s/g,\"\")),r)))return f(t)?t:null}return null}(t.target);e&&u(e)}},!0);window.addEventListener(\"beforeunload\",function(t){i(!1,!0)})})()}})();";
        // Every placeholder occurrence is replaced, so each posted message carries the same secret
        // as its first argument.
        return script.replace("__SECRET__", secret);
    }

}
