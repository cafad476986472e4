package app.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.Collections;

import app.data.prefs.SettingsStore;
import lib.core.ui.dialog.DialogBuilder;
import mark.via.R;
import mark.via.Shell;

/**
 * The launcher icon (one activity-alias of Shell per icon in the manifest, one enabled at a time)
 * and the launcher shortcut.
 */
public class LauncherUtils {

    /** The aliases, in the order of R.array.launcher_icons. */
    static final String[] ALIASES = {"mark.via.IconDefault", "mark.via.IconDark"};

    /** Which icon the launcher shows. */
    public static class Icons {

        private final Context context;

        public Icons(Context context) {
            this.context = context;
        }

        /** The index of the enabled alias (the first one unless another was chosen). */
        public int current() {
            PackageManager pm = context.getPackageManager();
            for (int i = 1; i < ALIASES.length; i++) {
                if (pm.getComponentEnabledSetting(new ComponentName(context, ALIASES[i]))
                        == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    return i;
                }
            }
            return 0;
        }
    }

    /** Asks for an icon and switches the launcher to it; the shortcut then points at it. */
    public static void chooseIcon(Context context, SettingsStore settings, int current, ShortcutManager shortcuts) {
        DialogBuilder.with(context)
                .setTitle(R.string.app_icon)
                .setSingleChoiceItems(R.array.launcher_icons, current, (parent, view, which, id) -> {
                    if (which == current) {
                        return;
                    }
                    PackageManager pm = context.getPackageManager();
                    for (int i = 0; i < ALIASES.length; i++) {
                        pm.setComponentEnabledSetting(new ComponentName(context, ALIASES[i]), i == which
                                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                    publishShortcut(context, shortcuts);
                })
                .show();
    }

    /** Publishes the launcher shortcut (search) again. */
    public static void repairShortcuts(Context context, SettingsStore settings) {
        publishShortcut(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? context.getSystemService(ShortcutManager.class) : null);
    }

    private static void publishShortcut(Context context, ShortcutManager shortcuts) {
        if (shortcuts == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        Intent intent = new Intent("mark.via.SEARCH").setClass(context, Shell.class);
        ShortcutInfo search = new ShortcutInfo.Builder(context, "search")
                .setShortLabel(context.getString(R.string.widget_search))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_search_magnify_white_24dp))
                .setIntent(intent)
                .build();
        shortcuts.setDynamicShortcuts(Collections.singletonList(search));
    }
}
