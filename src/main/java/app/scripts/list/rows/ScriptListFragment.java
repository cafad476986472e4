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

public class ScriptListFragment extends BaseListFragment {
    public ScriptViewModel viewModel;

    public TypedAdapter adapter;
    public boolean initialScrollDone = false;

    // Scroll to the first unchecked dependency once the rows are shown.
    public boolean showDependencies = false;

    private void onDeleteClicked(UrlItem row, View view) {
        viewModel.removeUrl(row);
    }

    public static Bundle argsForId(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    public static Bundle argsForScript(String id, boolean viewDependencies) {
        Bundle args = new Bundle();
        args.putString("script_id", id);
        if (viewDependencies) {
            args.putBoolean("view_dependencies", true);
        }
        return args;
    }

    private void onRowAction(View v, int pos, ValueRow row) {
        switch (row.getId()) {
            case 3: {
                showRunAtPicker();
                break;
            }
            case 4: {
                openRunResults();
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

    private void onToggleRow(View v, int pos, ToggleRow row) {
        switch (row.getType()) {
            case 1:
                showAllUrlsDialog(true);
                break;
            case 2:
                showAllUrlsDialog(false);
                break;
        }
    }

    private void onScriptRowClick(View v, int pos, UrlItem item) {
        showScriptDialog(item);
    }

    private void onFileRowClick(View v, int pos, FileItem item) {
        showFileInfo(item, pos);
    }

    private void onScriptsChanged(Void next) {
        refreshRows();
    }

    private void onAllUrlsConfirmed(boolean checked, View view, DialogBuilder.DialogResult result) {
        viewModel.setAllUrls(result.values[0], checked);
    }

    private void onRunAtChosen(int[] runAts, AdapterView<?> parent, View view, int which, long id) {
        viewModel.setRunAt(runAts[which]);
    }

    private void onDeleteConfirmed(View view, DialogBuilder.DialogResult result) {
        viewModel.delete();
        getParentFragmentManager().popBackStack();
    }

    private void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    private Boolean deleteScript(String path) {
        return viewModel.deleteScript(path);
    }

    private void onScriptRemoved(String path, Boolean result) {
        if (!result) {
            String id = DownloadUtils.guessFileName(path, null, null);
            MessageUtils.toast(requireContext(), getString(R.string.script_delete_error, id));
            return;
        }
        removeRowForScript(path);
    }

    private void onScriptResult(String key, Bundle result) {
        if (result != null && result.containsKey("id")) {
            int id = result.getInt("id");
            viewModel.loadScript(id);

            Bundle passResult = BundleBuilder.create().putInt("id", id).build();
            getParentFragmentManager().setFragmentResult("editor_result", passResult);
        }
        getParentFragmentManager().clearFragmentResult("script_result_v2");
    }

    private void onTagEdited(UrlItem item, View view, DialogBuilder.DialogResult result) {
        if (item.isPattern() && result.values != null && result.values.length > 0) {
            viewModel.updateTag(item, result.values[0]);
        }
    }

    private void onRetryDelete(FileItem item, View v, DialogBuilder.DialogResult result) {
        checkScriptUpdate(item.getId());
    }

    private void copyToClipboard(FileItem item, View view) {
        MessageUtils.copyText(requireContext(), item.getId(), R.string.info_copied_id);
    }

    private void openScriptDetail(FileItem item, View view) {
        FragmentNavigator.open(this, ScriptDetailFragment.class, ScriptDetailFragment.argsFor(item.getPath()));
    }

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
        viewModel = new ViewModelProvider(this, AppServices.viewModelFactory()).get(ScriptViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int id = getArguments() == null ? -1 : getArguments().getInt("id", -1);
        String path = getArguments() == null ? null : getArguments().getString("script_id", null);
        if (id == -1 && StringUtils.isEmpty(path)) {
            return;
        }
        showDependencies = getArguments() != null && getArguments()
                .getBoolean("view_dependencies", false);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new TypedAdapter(Collections.emptyList());

        BaseDelegate actionDelegate = new ValueRowBinder();
        actionDelegate.setOnItemClickListener((ItemClickListener<ValueRow>) (v, pos, row) -> onRowAction(v, pos, row));
        adapter.register(ValueRow.class, actionDelegate);

        BaseDelegate toggleDelegate = new ToggleDelegate();
        toggleDelegate.setOnItemClickListener((ItemClickListener<ToggleRow>) (v, pos, row) -> onToggleRow(v, pos, row));
        adapter.register(ToggleRow.class, toggleDelegate);

        BaseDelegate urlDelegate = new UrlItemDelegate();
        urlDelegate.setOnItemClickListener((ItemClickListener<UrlItem>) (v, pos, row) -> onScriptRowClick(v, pos, row));
        adapter.register(UrlItem.class, urlDelegate);

        GroupHeaderBinder hd = new GroupHeaderBinder();
        adapter.register(GroupHeader.class, hd);

        BaseDelegate fileDelegate = new FileItemDelegate();
        fileDelegate.setOnItemClickListener((ItemClickListener<FileItem>) (v, pos, row) -> onFileRowClick(v, pos, row));
        adapter.register(FileItem.class, fileDelegate);

        recyclerView.setAdapter(adapter);

        viewModel.getScripts().observe(getViewLifecycleOwner(), rows ->
                onScriptsChanged(rows));
        if (path != null) {
            viewModel.loadScript(path);
        } else {
            viewModel.loadScript(id);
        }
    }

    public final void submitRows(List<Object> rows) {
        RowDiffCallback callback = new RowDiffCallback(adapter.getItems(), rows);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);

        adapter.setItems(rows);
        result.dispatchUpdatesTo(adapter);
    }

    public final void removeRowForScript(String path) {
        List<?> cur = adapter.getItems();
        int idx = -1;
        for (int i = 0, size = cur.size(); i < size; i++) {
            if (cur.get(i) instanceof FileItem) {
                FileItem r = (FileItem) cur.get(i);
                if (path.equals(r.getId())) {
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
            initialScrollDone = true;
            if (showDependencies) {
                int idx = -1;
                List<?> cur = adapter.getItems();
                for (int i = 0, size = cur.size(); i < size; i++) {
                    if (cur.get(i) instanceof FileItem) {
                        FileItem r = (FileItem) cur.get(i);
                        if (!r.isExpanded()) {
                            idx = i;
                            break;
                        }
                    }
                }
                if (idx >= 0) {
                    int finalIdx = idx;
                    recyclerView.post(() -> scrollToPosition(finalIdx));
                }
            }
        }
    }

    public final void showFileInfo(FileItem row, int pos) {
        List<Pair<String, String>> rows = new ArrayList<>();
        rows.add(Pair.create(getString(R.string.detail_url), row.getId()));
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
            if (row.isExpanded()) {
                row.setExpanded(false);
                adapter.notifyItemChanged(pos);
            }
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.verify_title)
                    .setMessage(R.string.verify_script_info)
                    .setPositiveButton(R.string.menu_check_file, (view, result) -> onRetryDelete(row, view, result))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setNeutralButton(R.string.menu_copy_id, view -> copyToClipboard(row, view))
                    .show();
            return;
        }
        if (!row.isExpanded()) {
            row.setExpanded(true);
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
            int size = viewModel.getSize();
            rows.add(Pair.create(getString(R.string.detail_size), BrowserUtils.formatSize(size)));
        }
        DialogBuilder.with(requireContext())
                .setTitle(R.string.menu_script_details)
                .setMessage(StringUtils.buildDetails(rows))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showAllUrlsDialog(boolean fromInclude) {
        DialogBuilder.with(requireContext())
                .setTitle(fromInclude ? R.string.title_include_pattern : R.string.title_exclude_pattern)
                .addInput("https://*/*", getString(fromInclude ? R.string.menu_retain : R.string.menu_reverse), 1)
                .setPositiveButton(android.R.string.ok, (view, result) -> onAllUrlsConfirmed(fromInclude, view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final List<Object> buildRows() {
        List<Object> next = new ArrayList<>();

        ScriptInfo info = viewModel.getScript();
        if (info != null) {
            ValueRow script = new ValueRow(5, info.getName(), info.getDescription());
            next.add(script);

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

            ValueRow runAtMenu = new ValueRow(3, getString(R.string.run_at_title), runAt);
            next.add(runAtMenu);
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

        List<FileItem> r1 = viewModel.getRequires();
        if (!r1.isEmpty()) {
            header = new GroupHeader(getString(R.string.header_url_scripts));
            next.add(header);
            next.addAll(r1);
        }

        List<FileItem> r2 = viewModel.getResources();
        if (!r2.isEmpty()) {
            header = new GroupHeader(getString(R.string.header_url_resources));
            next.add(header);
            next.addAll(r2);
        }

        GroupHeader actions = new GroupHeader(getString(R.string.header_script_actions));
        next.add(actions);
        next.add(new ValueRow(4, getString(R.string.user_scripts_label)));
        next.add(new ValueRow(6, getString(R.string.title_delete_script)));
        return next;
    }

    public final String runAtName(int val) {
        switch (val) {
            case 1:
                return "document-start";
            case 2:
                return "document-end";
            case 4:
                return "document-idle";
            case 8:
                return "context-menu";
        }
        return "";
    }

    public final void openRunResults() {
        if (viewModel.getScript() == null) return;

        int id = viewModel.getScript().getId();
        getParentFragmentManager().setFragmentResultListener("script_result_v2", this, (requestKey, result) -> onScriptResult(requestKey, result));
        FragmentNavigator.open(this, ScriptSettingsFragment.class, ScriptSettingsFragment.createArgs(id));
    }

    public void showRunAtPicker() {
        int runValue = viewModel.getRunAt();
        int override = viewModel.getRunAtOverride();

        // Entry 0 stands for the script's own run-at value.
        int[] runAts = new int[]{0, 1, 2, 4};
        String[] runNames = new String[4];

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
        runNames[0] = prefix;

        DialogBuilder.with(requireContext())
                .setTitle(R.string.run_at_title)
                .setSingleChoiceItems(runNames, selected, (view, parent, which, id) ->
                        onRunAtChosen(runAts, view, parent, which, id))
                .show();
    }

    public final void checkScriptUpdate(String path) {
        MessageUtils.toast(requireContext(), R.string.info_check_updated);
        Single.fromCallable(() -> deleteScript(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(aBoolean -> onScriptRemoved(path, aBoolean), Timber::w);
    }

    public final void showScriptDialog(UrlItem row) {
        DialogBuilder dialog = DialogBuilder.with(requireContext());
        dialog.setTitle(R.string.title_script);
        if (row.isPattern()) {
            dialog.addInput(row.getUrl(), getString(row.isChecked() ?
                            R.string.menu_retain : R.string.menu_reverse), 1);
        } else {
            dialog.setMessage(row.getUrl());
        }
        dialog.setNeutralButton(R.string.menu_delete, view -> onDeleteClicked(row, view));
        if (row.isPattern()) {
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setPositiveButton(android.R.string.ok, (view, result) -> onTagEdited(row, view, result));
        } else {
            dialog.setPositiveButton(android.R.string.ok, null);
        }
        dialog.show();
    }
}
