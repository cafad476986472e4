package app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.browser.FlagStore;
import app.core.AppServices;
import mark.via.R;

import java.util.Locale;

public class BrowserUtils {

    /** The video player's per-host switches: a set bit turns one off, so a host starts with all on. */
    public static final FlagStore playerFlags = new FlagStore();
    public static final int NO_SPEED = 1;
    public static final int NO_PROGRESS_GESTURE = 2;
    public static final int NO_VOLUME_GESTURE = 4;
    public static final int NO_TOOLBAR = 8;

    /** A byte count for people, e.g. 1.5 MB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    /** Opens the URL with the app chosen in the settings, or with whichever app handles it when none is. */
    public static void openUrl(Context context, String url) {
        String chosen = AppServices.getSettingsStore().getExternalBrowser();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage(chosen.isEmpty() ? null : chosen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Shares the app (its name and package) through the share chooser. */
    public static void share(Context context) {
        String text = context.getString(R.string.app_label) + " (" + context.getPackageName() + ")";
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isSpeedAdjustable(String host) {
        return (playerFlags.getFlags(host) & NO_SPEED) == 0;
    }

    public static boolean isProgressGestureEnabled(String host) {
        return (playerFlags.getFlags(host) & NO_PROGRESS_GESTURE) == 0;
    }

    public static boolean isVolumeGestureEnabled(String host) {
        return (playerFlags.getFlags(host) & NO_VOLUME_GESTURE) == 0;
    }

    public static boolean isToolbarEnabled(String host) {
        return (playerFlags.getFlags(host) & NO_TOOLBAR) == 0;
    }
}
