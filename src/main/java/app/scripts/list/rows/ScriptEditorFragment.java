/*
 * Edits one installed script as a list. It shows a name row, a run-at row, include and exclude URL
 * patterns each with an add row, required files and resources when there are any, and action rows
 * for the source and deletion. Script data lives in ScriptViewModel: it loads and changes the
 * script, and each change it posts makes refreshRows rebuild every row and diff the result into
 * the adapter. Row clicks go to one handler per row class, which picks a dialog by the row's id or
 * type; dialog results call back into the view model. Source edits go through
 * ScriptSettingsFragment and return as a fragment result.
 */
package app.scripts.list.rows;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import download.util.DownloadUtils;
import lib.core.data.scripts.model.ScriptInfo;
import lib.core.script.store.model.ParsedScript;
import lib.core.ui.bundle.BundleBuilder;
import lib.core.ui.dialog.DialogBuilder;
import toolkit.ui.lib.list.TypedAdapter;
import kit.ui.core.rows.ValueRowBinder;
import kit.ui.core.rows.ValueRow;
import lib.kit.ui.groups.GroupHeaderBinder;
import lib.kit.ui.groups.GroupHeader;
import lib.core.ui.rows.ToggleDelegate;
import lib.core.ui.rows.ToggleRow;
import lib.core.ui.util.FragmentNavigator;
import lib.common.android.util.MessageUtils;
import lib.core.ui.util.StringUtils;
import lib.ui.kit.widget.OptionBar;

import app.scripts.ScriptSettingsFragment;
import app.main.settings.delegates.BaseDelegate;
import app.main.settings.delegates.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.main.common.ScriptDetailFragment;
import app.core.common.rx.LifecycleTransformers;
import app.main.graphics.DrawableUtils;
import app.core.AppServices;
import app.ui.util.BrowserUtils;
import app.main.common.utils.DateFormatUtils;
import app.main.common.util.SnackbarUtils;
import app.common.ui.BaseListFragment;
import mark.via.R;

public class ScriptEditorFragment extends BaseListFragment {
    /**
     * Created in onCreate; every other method assumes it is set.
     */
    public ScriptViewModel viewModel;

    /**
     * Set in onViewCreated; refreshRows and the file-row methods assume the binders are
     * registered.
     */
    public TypedAdapter adapter;
    /**
     * Limits the scroll to a missing dependency to the first build of rows; later refreshes never
     * scroll.
     */
    public boolean initialScrollDone = false;

    // Scroll to the first missing dependency once the rows are shown.
    public boolean showDependencies = false;

    /**
     * Any pattern row, user-added or not, can be removed through the dialog's delete button.
     */
    private void onDeleteClicked(UrlItem row, View view) {
        viewModel.removeUrl(row);
    }

    public static Bundle argsForId(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    /**
     * view_dependencies is written only when true; onViewCreated reads its absence as false.
     */
    public static Bundle argsForScript(String key, boolean viewDependencies) {
        Bundle args = new Bundle();
        args.putString("script_id", key);
        if (viewDependencies) {
            args.putBoolean("view_dependencies", true);
        }
        return args;
    }

    /**
     * The ids match the ValueRows from buildRows: 5 name, 3 run-at, 4 edit source, 6 delete; any
     * other id does nothing.
     */
    private void onRowAction(View v, int pos, ValueRow row) {
        switch (row.getId()) {
            case 3: {
                showRunAtPicker();
                break;
            }
            case 4: {
                openScriptSettings();
                break;
            }
            case 6: {
                showDeleteDialog();
                break;
            }
            case 5: {
                showScriptDetails();
                break;
            }
        }
    }

    /**
     * Type 1 is the include add row and 2 the exclude add row from buildRows.
     */
    private void onToggleRow(View v, int pos, ToggleRow row) {
        switch (row.getType()) {
            case 1:
                showAddPatternDialog(true);
                break;
            case 2:
                showAddPatternDialog(false);
                break;
        }
    }

    private void onUrlRowClick(View v, int pos, UrlItem item) {
        showPatternDialog(item);
    }

    private void onFileRowClick(View v, int pos, FileItem item) {
        showFileInfo(item, pos);
    }

    /**
     * The change value is unused; every change rebuilds all rows.
     */
    private void onScriptChanged(Void change) {
        refreshRows();
    }

    /**
     * values[0] is the one input from showAddPatternDialog; include picks the list that gets the
     * pattern.
     */
    private void onPatternAdded(boolean include, View view, DialogBuilder.DialogResult result) {
        viewModel.addPattern(result.values[0], include);
    }

    /**
     * which indexes runAts, so entry 0 sets 0 and entries 1 to 3 set a fixed run-at constant.
     */
    private void onRunAtChosen(int[] runAts, AdapterView<?> parent, View view, int which, long id) {
        viewModel.setRunAt(runAts[which]);
    }

    /**
     * Leaves the screen right after asking the view model to delete.
     */
    private void onDeleteConfirmed(View view, DialogBuilder.DialogResult result) {
        viewModel.delete();
        getParentFragmentManager().popBackStack();
    }

    private void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Called from redownloadFile on an io thread, so it may block.
     */
    private Boolean redownload(String url) {
        return viewModel.redownload(url);
    }

    /**
     * On failure a toast names the file by the name guessed from its URL; on success only that
     * file's row is rebound, which makes FileItemDelegate check the file on disk again.
     */
    private void onFileRedownloaded(String url, Boolean result) {
        if (!result) {
            String name = DownloadUtils.guessFileName(url, null, null);
            MessageUtils.toast(requireContext(), getString(R.string.script_delete_error, name));
            return;
        }
        refreshFileRow(url);
    }

    /**
     * Reloads the script by the id the editor returned and passes the id on under "editor_result".
     * The stored result is cleared whether or not it held an id.
     */
    private void onScriptResult(String key, Bundle result) {
        if (result != null && result.containsKey("id")) {
            int id = result.getInt("id");
            viewModel.loadScript(id);

            Bundle passResult = BundleBuilder.create().putInt("id", id).build();
            getParentFragmentManager().setFragmentResult("editor_result", passResult);
        }
        getParentFragmentManager().clearFragmentResult("script_result_v2");
    }

    private void onPatternEdited(UrlItem item, View view, DialogBuilder.DialogResult result) {
        // Only user-added patterns get an input in showPatternDialog, so only they are replaced;
        // an empty result is ignored.
        if (item.isUserAdded() && result.values != null && result.values.length > 0) {
            viewModel.replacePattern(item, result.values[0]);
        }
    }

    private void onRedownloadClick(FileItem item, View v, DialogBuilder.DialogResult result) {
        redownloadFile(item.getUrl());
    }

    private void copyToClipboard(FileItem item, View view) {
        MessageUtils.copyText(requireContext(), item.getUrl(), R.string.info_copied_id);
    }

    private void openScriptDetail(FileItem item, View view) {
        FragmentNavigator.open(this, ScriptDetailFragment.class, ScriptDetailFragment.argsFor(item.getPath()));
    }

    /**
     * Nothing is deleted unless OK is pressed.
     */
    public final void showDeleteDialog() {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.title_delete_script)
                .setMessage(R.string.delete_script_info)
                .setPositiveButton(android.R.string.ok, (view, result) -> onDeleteConfirmed(view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment through the app's factory, so it outlives configuration changes
        // while the fragment exists.
        viewModel = new ViewModelProvider(this, AppServices.viewModelFactory()).get(ScriptViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Accepts either set of arguments from argsForId or argsForScript; with neither an id nor
        // a key, no adapter is set and nothing loads.
        int id = getArguments() == null ? -1 : getArguments().getInt("id", -1);
        String key = getArguments() == null ? null : getArguments().getString("script_id", null);
        if (id == -1 && TextUtils.isEmpty(key)) {
            return;
        }
        showDependencies = getArguments() != null && getArguments()
                .getBoolean("view_dependencies", false);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty; rows arrive once the view model reports a change.
        adapter = new TypedAdapter(Collections.emptyList());

        // The adapter picks a binder by the item's class, so every class that buildRows emits
        // needs a registration here.
        BaseDelegate actionDelegate = new ValueRowBinder();
        actionDelegate.setOnItemClickListener((ItemClickListener<ValueRow>) (v, pos, row) -> onRowAction(v, pos, row));
        adapter.register(ValueRow.class, actionDelegate);

        BaseDelegate toggleDelegate = new ToggleDelegate();
        toggleDelegate.setOnItemClickListener((ItemClickListener<ToggleRow>) (v, pos, row) -> onToggleRow(v, pos, row));
        adapter.register(ToggleRow.class, toggleDelegate);

        BaseDelegate urlDelegate = new UrlItemDelegate();
        urlDelegate.setOnItemClickListener((ItemClickListener<UrlItem>) (v, pos, row) -> onUrlRowClick(v, pos, row));
        adapter.register(UrlItem.class, urlDelegate);

        GroupHeaderBinder headerDelegate = new GroupHeaderBinder();
        adapter.register(GroupHeader.class, headerDelegate);

        BaseDelegate fileDelegate = new FileItemDelegate();
        fileDelegate.setOnItemClickListener((ItemClickListener<FileItem>) (v, pos, row) -> onFileRowClick(v, pos, row));
        adapter.register(FileItem.class, fileDelegate);

        recyclerView.setAdapter(adapter);

        // Bound to the view's lifecycle, so updates stop once the view is destroyed.
        viewModel.getChanges().observe(getViewLifecycleOwner(), change ->
                onScriptChanged(change));
        // A key is used over the numeric id when both are given.
        if (key != null) {
            viewModel.loadScript(key);
        } else {
            viewModel.loadScript(id);
        }
    }

    public final void submitRows(List<Object> rows) {
        // The diff is computed while the adapter still holds the old items; calling setItems first
        // would diff the new list against itself and dispatch no changes.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new RowDiffCallback(adapter.getItems(), rows));

        adapter.setItems(rows);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Rebinds the first FileItem with this URL; does nothing when no row matches.
     */
    public final void refreshFileRow(String url) {
        List<?> cur = adapter.getItems();
        int idx = -1;
        for (int i = 0, size = cur.size(); i < size; i++) {
            if (cur.get(i) instanceof FileItem) {
                FileItem r = (FileItem) cur.get(i);
                if (url.equals(r.getUrl())) {
                    idx = i;
                    break;
                }
            }
        }
        if (idx == -1) {
            return;
        }
        adapter.notifyItemChanged(idx);
    }

    @Override
    public void onToolbarReady(@NonNull OptionBar toolbar) {
        super.onToolbarReady(toolbar);
        SnackbarUtils.setTitle(toolbar, R.string.title_script);
    }

    public final void refreshRows() {
        submitRows(buildRows());

        if (!initialScrollDone) {
            // Set before the showDependencies check, so even a first build with nothing missing
            // rules out later scrolls.
            initialScrollDone = true;
            if (showDependencies) {
                int idx = -1;
                List<?> cur = adapter.getItems();
                for (int i = 0, size = cur.size(); i < size; i++) {
                    if (cur.get(i) instanceof FileItem) {
                        FileItem r = (FileItem) cur.get(i);
                        if (!r.isPresent()) {
                            idx = i;
                            break;
                        }
                    }
                }
                if (idx >= 0) {
                    int finalIdx = idx;
                    // Posted so the scroll runs after the recycler has laid out the newly
                    // dispatched rows.
                    recyclerView.post(() -> scrollToPosition(finalIdx));
                }
            }
        }
    }

    /**
     * Checks the file on disk and rebinds the row at pos only when its present flag changes. A
     * missing file offers a re-download or copying the URL; an existing one lists its path,
     * modified time and size. A null or empty path skips the check, so the dialog shows only the
     * URL and has no detail button.
     */
    public final void showFileInfo(FileItem row, int pos) {
        List<Pair<String, String>> rows = new ArrayList<>();
        rows.add(Pair.create(getString(R.string.detail_url), row.getUrl()));
        File f = null;
        boolean ready = true;
        if (row.getPath() != null && !row.getPath().isEmpty()) {
            f = new File(row.getPath());
            if (!f.exists()) {
                ready = false;
            } else {
                rows.add(Pair.create(getString(R.string.detail_path), f.getAbsolutePath()));
                rows.add(Pair.create(getString(R.string.detail_updated), DateFormatUtils.formatDateTime(requireContext(), f.lastModified())));
                rows.add(Pair.create(getString(R.string.detail_size), BrowserUtils.formatSize(f.length())));
            }
        }
        if (!ready) {
            if (row.isPresent()) {
                row.setPresent(false);
                adapter.notifyItemChanged(pos);
            }
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.verify_title)
                    .setMessage(R.string.verify_script_info)
                    .setPositiveButton(R.string.menu_check_file, (view, result) -> onRedownloadClick(row, view, result))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setNeutralButton(R.string.menu_copy_id, view -> copyToClipboard(row, view))
                    .show();
            return;
        }
        if (!row.isPresent()) {
            row.setPresent(true);
            adapter.notifyItemChanged(pos);
        }
        DialogBuilder dialog = DialogBuilder.with(requireContext())
                .setTitle(R.string.verify_title)
                .setMessage(StringUtils.buildDetails(rows))
                .setPositiveButton(android.R.string.ok, null);
        if (f != null) {
            dialog.setNeutralButton(R.string.tab_detail, view -> openScriptDetail(row, view));
        }
        dialog.show();
    }

    /**
     * Reached from the name row, which buildRows adds only while a script is loaded. Author,
     * homepage and license appear only when non-empty and size only when non-zero; the other rows
     * always appear.
     */
    public final void showScriptDetails() {
        List<Pair<String, String>> rows = new ArrayList<>();
        ScriptInfo info = viewModel.getScript();
        rows.add(Pair.create(getString(R.string.detail_name), info.getName()));
        rows.add(Pair.create(getString(R.string.detail_description), info.getDescription()));
        if (!TextUtils.isEmpty(info.getAuthor())) {
            rows.add(Pair.create(getString(R.string.detail_author), info.getAuthor()));
        }
        if (!TextUtils.isEmpty(info.getHomepage())) {
            rows.add(Pair.create(getString(R.string.detail_homepage), info.getHomepage()));
        }
        if (!TextUtils.isEmpty(info.getLicense())) {
            rows.add(Pair.create(getString(R.string.detail_license), info.getLicense()));
        }
        rows.add(Pair.create(getString(R.string.detail_updated), DateFormatUtils.formatDateTime(requireContext(), info.getModified())));
        rows.add(Pair.create(getString(R.string.detail_created), DateFormatUtils.formatDateTime(requireContext(), info.getCreated())));

        if (viewModel.getSize() != 0) {
            rows.add(Pair.create(getString(R.string.detail_size), BrowserUtils.formatSize(viewModel.getSize())));
        }
        DialogBuilder.with(requireContext())
                .setTitle(R.string.menu_script_details)
                .setMessage(StringUtils.buildDetails(rows))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * One dialog serves both lists; include picks the title, the input's label string and, through
     * onPatternAdded, the target list.
     */
    public final void showAddPatternDialog(boolean include) {
        DialogBuilder.with(requireContext())
                .setTitle(include ? R.string.title_include_pattern : R.string.title_exclude_pattern)
                .addInput("https://*/*", getString(include ? R.string.menu_retain : R.string.menu_reverse), 1)
                .setPositiveButton(android.R.string.ok, (view, result) -> onPatternAdded(include, view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Include and exclude sections always appear with their add rows, even when empty; file
     * sections appear only when they have items.
     */
    public final List<Object> buildRows() {
        List<Object> next = new ArrayList<>();

        ScriptInfo info = viewModel.getScript();
        if (info != null) {
            next.add(new ValueRow(5, info.getName(), info.getDescription()));

            // An override, when runAtName gives it a name, takes precedence. Otherwise the
            // script's own value is shown, e.g. document-end through run_at_current, or
            // run_at_disabled when that value has no name either.
            String runAt = runAtName(viewModel.getRunAtOverride());
            if (runAt.isEmpty()) {
                runAt = runAtName(viewModel.getRunAt());
                String res;
                if (runAt.isEmpty()) {
                    res = getString(R.string.run_at_disabled);
                } else {
                    res = getString(R.string.run_at_current, runAt);
                }
                runAt = res;
            }

            next.add(new ValueRow(3, getString(R.string.run_at_title), runAt));
        }

        List<UrlItem> userIncludes = viewModel.getIncludes();
        GroupHeader header = new GroupHeader(getString(R.string.header_url_includes));
        next.add(header);

        if (userIncludes != null && !userIncludes.isEmpty()) {
            next.addAll(userIncludes);
        }
        ToggleRow toggleRow = new ToggleRow(1, getString(R.string.title_include_pattern),
                DrawableUtils.getIcon(requireContext(), R.drawable.ic_reverse_more, R.string.desc_reverse_more));
        next.add(toggleRow);

        List<UrlItem> userExcludes = viewModel.getExcludes();
        header = new GroupHeader(getString(R.string.header_url_excludes));
        next.add(header);

        if (userExcludes != null && !userExcludes.isEmpty()) {
            next.addAll(userExcludes);
        }
        toggleRow = new ToggleRow(2, getString(R.string.title_exclude_pattern),
                DrawableUtils.getIcon(requireContext(), R.drawable.ic_reverse_more, R.string.desc_reverse_more));
        next.add(toggleRow);

        // Unlike the pattern lists, these are not null-checked, so the view model must return
        // lists.
        List<FileItem> requires = viewModel.getRequires();
        if (!requires.isEmpty()) {
            header = new GroupHeader(getString(R.string.header_url_scripts));
            next.add(header);
            next.addAll(requires);
        }

        List<FileItem> resources = viewModel.getResources();
        if (!resources.isEmpty()) {
            header = new GroupHeader(getString(R.string.header_url_resources));
            next.add(header);
            next.addAll(resources);
        }

        next.add(new GroupHeader(getString(R.string.header_script_actions)));
        next.add(new ValueRow(4, getString(R.string.user_scripts_label)));
        next.add(new ValueRow(6, getString(R.string.title_delete_script)));
        return next;
    }

    /**
     * Any value other than the four constants gives "", which callers treat as having no value.
     */
    public final String runAtName(int val) {
        switch (val) {
            case ParsedScript.DOCUMENT_START:
                return "document-start";
            case ParsedScript.DOCUMENT_END:
                return "document-end";
            case ParsedScript.DOCUMENT_IDLE:
                return "document-idle";
            case ParsedScript.CONTEXT_MENU:
                return "context-menu";
        }
        return "";
    }

    /**
     * The listener is registered before the editor opens so the saved id comes back to
     * onScriptResult; nothing happens while no script is loaded.
     */
    public final void openScriptSettings() {
        if (viewModel.getScript() == null) return;

        int id = viewModel.getScript().getId();
        getParentFragmentManager().setFragmentResultListener("script_result_v2", this, (requestKey, result) -> onScriptResult(requestKey, result));
        FragmentNavigator.open(this, ScriptSettingsFragment.class, ScriptSettingsFragment.createArgs(id));
    }

    public void showRunAtPicker() {
        int runValue = viewModel.getRunAt();
        int override = viewModel.getRunAtOverride();

        // Entry 0 stands for the script's own run-at value.
        int[] runAts = new int[]{0, ParsedScript.DOCUMENT_START, ParsedScript.DOCUMENT_END, ParsedScript.DOCUMENT_IDLE};
        String[] runNames = new String[4];

        // Preselects the entry equal to the override; entry 0 stays selected when none matches.
        int selected = 0;
        for (int i = 1; i < 4; i++) {
            runNames[i] = runAtName(runAts[i]);
            if (override == runAts[i]) {
                selected = i;
            }
        }

        String runAt = runAtName(runValue);
        String prefix;
        if (runAt.isEmpty()) {
            prefix = getString(R.string.run_at_disabled);
        } else {
            prefix = getString(R.string.run_at_current, runAt);
        }
        // e.g. a script whose own value is document-idle labels entry 0 with run_at_current filled
        // with document-idle.
        runNames[0] = prefix;

        DialogBuilder.with(requireContext())
                .setTitle(R.string.run_at_title)
                .setSingleChoiceItems(runNames, selected, (parent, view, which, id) ->
                        onRunAtChosen(runAts, parent, view, which, id))
                .show();
    }

    public final void redownloadFile(String url) {
        MessageUtils.toast(requireContext(), R.string.info_check_updated);
        // The io thread runs the download and the main thread handles the result, bound to the
        // view lifecycle through LifecycleTransformers; errors are only logged as warnings.
        Single.fromCallable(() -> redownload(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(downloaded -> onFileRedownloaded(url, downloaded), Timber::w);
    }

    /**
     * User-added patterns get an editable input with OK and cancel; other patterns show the URL as
     * plain text with only OK. Both offer delete.
     */
    public final void showPatternDialog(UrlItem row) {
        DialogBuilder dialog = DialogBuilder.with(requireContext());
        dialog.setTitle(R.string.title_script);
        if (row.isUserAdded()) {
            dialog.addInput(row.getUrl(), getString(row.isInclude() ?
                            R.string.menu_retain : R.string.menu_reverse), 1);
        } else {
            dialog.setMessage(row.getUrl());
        }
        dialog.setNeutralButton(R.string.menu_delete, view -> onDeleteClicked(row, view));
        if (row.isUserAdded()) {
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setPositiveButton(android.R.string.ok, (view, result) -> onPatternEdited(row, view, result));
        } else {
            dialog.setPositiveButton(android.R.string.ok, null);
        }
        dialog.show();
    }
}
