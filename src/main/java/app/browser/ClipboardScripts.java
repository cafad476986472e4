/*
 * Supplies three page scripts as strings: two that gate copy events, one of them through a confirm
 * dialog, and one that replaces navigator.clipboard's write methods with a textarea-based copy.
 */
package app.browser;

import android.content.Context;

public class ClipboardScripts {

    /**
     * Hooks copy events on the document and on iframes whose contentDocument is reachable at
     * injection time. A copy right after a context menu passes. Any other copy waits on confirm(),
     * whose message has %DOMAIN% filled from the hostname or origin, and a copy fired while the
     * dialog is open is blocked.
     */
    public static String getFakeClipboardScript(Context context) {
        return "(function(){if(!window[\"via-fake-clipboard\"])try{var f=function(a){a&&(a.addEventListener(\"copy\",g,{passive:!1,capture:!0}),a.addEventListener(\"contextmenu\",function(e){b=2},{passive:!0}),a.addEventListener(\"mousedown\",function(e){b=0},{passive:!0}))},g=function(a){if(2==b)b=0;else if(1==b)a.preventDefault(),a.stopImmediatePropagation();else{b=1;var e=\"%CONFIRM_MESSAGE%\".replace(\"%DOMAIN%\",window.location.hostname||window.location.origin);confirm(e)||(a.preventDefault(),a.stopImmediatePropagation());\nb=0}};window[\"via-fake-clipboard\"]=!0;var b=0;f(document);for(var d=document.getElementsByTagName(\"iframe\"),c=0,h=d.length;c<h;c++)d[c]&&d[c].contentDocument&&f(d[c].contentDocument)}catch(a){}})();"
                .replace("%CONFIRM_MESSAGE%", context.getString(R.string.clipboard_confirm));
    }

    /**
     * Uses the same hooks and window flag as above, so only the first of the two scripts injected
     * into a page takes effect. There is no dialog here: a copy is blocked unless a context menu
     * came after the last mousedown.
     */
    public static String getFakeClipboardLegacyScript(Context context) {
        return "(function(){if(!window[\"via-fake-clipboard\"])try{var e=function(a){a&&(a.addEventListener(\"copy\",f,{passive:!1,capture:!0}),a.addEventListener(\"contextmenu\",function(g){c=!0},{passive:!0}),a.addEventListener(\"mousedown\",function(g){c=!1},{passive:!0}))},f=function(a){c?c=!1:(a.preventDefault(),a.stopImmediatePropagation())};window[\"via-fake-clipboard\"]=!0;var c=!1;e(document);for(var d=document.getElementsByTagName(\"iframe\"),b=0,h=d.length;b<h;b++)d[b]&&d[b].contentDocument&&e(d[b].contentDocument)}catch(a){}})();";
    }

    /**
     * writeText tries the saved native writeText and, if that rejects, copies through a hidden
     * textarea with execCommand. write joins the text/plain parts of its items with newlines and
     * uses only that fallback, which rejects when the document lacks focus.
     */
    public static String getClipboardWriteScript(Context context) {
        return "(function(){const t=\"__via_clipboard_patch__\";if(window[t])return;window[t]=!0;const e=t=>new Promise((e,i)=>{try{if(!document.hasFocus())return i(new Error(\"Document not focused\"));const a=document.createElement(\"textarea\");a.value=t;Object.assign(a.style,{position:\"fixed\",top:0,left:0,width:\"1px\",height:\"1px\",opacity:0});document.body.appendChild(a);a.select();const n=document.execCommand(\"copy\");document.body.removeChild(a);n?e():i(new Error(\"execCommand failed\"))}catch(t){i(t)}}),i={writeText:t=>navigator.__native_writeText__?navigator.__native_writeText__(t).catch(()=>e(t)):e(t),write(t){const i=Array.isArray(t)?t:[t];return Promise.all(i.flatMap(t=>(t.types||[]).includes(\"text/plain\")?[t.getType(\"text/plain\").then(t=>t.text())]:[])).then(t=>e(t.join(\"\\n\")))}};navigator.clipboard?.writeText&&(navigator.__native_writeText__=navigator.clipboard.writeText.bind(navigator.clipboard));navigator.clipboard=Object.assign(navigator.clipboard||{},i)})();";
    }
}
