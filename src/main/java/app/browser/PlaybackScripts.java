package app.browser;

import android.content.Context;

import java.util.Locale;

/**
 * Scripts that read and set the page's video (the fullscreen one, else the first) for the player.
 */
public class PlaybackScripts {

    private static final String VIDEO = "var f=document.fullscreenElement,v=f&&(f.tagName==\"VIDEO\"?f:f.querySelector(\"video\"))||document.querySelector(\"video\");";

    /** The script's result is "speed,scale,width,height", or null when there is no video. */
    public static String buildPlaybackValuesScript(Context context) {
        return "(function(){" + VIDEO + "if(!v||!v.videoWidth)return null;"
                + "return v.playbackRate+\",\"+(window.visualViewport?visualViewport.scale:1)+\",\"+v.videoWidth+\",\"+v.videoHeight})();";
    }

    /** The script's result is the volume from 0 to 100. */
    public static String buildReadVolumeScript(Context context) {
        return "(function(){" + VIDEO + "return v?Math.round(v.volume*100):0})();";
    }

    public static String buildSetVolumeScript(Context context, int volume) {
        return "(function(){" + VIDEO + "if(v)v.volume=" + Math.max(0, Math.min(100, volume)) + "/100})();";
    }

    public static String buildSetBrightnessScript(Context context, float brightness) {
        return "(function(){" + VIDEO + "if(v)v.style.filter=\"brightness(" + String.format(Locale.ROOT, "%.2f", brightness) + ")\"})();";
    }
}
