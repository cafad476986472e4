/*
 * Shows the top-level settings screen as a list of option rows, each tagged with an integer id,
 * and reacts to taps in onItemClick by opening a sub-page, showing a choice dialog or flipping a
 * toggle. Choice handlers write the picked value to SettingsStore, rewrite the row summary and
 * notify the adapter at that row's position, and some also raise flags on the ChangeTracker
 * singleton so other screens can react. Backup, restore and HTML bookmark import and export run
 * their work on RxJava io threads behind one shared progress dialog, with results handled on the
 * main thread. Injection in onAttach must come before loadSettingsItems, because almost every row
 * summary is read from the injected settings.
 */
package app.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Pair;

import web.intercept.Checker;
import toolkit.ui.lib.builder.ViewBuilder;
import lib.core.ui.dialog.DialogBuilder;
import ui.kit.view.option.OptionAdapter;
import ui.kit.view.option.OptionItem;
import ui.kit.view.util.CryptoUtils;
import lib.core.ui.util.FragmentNavigator;
import lib.common.android.util.MessageUtils;
import kit.ui.core.util.ThemeUtils;
import lib.ui.kit.util.ViewUtils;
import ui.kit.view.widget.IconSelector;
import lib.ui.kit.widget.OptionBar;
import lib.kit.net.UrlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import app.data.backup.BackupManager;
import app.bookmarks.store.BookmarkStore;
import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;
import app.data.legacy.LegacyRestore;
import app.data.prefs.ChangeTracker;
import app.data.prefs.DisplayOptions;
import app.data.prefs.SettingsStore;
import app.core.AppServices;
import app.i18n.LocaleCatalog;
import app.settings.pages.LicensesFragment;
import app.settings.pages.ReadingFragment;
import app.files.FileSettingsFragment;
import app.browser.prefs.ShortcutSettingsFragment;
import app.browser.prefs.TrustedSitesFragment;
import app.browser.SettingsHolder;
import app.ui.util.BrowserUtils;
import app.core.common.utils.ClearDataUtils;
import app.core.common.util.ClipboardUtils;
import app.common.util.FileNames;
import app.common.util.FileUtils;
import app.common.util.LauncherUtils;
import app.common.util.MapUtils;
import app.common.util.PathUtils;
import app.main.common.util.SnackbarUtils;
import lib.core.ui.util.StringUtils;
import app.common.util.ZipCryptoUtils;
import app.ui.theme.TextTheme;
import app.common.ui.BaseListFragment;
import app.common.picker.DocumentPicker;
import app.common.picker.FileSaver;
import app.core.common.rx.LifecycleTransformers;
import app.common.web.Urls;
import app.sites.EngineSettingsFragment;
import app.core.sites.confirm.ConfirmAction;
import app.core.sites.confirm.DialogHelper;
import app.core.sites.confirm.FragmentDialogHelper;
import app.provider.edit.HardwareSettingsFragment;

/**
 * The fragment is its own adapter click listener, so every row tap arrives at onItemClick with the
 * tapped OptionItem and its adapter position, and handlers use that position to redraw just that
 * row.
 */
public class SettingsFragment2 extends BaseListFragment implements OptionAdapter.OnItemClickListener {

    /**
     * Captured once in onViewCreated and reused in the exported bookmark and backup file names, so
     * every export made while this view exists carries the same stamp.
     */
    public String dateStamp = "";
    /**
     * Built lazily by getBackupManager and then shared by the restore and export paths for the
     * life of the fragment.
     */
    public BackupManager backupManager = null;
    /**
     * Read by exportBackup; onItemClick primes it with the five bits that rows 0 to 4 map to in
     * onFlagsChosen, and onFlagsChosen rebuilds it from the rows actually ticked.
     */
    public int backupFlags = 0; // 备份标志位
    /**
     * Non-null only while a dialog built by showProgress exists; hideProgress dismisses it and
     * sets it back to null.
     */
    public DialogBuilder progressDialog = null;

    /**
     * Set by the AppServices injection in onAttach, together with bookmarkStore and settings; it
     * is passed on to both the legacy and the zip restore paths.
     */
    public Checker checker;
    public BookmarkStore bookmarkStore;
    public SettingsStore settings;
    /**
     * Registered as a field initialiser, while the fragment is being constructed, which the
     * Activity Result API needs; each picked directory tree URI is delivered to onDocumentPicked,
     * and a cancelled pick delivers null.
     */
    public final ActivityResultLauncher<Uri> openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), this::onDocumentPicked);

    //选项.
    public String[][] languageTable = new String[0][0];
    /**
     * Row 0 of languageTable holds the stored language values and row 1 the labels shown in the
     * dialog; this index points into both rows at once.
     */
    public int languageIndex = 0;
    /**
     * Pairs of package name and visible label; loadBrowserOptions refills it, and entry 0 is
     * always the empty package labelled none, meaning no external app.
     */
    public final List<Pair<String, String>> browserPackages = new ArrayList<Pair<String, String>>();
    /**
     * Position in browserPackages preselected in the external app dialog and shown as the row
     * summary.
     */
    public int browserIndex = 0;
    public OptionAdapter optionAdapter;
    /**
     * Built and styled on the first showThemePicker call and reused by later calls, which detach
     * it from the previous dialog first.
     */
    public IconSelector themeSelector = null;

    public final DialogHelper confirmer = new FragmentDialogHelper(this);
    /**
     * Separate savers per MIME type: ZIP backups go through zipSaver and HTML bookmark exports
     * through htmlSaver.
     */
    public final FileSaver zipSaver = new FileSaver(this, "application/zip");
    public final DocumentPicker filePicker = new DocumentPicker(this);
    public final FileSaver htmlSaver = new FileSaver(this, "text/html");
    /**
     * Digest of the password typed for an encrypted backup; onPasswordEntered sets it and
     * onZipBackupFileCreated moves it into a local and clears it, so a digest feeds one export at
     * most.
     */
    public String pendingPassword;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs here, before any view callback, so settings, checker and bookmarkStore
        // are already set when onViewCreated builds the list.
        AppServices.component(context).inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化变量.
        dateStamp = FileNames.timestamp();

        // 设置列表.
        optionAdapter = new OptionAdapter(Collections.emptyList());
        // The listener is set before the adapter is attached, so no tap can reach the adapter
        // while nobody handles it.
        optionAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no item animator, the frequent notifyItemChanged calls that only swap a summary
        // redraw the row in place without a change animation.
        recyclerView.setItemAnimator(null);
        // The adapter starts empty; loadSettingsItems below fills it with the real rows.
        recyclerView.setAdapter(optionAdapter);

        // 加载选项.
        loadSettingsItems();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the switch from hidden to shown matters here: summaries that a sub-page may have
        // changed are read again when this screen comes back into view.
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }

        // 刷新部分项目.
        refreshControlsItem();
        refreshZoomItem();
        refreshRulesItem();
    }

    @Override
    public void onResume() {
        // Languages and installed browsers are scanned again on every resume, because the set of
        // apps can change while the user is away; this updates only the indexes, not the language
        // or browser row summaries.
        super.onResume();

        // 更新信息.
        loadLanguageOptions();
        loadBrowserOptions();
        refreshControlsItem();
        refreshZoomItem();
    }

    @Override
    public void onToolbarReady(OptionBar optionBar) {
        super.onToolbarReady(optionBar);

        // 更改标题.
        SnackbarUtils.setTitle(optionBar, R.string.settings_title);
    }

    @Override
    public void onItemClick(View view, int index, OptionItem item) {
        DialogBuilder builder;
        // Dispatches on the row id assigned in loadSettingsItems; an id with no case falls through
        // to default and does nothing.
        switch (item.getId()) {
            case 34: {
                FragmentNavigator.open(this, HardwareSettingsFragment.class);
                break;
            }
            case 19: {
                FragmentNavigator.open(this, SiteSettingsFragment.class);
                break;
            }
            case 35: {
                FragmentNavigator.open(this, RulesSettingsFragment.class);
                break;
            }
            case 36: {
                FragmentNavigator.open(this, EngineSettingsFragment.class);
                break;
            }
            case 37: {
                FragmentNavigator.open(this, ShortcutSettingsFragment.class);
                break;
            }
            case 30: {
                FragmentNavigator.open(this, TaskSettingsFragment.class);
                break;
            }
            case 32: {
                FragmentNavigator.open(this, SettingsFragment.class);
                break;
            }
            case 26: {
                FragmentNavigator.open(this, TabSettingsFragment.class);
                break;
            }
            case 5:
                FragmentNavigator.open(this, ReadingFragment.class);
                break;
            case 4: {
                FragmentNavigator.open(this, FileSettingsFragment.class);
                break;
            }
            case 2: {
                FragmentNavigator.open(this, ControlSettingsFragment.class);
                break;
            }
            case 28: {
                FragmentNavigator.open(this, TrustedSitesFragment.class);
                break;
            }
            case 6: {
                FragmentNavigator.open(this, SettingsPageFragment.class);
                break;
            }
            case 31: {
                FragmentNavigator.open(this, SettingsSectionFragment.class);
                break;
            }

            case 12: {
                openAboutPage(item, index);
                break;
            }

            case 11: {
                FragmentNavigator.open(this, DesktopAssistFragment.class);
                break;
            }

            case 7: {
                showThemePicker(item, index);
                break;
            }

            case 8: {
                showDisplayModeDialog(item, index, false);
                break;
            }

            case 13: {
                // The stored orientation is 1-based while the dialog rows are 0-based, hence the
                // minus one here and the plus one in onOrientationSelected; a stored 2 preselects
                // row 1.
                builder = DialogBuilder.with(requireContext())
                    .setTitle(R.string.screen_orientation)
                    .setSingleChoiceItems(R.array.orientations, settings.getScreenOrientation() - 1,
                            (parent, clicked, which, id) -> onOrientationSelected(item, index, parent, clicked, which, id));
                builder.show();
                break;
            }

            case 10: {
                showHomepageChoice(item, index);
                break;
            }

            case 9: {
                showSearchEngineDialog(item, index);
                break;
            }

            case 15: {
                // Labels come from languageTable row 1 and the preselected row from the latest
                // loadLanguageOptions run, made either in onResume or in loadSettingsItems.
                builder = DialogBuilder
                        .with(requireContext())
                        .setTitle(R.string.language)
                        .setSingleChoiceItems(languageTable[1], languageIndex,
                                (parent, clicked, which, id) -> onLanguageSelected(item, index, parent, clicked, which, id));
                builder.show();
                break;
            }

            case 14: {
                showDownloadPathChooser();
                break;
            }

            case 16: {
                builder = DialogBuilder.with(requireContext())
                        .setTitle(R.string.delay)
                        .setSingleChoiceItems(R.array.delays, settings.getDelay(),
                                (parent, clicked, which, id) -> onDelaySelected(item, index, parent, clicked, which, id));
                builder.show();
                break;
            }

            case 17: {
                // Whatever toggle returns is stored as the save-form-data setting, and only this
                // row is redrawn.
                settings.setSaveFormData(item.toggle());
                optionAdapter.notifyItemChanged(index);
                break;
            }

            case 18: {
                LauncherUtils.repairShortcuts(requireContext(), settings);
                break;
            }

            case 20: {
                builder = DialogBuilder.with(requireContext())
                        .setTitle(R.string.import_export_bookmarks)
                        .setItems(new String[]{requireContext().getString(R.string.export_bookmarks), requireContext().getString(R.string.import_bookmarks)},
                                (parent, clicked, which, id) -> onBookmarkOptionSelected(parent, clicked, which, id));
                builder.show();
                break;
            }

            case 21: {
                // 恢复.
                pickBackupFile();
                break;
            }

            case 22: {
                // 所有标志位.
                backupFlags = 0x1F;
                // A cancelled options dialog leaves the primed bits in backupFlags but starts no
                // export, since only the OK button reaches onFlagsChosen.
                showBackupOptions();
                break;
            }

            case 3: {
                LauncherUtils.chooseIcon(requireContext(), settings, AppServices.launcherIcons().current(), AppServices.shortcuts());
                break;
            }

            case 29: {
                // Switching on needs a display mode other than 0 and 3, while switching off is
                // always allowed; for example with mode 3 and the row unchecked, turnOn and
                // needsMode are both true, so the mode dialog opens instead.
                boolean turnOn = !item.isChecked();
                boolean needsMode = turnOn
                        && (settings.getDisplayMode() == 0 || settings.getDisplayMode() == 3);
                if (!needsMode) {
                    item.setChecked(turnOn);
                    // DisplayOptions is read, changed and written back as a whole, so its other
                    // fields keep their stored values.
                    DisplayOptions displayOptions = settings.getDisplayOptions();
                    displayOptions.setFullRefresh(turnOn);
                    settings.setDisplayOptions(displayOptions);

                    optionAdapter.notifyItemChanged(index);
                    break;
                }

                // 当前显示模式不支持时，先选择显示模式.
                int displayIndex = optionAdapter.indexOf(8);
                // The toggle is left unchanged if the display-mode row (id 8) cannot be found in
                // the adapter.
                if (displayIndex < 0) {
                    break;
                }
                OptionItem displayItem = optionAdapter.getItem(displayIndex);
                if (displayItem == null) {
                    break;
                }
                MessageUtils.toast(requireContext(), R.string.full_refresh_needs_mode);
                // Passing true lets onDisplayModeChanged switch full refresh on once a suitable
                // mode is picked, although this row is still unchecked at that point.
                showDisplayModeDialog(displayItem, displayIndex, true);
                break;
            }

            case 33: {
                boolean checked = item.toggle();
                // Same read-modify-write of DisplayOptions as the full-refresh case, so only the
                // auto-restore field changes.
                DisplayOptions displayOptions = settings.getDisplayOptions();
                displayOptions.setAutoRestore(checked);
                settings.setDisplayOptions(displayOptions);

                optionAdapter.notifyItemChanged(index);
                break;
            }

            case 23: {
                builder = DialogBuilder.with(requireContext())
                        .setTitle(R.string.web_engine)
                        .setSingleChoiceItems(R.array.web_engines, settings.getWebEngine(),
                                (parent, clicked, which, id) -> onWebEngineSelected(item, index, parent, clicked, which, id));
                builder.show();
                break;
            }

            case 24: {
                // share action.
                BrowserUtils.share(requireContext());
                break;
            }

            case 25: {
                showPrivacyOptionsDialog();
                break;
            }

            case 27: {
                // Labels are copied in list order, so the which index the dialog returns maps
                // straight back into browserPackages in onBrowserSelected.
                int size = browserPackages.size();
                String[] names = new String[size];
                for (int i = 0; i < size; ++i) {
                    names[i] = browserPackages.get(i).second;
                }

                builder = DialogBuilder.with(requireContext())
                        .setTitle(R.string.external_app)
                        .setMessage(R.string.external_app_message)
                        .setSingleChoiceItems(names, browserIndex,
                                (parent, clicked, which, id) -> onBrowserSelected(item, index, parent, clicked, which, id));
                builder.show();
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * Used through ViewBuilder.apply in showDisplayModeDialog; the four icons are matched to the
     * display_modes rows by position, and the highlighted item starts at the stored display mode.
     */
    private void styleModeSelector(IconSelector bar) {
        // 设置样式.
        final int[] icons = new int[]{R.drawable.ic_mode_default, R.drawable.ic_mode_compact,
                R.drawable.ic_mode_wide, R.drawable.ic_mode_minimal};

        bar.setItemTextColor(TextTheme.textColor(requireContext()));
        bar.setItemHighlightColor(TextTheme.highlightColor(requireContext()));
        bar.setItemDrawableTint(TextTheme.iconTint(requireContext()));

        // Size and colour values come from the shared text theme and a fixed dp size, the same
        // values showThemePicker uses, so the mode and theme pickers look alike.
        bar.setItemDrawaleHeight(ViewUtils.dpToPx(requireContext(), 90.0F));
        bar.setItemDrawableWidth(ViewUtils.dpToPx(requireContext(), 50.0F));
        bar.setItemBackground(requireContext().getDrawable(R.drawable.bar_button_background));
        bar.setItemTextSize(TextTheme.getTextSize(requireContext()));

        bar.setItems(R.array.display_modes, icons, settings.getDisplayMode());
    }

    public final void showDisplayModeDialog(OptionItem item, int index, boolean fromFullRefresh) {
        // A new selector is built on every call, unlike the theme picker, so there is never an old
        // parent to detach it from.
        IconSelector modeSelector = new ViewBuilder<>(
                new IconSelector(requireContext()),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                .apply(this::styleModeSelector)
                .build();

        DialogBuilder builder = DialogBuilder.with(requireContext())
            .setTitle(R.string.display_mode)
            .setView(modeSelector)
            .setChoiceMode(fromFullRefresh ? 2 : 1);

        builder.show();

        // 更新状态.
        modeSelector.setHighlightChangedListener((value) -> onDisplayModeChanged(item, index, builder, fromFullRefresh, value));
    }

    /**
     * A null or empty stored language selects index 0. The loop has no break, so with repeated
     * codes the last match wins, and when nothing matches languageIndex keeps the value from the
     * previous call.
     */
    public final void loadLanguageOptions() {
        // The table is fetched again on each call, so languageIndex always refers to the current
        // table.
        languageTable = LocaleCatalog.getInstance().getLanguages(requireActivity());
        String current = settings.getLanguage();
        if (current == null || current.isEmpty()) {
            languageIndex = 0;
            return;
        }

        String[] values = languageTable[0];
        int count = values.length;
        for (int i = 0; i < count; ++i) {
            if (current.equals(values[i])) {
                languageIndex = i;
            }
        }
    }

    /**
     * Runs on an io thread through refreshControlsItem, so building the description never blocks
     * the main thread.
     */
    private String getControlsSummary() {
        return StringUtils.describeControls(requireContext(), settings.getControlConfig());
    }

    /**
     * Does nothing if the adapter is not built yet, the controls row (id 2) is absent or the item
     * lookup returns null.
     */
    private void setControlsSummary(final String text) {
        if (optionAdapter == null) {
            return;
        }

        int index = optionAdapter.indexOf(2);
        if (index < 0) {
            return;
        }

        OptionItem item = optionAdapter.getItem(index);
        if (item == null) {
            return;
        }

        item.setSummary(text);
        optionAdapter.notifyItemChanged(index);
    }

    /**
     * The summary is computed on an io thread and applied on the main thread; the chain is bound
     * to the view lifecycle owner, so it must only be started while a view exists, as in onResume,
     * onHiddenChanged and loadSettingsItems.
     */
    public final void refreshControlsItem() {
        Single.fromCallable(this::getControlsSummary)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(this.getViewLifecycleOwner()))
                .subscribe(this::setControlsSummary, Timber::e);
    }

    /**
     * Shows the zoom as a percentage; Locale.ROOT keeps plain ASCII digits whatever the user
     * locale, and %% prints a literal percent sign, so a zoom of 125 shows as 125%.
     */
    public final void refreshZoomItem() {
        if (optionAdapter == null) {
            return;
        }
        int index = optionAdapter.indexOf(12);
        if (index < 0) {
            return;
        }
        OptionItem item = optionAdapter.getItem(index);
        if (item == null) {
            return;
        }
        item.setSummary(String.format(Locale.ROOT, "%d%%", settings.getZoom()));
        optionAdapter.notifyItemChanged(index);
    }

    /**
     * Stores the 0-based dialog row plus one, then applies the new value to the activity right
     * away instead of waiting for a restart.
     */
    private void onOrientationSelected(OptionItem item, int index, AdapterView<?> parent, View view, int which, long rowid) {
        settings.setScreenOrientation(which + 1);
        // 更新.
        item.setSummary(ThemeUtils.arrayItem(requireContext(), R.array.orientations, which));
        optionAdapter.notifyItemChanged(index);
        // 更新窗口.
        applyOrientation();
    }

    /**
     * Below KitKat loadSettingsItems never adds the rules row, so the refresh returns before any
     * lookup.
     */
    public final void refreshRulesItem() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || optionAdapter == null) {
            return;
        }
        int index = optionAdapter.indexOf(35);
        if (index < 0) {
            return;
        }
        OptionItem item = optionAdapter.getItem(index);
        if (item == null) {
            return;
        }

        item.setSummary(settings.getRuleSummary());
        optionAdapter.notifyItemChanged(index);
    }

    /**
     * Rebuilds the list from scratch on every call, starting with the empty-package none entry
     * that stands for no external app.
     */
    public final void loadBrowserOptions() {
        // 从包管理器中获取.
        browserPackages.clear();
        browserPackages.add(Pair.create("", getString(R.string.none)));

        // 找到所有看得到的浏览器.
        String url = "https://file-examples.com/wp-content/uploads/2017/04/file_example_MP4_480_1_5MG.mp4";
        // A fixed https URL ending in .mp4 is wrapped in a view intent so that the package query
        // returns the activities able to open such a link.
        Intent intent = ClipboardUtils.createViewIntent(url, null);
        PackageManager pm = requireContext().getPackageManager();
        if (pm != null) {
            // Flags 0 runs a plain query and disabled activities are skipped; each remaining
            // activity adds its own entry, so a package with two matching activities appears
            // twice.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : activities) {
                if (!info.activityInfo.enabled) {
                    continue;
                }
                browserPackages.add(Pair.create(info.activityInfo.packageName, info.activityInfo.loadLabel(pm).toString()));
            }
        }

        // 获取当前包名称.
        String current = settings.getExternalBrowser();
        if (current == null || current.isEmpty()) {
            browserIndex = 0;
            return;
        }

        // 获取包名称.
        int size = browserPackages.size();
        for (int i = 0; i < size; ++i) {
            Pair<String, String> info = browserPackages.get(i);
            if (current.equals(info.first)) {
                browserIndex = i;
            }
        }
    }

    /**
     * Pre-Lollipop result of the typed folder path: the text is normalised and resolved under the
     * external storage root, so Download/app becomes that folder under the root and is created if
     * missing. Empty input or a failed mkdirs stores null, which is the same value the
     * default-location choice stores.
     */
    private void onDirectoryPicked(View view, DialogBuilder.DialogResult result) {
        String path = null;
        if (result.values.length > 0) {
            path = PathUtils.normalize(result.values[0]);
        }
        if (path == null || path.isEmpty()) {
            path = null;
        }

        // 检查目录是否存在.
        if (path != null) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), path);
            if (!file.isDirectory() && !file.mkdirs()) {
                // 不支持.
                path = null;
            }
        }

        // 设置路径.
        settings.setDownloadPath(path);
        refreshDownloadPath();
    }

    private void onBookmarkOptionSelected(AdapterView<?> parent, View view, int which, long rowid) {
        // Row 0 exports and row 1 imports, matching the order of the two labels built in
        // onItemClick.
        if (which == 0) {
            // 导出书签.
            exportHtmlBookmarks();
            return;
        }

        // 导入书签.
        if (which == 1) {
            importHtmlBookmarks();
        }
    }

    public final void showThemePicker(OptionItem item, int index) {
        // The first call builds the selector with the stored theme highlighted; later calls reuse
        // it, so its highlight shows whatever it held when last used.
        if (themeSelector == null) {
            themeSelector = new IconSelector(requireContext());

            final int[] icons = new int[]{R.drawable.ic_mode_default, R.drawable.ic_theme_dark, R.drawable.ic_theme_system};
            themeSelector.setItemTextColor(TextTheme.textColor(requireContext()));
            themeSelector.setItemHighlightColor(TextTheme.highlightColor(requireContext()));
            themeSelector.setItemDrawableTint(TextTheme.iconTint(requireContext()));
            themeSelector.setItemDrawaleHeight(ViewUtils.dpToPx(requireContext(), 90.0F));
            themeSelector.setItemDrawableWidth(ViewUtils.dpToPx(requireContext(), 50.0F));
            themeSelector.setItemTextSize(TextTheme.getTextSize(requireContext()));
            themeSelector.setItemBackground(requireContext().getDrawable(R.drawable.bar_button_background));
            themeSelector.setItems(R.array.themes, icons, settings.getTheme());
        } else {
            // themeSelector is reused between dialogs, and a view can only have one parent. It must
            // be detached from the previous dialog before setView attaches it again, or adding it
            // throws. The initial highlight is taken from settings only when the view is first
            // built.
            ViewGroup parent = (ViewGroup)themeSelector.getParent();
            parent.removeAllViews();
        }

        // 显示.
        DialogBuilder dialog = DialogBuilder.with(requireContext())
                .setTitle(R.string.theme)
                .setView(themeSelector);
        dialog.show();

        // Set after show and replaced on every call, so the listener always dismisses the dialog
        // opened by this call.
        themeSelector.setHighlightChangedListener((value) ->
            onThemeChanged(item, index, dialog, value));
    }

    public final void showPrivacyOptionsDialog() {
        // Row order fixes the bit positions: row i is bit 1 << i, so history is bit 0 and
        // show_search is bit 4.
        String[] privacyKeys = new String[]{
                getString(R.string.history),
                getString(R.string.bookmarks_file_name),
                getString(R.string.cookies),
                getString(R.string.downloads),
                getString(R.string.show_search)
        };
        int optionCount = privacyKeys.length;
        int value = settings.getPrivacyFlags();
        // The array holds more than the five rows; only the first count slots are filled and
        // copyOf trims it. For flags 5 (binary 101) it ends as {0, 2} with count 2.
        int[] checkedRows = new int[10];
        int count = 0;
        for (int i = 0; i < optionCount; ++i) {
            if ((value & (1 << i)) != 0) {
                checkedRows[count++] = i;
            }
        }

        DialogBuilder.with(requireContext())
                .setTitle(getString(R.string.privacy))
                .setMessage(getString(R.string.privacy_message))
                .setMultiChoiceItems(privacyKeys, Arrays.copyOf(checkedRows, count))
                .setPositiveButton(android.R.string.ok, (view, result) ->
                    onPrivacyOptionsChosen(view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Maps the stored 1-based mode to an ActivityInfo constant: 2 full sensor, 3 portrait, 4
     * landscape, and 1 or any other value the user's own setting.
     */
    public final void applyOrientation() {
        int mode = settings.getScreenOrientation();
        int option;
        switch (mode) {
            case 2:
                option = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case 3:
                option = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 4:
                option = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            default:
                option = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
        }

        // 设置样式
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 系统判断.
        if (activity.getRequestedOrientation() != option) {
            // Skipping an unchanged value avoids asking the system to apply the same orientation
            // again.
            activity.setRequestedOrientation(option);
        }
    }

    /**
     * Rebuilds the mask from the ticked rows with the same bit layout as showPrivacyOptionsDialog:
     * rows 0 and 2 give 1 + 4 = 5, and no ticked rows give 0.
     */
    private void onPrivacyOptionsChosen(View view, DialogBuilder.DialogResult result) {
        int value = 0;
        if (result.checkedItems != null && result.checkedItems.length > 0) {
            int size = result.checkedItems.length;
            for (int i = 0; i < size; ++i) {
                value += 1 << result.checkedItems[i];
            }
        }

        settings.setPrivacyFlags(value);
        // send status.
        ChangeTracker.getInstance().setPrivacyChanged(true);
    }

    /**
     * The selector's highlight index is stored directly as the theme value; the row summary is
     * relabelled and the dialog closes on the first pick.
     */
    private void onThemeChanged(OptionItem item, int index, DialogBuilder dialog, int which) {
        settings.setTheme(which);
        // 状态跟踪.
        ChangeTracker.getInstance().setPageChanged(true);

        // 更新.
        item.setSummary(ThemeUtils.arrayItem(requireContext(), R.array.themes, which));
        optionAdapter.notifyItemChanged(index);

        dialog.dismiss();
    }

    // 选择.
    private void onHomepageSelected(OptionItem item, int index, AdapterView<?> parent, View view, int which, long rowid) {
        // 拦截其他选项.
        if (which == 3) {
            // Row 3 is the custom entry and opens a URL input instead of storing anything; rows 0
            // to 2 index the fixed values array, so row 1 stores about:blank.
            showHomepageInput(item, index);
        } else {
            // These values and the home_pages labels are both picked with the same which, so their
            // orders must stay aligned.
            String[] values = new String[] {"about:home", "about:blank", "about:bookmarks"};
            settings.setHomePage(values[which]);
            item.setSummary(ThemeUtils.arrayItem(requireContext(), R.array.home_pages, which));
            optionAdapter.notifyItemChanged(index);
            ChangeTracker.getInstance().setPageChanged(true);
        }
    }

    /**
     * The preselected row is the stored home page mode, the same number loadSettingsItems treats
     * as custom when it equals 3.
     */
    public final void showHomepageChoice(OptionItem item, int index) {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.homepage)
                .setSingleChoiceItems(R.array.home_pages, settings.getHomePageMode(),
                        (parent, clicked, which, id) -> onHomepageSelected(item, index, parent, clicked, which, id))
                .show();
    }

    private void onCustomHomeUrlEntered(OptionItem item, int index, View view, DialogBuilder.DialogResult result) {
        // Returns without a change when the dialog gives no value.
        if (ThemeUtils.hasLessThan(result.values, 1)) {
            return;
        }
        // 在这里获取结果.
        String url = UrlUtils.Companion.normalize(result.values[0], null);
        // After normalising, a value that still lacks :// leaves the home page unchanged and shows
        // no message.
        if (!url.contains("://")) {
            return;
        }

        // 更改首页.
        settings.setHomePage(url);
        item.setSummary(url);
        // 状态.
        ChangeTracker.getInstance().setPageChanged(true);
        optionAdapter.notifyItemChanged(index);
    }

    public final void showHomepageInput(OptionItem item, int index) {
        // 显示输入框.
        String url = Urls.DEFAULT_HOME;
        if (settings.getHomePageMode() == 3) {
            url = settings.getHomePage();
        }

        DialogBuilder
                .with(requireContext())
                .setTitle(R.string.custom_homepage)
                .addInput(url, getString(R.string.custom_homepage), 3)
                .setPositiveButton(android.R.string.ok, (view, result) ->
                    onCustomHomeUrlEntered(item, index, view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * selected is the row that was current when the dialog opened; picking it again returns before
     * anything is written or any restart prompt appears.
     */
    private void onSearchEngineSelected(int selected, String[] engineKeys, OptionItem item, int index, AdapterView<?> parent, View view, int which, long rowid) {
        // 和现有一致，就直接返回.
        if (selected == which) {
            return;
        }

        // 更新搜索引擎.
        settings.setSearchEngine(engineKeys[which]);
        // 状态跟踪.
        ChangeTracker.getInstance().setSearchChanged(true);
        // The snapshot is taken after setSearchChanged, so it already carries the raised search
        // flag when it is saved in settings.
        settings.setChangeSnapshot(ChangeTracker.getInstance().snapshot());

        // 更新.
        item.setSummary(MapUtils.nameOf(engineKeys[which], getString(R.string.custom)));
        // 更新列表.
        optionAdapter.notifyItemChanged(index);

        // 需要提示.
        showRestartDialog();
    }

    /**
     * The empty key stands for the custom engine, and after sorting it comes first; keys {b,
     * empty, a} sort to {empty, a, b}. If the stored key matches nothing, selected stays 0, which
     * is the custom row.
     */
    public final void showSearchEngineDialog(OptionItem item, int index) {
        // 读取所有搜索引擎.
        Map<String, String> data = MapUtils.all();

        // 自定义搜索引擎.
        data.put("", getString(R.string.custom));

        // 排列顺序.
        Set<String> keys = data.keySet();
        String[] engineKeys = keys.toArray(new String[0]);
        Arrays.sort(engineKeys);

        // 找到当前位置.
        int selected = 0;
        int size = engineKeys.length;
        String[] engineNames = new String[size];
        String currentKey = settings.getSearchEngine();
        for (int i = 0; i < size; ++i) {
            // No break, so a current key equal to several entries selects the last one; the names
            // array is filled in the same pass and in sorted key order.
            if (engineKeys[i].equals(currentKey)) {
                selected = i;
            }
            engineNames[i] = data.get(engineKeys[i]);
        }

        // 显示对话框.
        final int current = selected;
        DialogBuilder.with(requireContext())
                .setTitle(R.string.search_engine)
                .setSingleChoiceItems(engineNames, selected,
                        (parent, view, which, id) -> onSearchEngineSelected(current, engineKeys, item, index, parent, view, which, id))
                .show();
    }

    /**
     * which indexes both rows of languageTable; storing it in languageIndex makes the next dialog
     * preselect this row.
     */
    private void onLanguageSelected(OptionItem item, int index, AdapterView<?> parent, View view, int which, long rowid) {
        settings.setLanguage(languageTable[0][which]);
        // 更新.
        item.setSummary(languageTable[1][which]);
        optionAdapter.notifyItemChanged(index);

        // 更新索引.
        languageIndex = which;
    }

    /**
     * Row 0 stores the empty package, which clears the external app; languageIndex-style
     * bookkeeping keeps the dialog preselection in step.
     */
    private void onBrowserSelected(OptionItem item, int index, AdapterView<?> parent, View view, int which, long rowid) {
        settings.setExternalBrowser(browserPackages.get(which).first);
        // 更新.
        item.setSummary(browserPackages.get(which).second);
        optionAdapter.notifyItemChanged(index);

        // 更新索引.
        browserIndex = which;
    }

    /**
     * When the stored path is exactly the standard downloads directory name, the default/choose
     * dialog is skipped and the folder chooser opens at once.
     */
    public final void showDownloadPathChooser() {
        String path = settings.getDownloadPath();
        if (Environment.DIRECTORY_DOWNLOADS.equals(path)) {
            chooseDownloadFolder();
            return;
        }
        // 显示对话框.
        DialogBuilder builder = DialogBuilder.with(requireContext());
        builder.setTitle(R.string.download_location);
        builder.setItems(new String[]{getString(R.string.default_location), getString(R.string.choose_folder)}, (parent, view, which, id) -> onDownloadLocationChosen(parent, view, which, id));
        builder.show();
    }

    /**
     * Row 0 resets to the default location by storing null; row 1 opens the folder chooser.
     */
    private void onDownloadLocationChosen(AdapterView<?> parent, View view, int which, long rowid) {
        if (which == 0) {
            settings.setDownloadPath(null);
            refreshDownloadPath();
            return;
        }
        // 选择新的目录.
        chooseDownloadFolder();
    }

    /**
     * The delay is stored as the row index itself, the same number onItemClick preselects.
     */
    private void onDelaySelected(OptionItem item, int index, AdapterView<?> parent, View view, int which, long rowid) {
        settings.setDelay(which);
        // 更新.
        item.setSummary(ThemeUtils.arrayItem(requireContext(), R.array.delays, which));
        optionAdapter.notifyItemChanged(index);
    }

    /**
     * Any engine other than row 0 shows a restart notice; switching to row 0 shows none.
     */
    private void onWebEngineSelected(OptionItem item, int index, AdapterView<?> parent, View view, int which, long rowid) {
        settings.setWebEngine(which);
        // 更新
        item.setSummary(ThemeUtils.arrayItem(requireContext(), R.array.web_engines, which));
        optionAdapter.notifyItemChanged(index);

        if (which != 0) {
            MessageUtils.toast(requireContext(), R.string.web_engine_restart);
        }
    }

    /**
     * Called after every download path change to relabel the row from settings.
     */
    public final void refreshDownloadPath() {
        int index = optionAdapter.indexOf(14);
        OptionItem item = optionAdapter.getItem(index);
        if (item == null) {
            return;
        }
        // 更新路径.
        item.setSummary(settings.getDownloadPathLabel(requireContext()));
        optionAdapter.notifyItemChanged(index);
    }

    /**
     * From Lollipop the system tree picker is used, started at the stored value only when that
     * value is a URI; a missing picker app is logged. Older releases get a text input whose result
     * goes to onDirectoryPicked.
     */
    public final void chooseDownloadFolder() {
        String path = settings.getDownloadPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // 路径不合法.
                if (!FileUtils.isUri(path)) {
                    path = null;
                }
                openDocumentLauncher.launch(path == null ? null : Uri.parse(path));
            } catch (ActivityNotFoundException ex) {
                Timber.e(ex);
            }
            return;
        }

        // 显示对话框.
        DialogBuilder.with(requireContext())
            .setTitle(R.string.download_location)
            .setMessage(PathUtils.describe(File.separator))
            .addInput(path, getString(R.string.folder_path), 1)
            .setPositiveButton(android.R.string.ok, (view, result) ->
                onDirectoryPicked(view, result))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * A null URI means the picker was cancelled and the stored path stays as it was.
     */
    private void onDocumentPicked(Uri uri) {
        if (uri == null) {
            return;
        }

        // 保留目录访问权限.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContentResolver resolver = requireContext().getContentResolver();
            // Taking a persistable read and write grant keeps access to the tree after a restart,
            // so later downloads can still write there.
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // 设置文件记录.
        settings.setDownloadPath(uri.toString());
        // 更新路径.
        refreshDownloadPath();
    }

    /**
     * Both arguments are ignored; the licences page opens the same way from any row.
     */
    public final void openAboutPage(OptionItem item, int index) {
        FragmentNavigator.open(this, LicensesFragment.class);
    }

    private void onDisplayModeChanged(OptionItem item, int index, DialogBuilder dialog, boolean fromFullRefresh, int which) {
        // Stores the mode, relabels the row and closes the dialog, then brings the full-refresh
        // setting and its row into line with the new mode.
        settings.setDisplayMode(which);
        // 更新.
        item.setSummary(ThemeUtils.arrayItem(requireContext(), R.array.display_modes, which));
        optionAdapter.notifyItemChanged(index);

        // 关闭内容.
        dialog.dismiss();

        int fullRefreshIndex = optionAdapter.indexOf(29);
        if (fullRefreshIndex < 0) {
            return;
        }
        OptionItem fullRefreshItem = optionAdapter.getItem(fullRefreshIndex);
        if (fullRefreshItem == null) {
            return;
        }
        // Full refresh stays on only for modes other than 0 and 3. It also needs the option to be
        // already checked, or the dialog to have been opened from the option itself.
        // Picking mode 0 or 3 therefore always clears it.
        boolean fullRefresh = (which != 3 && which != 0);
        // For example, mode 1 with the row unchecked stays off when the dialog came from the mode
        // row, but turns on when it came from the full-refresh toggle.
        fullRefresh = fullRefresh && (fullRefreshItem.isChecked() || fromFullRefresh);

        // 更改设置状态.
        DisplayOptions displayOptions = settings.getDisplayOptions();
        // Settings are written and the row redrawn only when a value actually changes.
        if (displayOptions.isFullRefresh() != fullRefresh) {
            displayOptions.setFullRefresh(fullRefresh);
            settings.setDisplayOptions(displayOptions);
        }

        if (fullRefresh != fullRefreshItem.isChecked()) {
            fullRefreshItem.setChecked(fullRefresh);
            optionAdapter.notifyItemChanged(fullRefreshIndex);
        }
    }

    /**
     * Marks bookmarks as changed so other screens reload them after an import.
     */
    public final void markBookmarksChanged() {
        ChangeTracker.getInstance().setBookmarksChanged(true);
    }

    public final void pickBackupFile() {
        // Plain-text files take the legacy restore path and zip files the backup manager path; the
        // chosen URI goes to onBackupFileSelected.
        filePicker.pick(new String[]{"text/plain", "application/zip"}, this::onBackupFileSelected);
    }

    public final void onBackupFileSelected(final Uri uri) {
        // A file not found encrypted, including a null URI, is restored at once without a secret;
        // restoreFromUri then drops the null URI.
        if (!isEncryptedBackup(uri)) {
            restoreFromUri(uri, null);
            return;
        }

        // 输入密码.
        DialogBuilder
                .with(requireContext())
                .setTitle(R.string.backup_encrypted)
                .setMessage(R.string.backup_password_message)
                .addInput("", getString(R.string.password), 1)
                .setPositiveButton(android.R.string.ok, (view, result) ->
                        onRestoreConfirmed(uri, view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The progress dialog is shown before the io work starts; both onRestoreResult and
     * onRestoreFailed hide it again.
     */
    public final void restoreFromUri(Uri uri, String secret) {
        if (uri == null) {
            return;
        }

        showProgress();
        // 恢复.
        Single.fromCallable(() -> restoreBackup(uri, secret))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(this::onRestoreResult, this::onRestoreFailed);
    }

    private void onRestoreConfirmed(Uri uri, View view, DialogBuilder.DialogResult result) {
        // The password is digested with the same salt string that onPasswordEntered uses for
        // export, so a correct password gives the secret the backup was written with.
        String secret = CryptoUtils.digest(result.values[0], "BACKUP_SALT_PLACEHOLDER");
        restoreFromUri(uri, secret);
    }

    /**
     * Returns true as soon as any non-directory zip entry name ends in .enc. Files that cannot be
     * read as zip, and any IOException, give false, so such files go straight to an unencrypted
     * restore; the stream is closed in finally even on the early return.
     */
    public final boolean isEncryptedBackup(Uri uri) {
        if (uri == null) {
            return false;
        }

        try {
            ZipInputStream zis = new ZipInputStream(FileUtils.openInputStream(requireContext(), uri));
            try {
                // 枚举所有文件，检测有没有加密.
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (entry.getName().endsWith(".enc")) {
                        return true;
                    }
                }
                return false;
            } finally {
                zis.close();
            }
        } catch (IOException ex) {
            Timber.d(ex);
            return false;
        }
    }

    /**
     * Result codes: 2 for a missing name or a size of 0 or less, 3 above 64 MiB (67,108,864
     * bytes), 0 for success and 1 for failure; a 70,000,000 byte file returns 3.
     */
    private Integer restoreBackup(Uri uri, String secret) {
        String fileName = FileUtils.getFileName(requireContext(), uri);
        long size = FileUtils.getFileSize(requireContext(), uri);

        // 无效文件.
        if (fileName == null || size <= 0) {
            return 2;
        }

        // 最大64MB.
        if (size > 64 * 1024 * 1024) {
            return 3;
        }

        Timber.d("restore from %s, file name: %s", uri, fileName);
        // 判断是否是zip.
        boolean result;
        // The extension check ignores case, so a file named Backup.ZIP takes the zip path.
        if (fileName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
            // 放入临时文件夹.
            String cache = PathUtils.tempPath(requireContext(), "temp", UUID.randomUUID().toString() + ".zip");
            Uri target = cache == null ? null : Uri.fromFile(new File(cache));

            // 如果不能复制，就直接读取原文件.
            if (target != null && !FileUtils.copy(requireContext(), uri, Uri.fromFile(new File(cache)))) {
                target = null;
            }

            // 处理Zip文件.
            result = getBackupManager().restore(FileUtils.openInputStream(requireContext(), target != null ? target : uri), secret);
        } else {
            // Anything not ending in .zip is treated as a legacy text backup; lines are joined
            // without separators, and a read error is logged while whatever text was read is still
            // passed on.
            StringBuilder builder = new StringBuilder();
            try {
                // 读取所有行.
                BufferedReader reader = new BufferedReader(new InputStreamReader(FileUtils.openInputStream(requireContext(), uri)));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }

            // 处理
            result = LegacyRestore
                    .restore(settings, AppServices.bookmarks(), AppServices.history(), checker, SettingsHolder.getSharedSettings().getPreferences(), AppServices.downloads(), builder.toString());
        }

        // 0: 成功, 1: 失败.
        return result ? 0 : 1;
    }

    /**
     * Success reloads the whole list because a restore may change any setting; code 3 gets its own
     * message, while codes 1 and 2 share the generic failure message.
     */
    private void onRestoreResult(Integer result) {
        hideProgress();
        if (result.intValue() == 0) {
            MessageUtils.toast(requireContext(), R.string.restore_done);
            // 重新加载选项.
            loadSettingsItems();
        } else if (result.intValue() == 3) {
            MessageUtils.toast(requireContext(), R.string.file_too_large);
        } else {
            MessageUtils.toast(requireContext(), R.string.restore_failed);
        }
    }

    private void onRestoreFailed(Throwable error) {
        hideProgress();
        Timber.e(error);
    }

    /**
     * Needs settings and checker already injected; the first call builds the manager and later
     * calls return the same one.
     */
    public BackupManager getBackupManager() {
        if (backupManager == null) {
            backupManager = new BackupManager(requireContext(), settings, AppServices.bookmarks(), checker, SettingsHolder.getSharedSettings().getPreferences(), AppServices.history(), AppServices.downloads(), AppServices.shortcuts(), AppServices.passwords());
        }
        return backupManager;
    }

    public final void importHtmlBookmarks() {
        // Only HTML files are offered; the choice goes to onHtmlFileSelected.
        filePicker.pick(new String[]{"text/html"}, this::onHtmlFileSelected);
    }

    /**
     * Follows the same progress and io-thread pattern as restoreFromUri, bound to the view
     * lifecycle.
     */
    public final void onHtmlFileSelected(final Uri uri) {
        if (uri == null) {
            return;
        }

        showProgress();
        // 统计.
        Single.fromCallable(() -> importBookmarksFrom(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(this::onHtmlImported, this::onHtmlImportFailed);
    }

    /**
     * Zero or fewer imported bookmarks only shows a message; otherwise the count is shown and the
     * bookmarks-changed flag is set.
     */
    private void onHtmlImported(Integer count) {
        hideProgress();
        if (count <= 0) {
            MessageUtils.toast(requireContext(), R.string.no_bookmarks_imported);
            return;
        }
        // 标记使用.
        MessageUtils.toast(requireContext(), getString(R.string.bookmarks_imported, count));
        markBookmarksChanged();
    }

    private void onHtmlImportFailed(Throwable error) {
        hideProgress();
        Timber.e(error);
    }

    /**
     * The file name joins the app label, the bookmarks name and the view's dateStamp with
     * underscores and ends in .html.
     */
    public final void exportHtmlBookmarks() {
        String name = requireContext().getResources().getString(R.string.app_label) + "_" +
                requireContext().getResources().getString(R.string.bookmarks_file_name) +
                "_" + dateStamp + ".html";
        htmlSaver.save(name, this::onHtmlFileCreated);
    }

    /**
     * A null URI means the save was cancelled. Unlike import and restore, this chain lasts until
     * the fragment's ON_DESTROY rather than the view lifecycle.
     */
    public final void onHtmlFileCreated(Uri uri, String name) {
        if (uri == null) {
            return;
        }

        showProgress();
        Single.fromCallable(() -> exportBookmarksTo(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.untilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(count -> showExportResult(name, count), error -> onHtmlExportFailed(error));
    }

    /**
     * Any exception is logged and 0 returned, which onHtmlImported reports as no bookmarks
     * imported; the stream is closed in finally when it was opened.
     */
    private Integer importBookmarksFrom(Uri uri) {
        try {
            InputStream stream = FileUtils.openInputStream(requireContext(), uri);
            try {
                // 读取书签数.
                Pair<List<FolderEntry>, List<BookmarkEntry>> bookmarks = ZipCryptoUtils.readBookmarksHtml(stream);
                return bookmarkStore.importBookmarks(bookmarks);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return 0;
    }

    /**
     * count stays 0 if opening, writing or closing throws, and showExportResult reports 0 as a
     * failed export.
     */
    private Integer exportBookmarksTo(Uri uri) {
        int count = 0;
        try {
            OutputStream stream = FileUtils.openOutputStream(requireContext(), uri);
            try {
                // 导出.
                count = ZipCryptoUtils.writeBookmarksHtml(stream, Pair.create(bookmarkStore.getFolders(), bookmarkStore.getBookmarks()));
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return count;
    }

    /**
     * 0 means the export failed; a positive count shows an alert naming the file, or a plain saved
     * message when no name is known.
     */
    private void showExportResult(String name, Integer count) {
        hideProgress();
        if (count == 0) {
            MessageUtils.toast(requireContext(), R.string.export_failed);
            return;
        } else if (count <= 0) {
            return;
        }
        if (name != null) {
            MessageUtils
                    .showAlert(requireContext(), getString(R.string.tip), getString(R.string.saved_file, name));
        } else {
            MessageUtils.toast(requireContext(), R.string.saved);
        }
    }

    private void onHtmlExportFailed(Throwable error) {
        hideProgress();
        Timber.e(error);
    }

    /**
     * The add order here is the on-screen order, and the rows with ids 36 and 35 appear only from
     * their API levels. setItems replaces every row, so the same method serves both the first
     * build and the reload after a restore.
     */
    public final void loadSettingsItems() {
        List<OptionItem> settingsItems = new ArrayList<>();
        settingsItems.add(new OptionItem(26, getString(R.string.tab_settings)));
        settingsItems.add(new OptionItem(2, getString(R.string.controls)));
        settingsItems.add(new OptionItem(3, getString(R.string.app_icon)));
        settingsItems.add(new OptionItem(4, getString(R.string.files)));
        settingsItems.add(new OptionItem(5, getString(R.string.reading)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settingsItems.add(new OptionItem(36, getString(R.string.engine_settings)));
        }
        settingsItems.add(new OptionItem(6, getString(R.string.general)));
        settingsItems.add(new OptionItem(30, getString(R.string.tasks)));
        settingsItems.add(new OptionItem(32, getString(R.string.display_page)));
        settingsItems.add(new OptionItem(28, getString(R.string.trusted_sites)));
        settingsItems.add(new OptionItem(37, getString(R.string.shortcuts)));
        settingsItems.add(new OptionItem(9, getString(R.string.search_engine), MapUtils.nameOf(settings.getSearchEngine(), getString(R.string.custom))));
        int homeMode = settings.getHomePageMode();
        // Mode 3 shows the custom URL itself; other modes show the matching home_pages label.
        settingsItems.add(new OptionItem(10, getString(R.string.homepage), homeMode == 3 ? settings.getHomePage() : ThemeUtils.arrayItem(requireContext(), R.array.home_pages, homeMode)));
        settingsItems.add(new OptionItem(31, getString(R.string.advanced)));
        settingsItems.add(new OptionItem(34, getString(R.string.hardware)));
        // Subtracts one to turn the 1-based stored orientation into the label row.
        settingsItems.add(new OptionItem(13, getString(R.string.screen_orientation), ThemeUtils.arrayItem(requireContext(), R.array.orientations, settings.getScreenOrientation() - 1)));
        settingsItems.add(new OptionItem(14, getString(R.string.download_location), settings.getDownloadPathLabel(requireContext())));
        // 文字和语言.
        loadLanguageOptions();
        // Relies on loadLanguageOptions just above to fill languageTable and languageIndex before
        // the label is read.
        settingsItems.add(new OptionItem(15, getString(R.string.language), languageTable[1][languageIndex]));
        // 浏览器.
        loadBrowserOptions();
        // Relies on loadBrowserOptions just above; browserIndex picks the label, and entry 0
        // always exists.
        settingsItems.add(new OptionItem(27, getString(R.string.external_app), browserPackages.get(browserIndex).second));
        settingsItems.add(new OptionItem(18, getString(R.string.repair_shortcuts)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settingsItems.add(new OptionItem(35, getString(R.string.rules), settings.getRuleSummary()));
        }
        settingsItems.add(new OptionItem(19, getString(R.string.site_settings), getString(R.string.site_settings_summary)));
        settingsItems.add(new OptionItem(20, getString(R.string.import_export_bookmarks)));
        settingsItems.add(new OptionItem(21, getString(R.string.restore)));
        settingsItems.add(new OptionItem(22, getString(R.string.backup), getString(R.string.backup_summary)));
        settingsItems.add(new OptionItem(23, getString(R.string.web_engine), ThemeUtils.arrayItem(requireContext(), R.array.web_engines, settings.getWebEngine())));
        settingsItems.add(new OptionItem(33, getString(R.string.auto_restore), getString(R.string.auto_restore_summary), settings.getDisplayOptions().isAutoRestore()));
        settingsItems.add(new OptionItem(24, getString(R.string.share_app)));

        optionAdapter.setItems(settingsItems);
        // 更新状态.
        refreshControlsItem();
        refreshZoomItem();
    }

    /**
     * An existing dialog is shown again instead of being rebuilt; it cannot be cancelled by back
     * or outside taps, so it stays up until the background work calls hideProgress.
     */
    public final void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
            return;
        }
        // 构建对话框.
        progressDialog = DialogBuilder.with(requireContext())
            .setProgressMessage(R.string.please_wait)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Clearing the field after dismiss makes the next showProgress build a fresh dialog; with two
     * tasks running at once, the first to finish closes the one shared dialog.
     */
    public final void hideProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Shown after a search engine change; the restart button calls ClearDataUtils.restart and
     * cancel does nothing.
     */
    public final void showRestartDialog() {
        DialogBuilder
                .with(requireContext())
                .setTitle(R.string.search_engine)
                .setMessage(R.string.search_engine_restart)
                .setPositiveButton(R.string.restart, (view, result) ->
                    onRestartClicked(view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onRestartClicked(View view, DialogBuilder.DialogResult result) {
        ClearDataUtils.restart(requireContext());
    }

    /**
     * The name joins the app label, the backup name and dateStamp and ends in .zip; the saved URI
     * goes to onZipBackupFileCreated.
     */
    public final void exportZipBackup() {
        String name = getString(R.string.app_label) + "_" + getString(R.string.backup_file_name) + "_" + dateStamp + ".zip";
        zipSaver.save(name, this::onZipBackupFileCreated);
    }

    /**
     * An empty selection returns and keeps the earlier backupFlags. Rows map to bits: bookmarks 2,
     * history 4, downloads 8, user scripts 0x10, settings 1, passwords 0x20, so rows 0 and 4 give
     * 3.
     */
    private void onFlagsChosen(View view, DialogBuilder.DialogResult result) {
        if (result.checkedItems == null || result.checkedItems.length == 0) {
            return;
        }
        // 构建标记.
        backupFlags = 0;
        int count = result.checkedItems.length;
        for (int i = 0; i < count; ++i) {
            switch (result.checkedItems[i]) {
                case 0: {
                    backupFlags |= 2;
                    break;
                }
                case 1: {
                    backupFlags |= 4;
                    break;
                }
                case 2: {
                    backupFlags |= 8;
                    break;
                }
                case 3: {
                    backupFlags |= 0x10;
                    break;
                }
                case 4: {
                    backupFlags |= 1;
                    break;
                }
                case 5: {
                    backupFlags |= 0x20;
                    break;
                }
            }
        }

        // 去除不支持的选项.
        if ((backupFlags & 0x20) != 0 && AppServices.passwords().isLocked()) {
            // The passwords bit is dropped while the password store is locked, so that data is
            // left out and no encryption prompt follows.
            backupFlags &= ~0x20;
        }

        // If the only choice was passwords and it was just dropped, the mask is 0 and no backup
        // starts.
        if (backupFlags != 0) {
            confirmBackupEncryption();
        }
    }

    /**
     * Without the passwords bit the save dialog opens at once; with it, a confirmation and then a
     * password input come first, and the export starts from the password callback.
     */
    public final void confirmBackupEncryption() {
        if ((backupFlags & 0x20) == 0) {
            exportZipBackup();
            return;
        }

        confirmer.confirm(
                getString(R.string.backup),
                getString(R.string.backup_encrypt_passwords),
                new ConfirmAction(requireContext())
                {
                    @Override
                    public void onConfirmed() {
                        DialogBuilder
                                .with(SettingsFragment2.this.requireContext())
                                .setTitle(R.string.backup_password)
                                .setMessage(R.string.backup_password_message_set)
                                .addInput("", SettingsFragment2.this.getString(R.string.password), 1)
                                .setPositiveButton(android.R.string.ok, (view, result) -> onPasswordEntered(view, result))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }

                    private void onPasswordEntered(View view, DialogBuilder.DialogResult result) {
                        // The digest waits in pendingPassword until the save target is chosen,
                        // since exportZipBackup only opens the save dialog.
                        pendingPassword = CryptoUtils.digest(result.values[0], "BACKUP_SALT_PLACEHOLDER");
                        SettingsFragment2.this.exportZipBackup();
                    }
                }
        );
    }

    /**
     * Rows 0 to 4 start ticked and the passwords row does not; below JELLY_BEAN_MR2 only the first
     * five labels are offered, so bit 0x20 cannot be chosen there.
     */
    public final void showBackupOptions() {
        String[] options = new String[]{
            getString(R.string.bookmarks_file_name),
            getString(R.string.history),
            getString(R.string.downloads),
            getString(R.string.user_scripts),
            getString(R.string.settings_data),
            getString(R.string.saved_passwords)
        };

        // 低版本不显示最后一项.
        DialogBuilder.with(requireContext())
                .setTitle(getString(R.string.backup))
                .setMultiChoiceItems(Arrays.copyOf(options, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 5 : 6), new int[]{0, 1, 2, 3, 4})
                .setPositiveButton(android.R.string.ok, (view, result) ->
                        onFlagsChosen(view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void onZipBackupFileCreated(Uri uri, String name) {
        if (uri == null) {
            return;
        }

        // The secret is copied and the field cleared before the io work, so a later backup made
        // without a password cannot pick up this one.
        String secret = pendingPassword;
        pendingPassword = null;

        showProgress();
        // 导出.
        Single.fromCallable(() -> exportBackup(secret, uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.untilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(result -> showExportComplete(name, result), this::onZipBackupFailed);
    }

    /**
     * A false result only hides the progress dialog and shows no message; true shows an alert
     * naming the file, or a plain done message when no name is known.
     */
    private void showExportComplete(String name, Boolean result) {
        hideProgress();
        if (!result) {
            return;
        }
        if (name != null) {
            MessageUtils
                    .showAlert(requireContext(), R.string.tip, requireContext().getString(R.string.backup_saved, name));
        } else {
            MessageUtils.toast(requireContext(), R.string.backup_done);
        }
    }

    private void onZipBackupFailed(Throwable error) {
        hideProgress();
        Timber.e(error);
    }

    /**
     * The backup is first written to a temp file named with a random UUID and then copied to the
     * target URI. If no temp path exists or writing the file fails, it is written straight to the
     * target stream instead; a failed copy returns false with no second attempt.
     */
    private Boolean exportBackup(String secret, Uri uri) {
        // 先存储到本地存储.
        String cache = PathUtils.tempPath(requireContext(), "temp", UUID.randomUUID().toString() + ".zip");
        BackupManager manager = getBackupManager();
        // 无法存储, 就直接写入目标流.
        return cache != null && manager.exportToFile(new File(cache), backupFlags, secret)
                ? FileUtils.copy(requireContext(), Uri.fromFile(new File(cache)), uri)
                : manager.exportToStream(FileUtils.openOutputStream(requireContext(), uri), backupFlags, secret);
    }
}
