/*
 * Produces a script that applies a custom font file to a page through a single style element.
 */
package app.browser;

import android.content.Context;

/**
 * Inject font script
 */
public class FontScripts {

    /**
     * Rewrites the style element with id via_custom_font if it exists, else appends one, so
     * repeated injection updates the rule instead of adding another. The rule loads ViaCustomFont
     * from path, which is placed verbatim inside url("..."), with swap display. It applies the
     * font with !important to the body and its descendants, except known icon classes and tags and
     * any class containing font, icon or player, and falls back to system fonts.
     */
    public static String getFontScript(Context context, String path) {
        return "(function(){var i='via_custom_font';var f='@font-face{font-family:ViaCustomFont;font-display:swap;src:url(\"__PATH__\")}body,body :not(.bi):not(.bx):not(.bxr):not(.docon):not(.fa):not(.fab):not(.fad):not(.fal):not(.far):not(.fas):not(.glyphicon):not(.icon):not(.la):not(.las):not(.material-icons):not(.material-icons-outlined):not(.material-icons-round):not(.material-icons-sharp):not(.material-icons-two-tone):not(.material-symbols-outlined):not(.material-symbols-rounded):not(.material-symbols-sharp):not(.typcn):not(.uni-btn-icon):not(.uni-icons):not(ion-icon):not(mat-icon):not(maticon):not(mdui-icon):not(i[data-feather]):not(span[data-feather]):not(i[class^=\"ri-\"]):not(span[class^=\"ri-\"]):not([class*=\"mce-i-\"]):not([class*=FONT]):not([class*=Font]):not([class*=ICON]):not([class*=Icon]):not([class*=font]):not([class*=icon]):not([class*=player]){font-family:ViaCustomFont,system-ui,-apple-system,\"Segoe UI\",Roboto,\"Helvetica Neue\",Arial,\"Noto Sans\",\"Liberation Sans\",sans-serif,\"Apple Color Emoji\",\"Segoe UI Emoji\",\"Segoe UI Symbol\",\"Noto Color Emoji\"!important}';var s=document.getElementById(i);if(s){s.innerHTML=f}else{s=document.createElement('style');s.id=i;s.type='text/css';s.innerHTML=f;document.head.appendChild(s)}})();"
                .replace("__PATH__", path);
    }
}
