package app.sites;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.sites.list.SelectableSiteBinder;
import app.core.sites.list.ItemDiffCallback;
import app.core.sites.confirm.ConfirmAction;
import app.core.sites.confirm.DialogHelper;
import app.core.sites.confirm.FragmentDialogHelper;
import app.ui.bars.ResultsPanel;

import lib.core.ui.dialog.DialogBuilder;
import toolkit.ui.lib.list.TypedAdapter;
import lib.kit.ui.groups.GroupHeader;
import lib.kit.ui.groups.GroupHeaderBinder;
import lib.common.android.selection.SelectionController;
import lib.kit.ui.utils.ArrayUtils;
import kit.droid.ui.util.LocaleUtils;
import lib.common.android.util.MessageUtils;
import lib.core.ui.util.FragmentNavigator;
import kit.ui.core.util.ThemeUtils;
import lib.ui.kit.util.ViewUtils;
import lib.common.android.widget.ActionBarView;
import lib.ui.kit.widget.OptionBar;
import toolkit.ui.lib.builder.ViewBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.data.sites.SiteItem;
import app.core.data.sites.SiteRepository;
import app.core.AppServices;
import app.main.graphics.DrawableUtils;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.rx.TextChangeObservable;
import app.main.common.util.SnackbarUtils;
import app.browser.common.selection.SelectionCallbacks;
import app.browser.common.selection.SwipeSelectionHelper;
import app.main.common.fragment.ToolbarFragment;
import app.core.common.GroupNameComparator;

import timber.log.Timber;

/**
 * Editable list of sites grouped by name, with search, a per-item context menu and a selection
 * mode for bulk delete. Selection is kept by adapter position, so any change to the list contents
 * must leave selection mode.
 */
public class SiteListFragment extends ToolbarFragment {
    public final DialogHelper dialogHelper = new FragmentDialogHelper(this);
    public final SelectionController selection = new SelectionController();

    public RecyclerView recycler;
    public boolean empty;
    public SiteRepository repository;
    public View emptyView;
    public SwipeSelectionHelper swipeHelper;
    public ResultsPanel emptyLayout;
    public EditText searchBox;
    public TypedAdapter adapter;
    public ActionBarView.ActionItem deleteAction;
    public ActionBarView bottomBar;
    public ActionBarView.ActionItem selectAction;
    public ActionBarView.ActionItem selectModeAction;

    /**
     * recycler, searchBox and bottomBar are used below, but they are assigned only in
     * onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        repository = AppServices.getSiteRepository();

        // Set drawable
        Drawable searchLogo = DrawableUtils.getIcon(requireContext(), R.drawable.ic_search_magnify_white_24dp, R.string.menu_search);
        if (searchLogo != null) {
            searchLogo.setColorFilter(ThemeUtils.resolveColor(requireContext(), R.attr.iconColor), PorterDuff.Mode.SRC_IN);
        }
        ViewUtils.setStartDrawable(searchBox, searchLogo);

        TextChangeObservable.from(searchBox)
                .skip(1)
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(s -> onQueryChanged(s), Timber::w);

        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setItemAnimator(new DefaultItemAnimator());

        // Create the custom adapter to bind the data to the list
        adapter = new TypedAdapter(Collections.emptyList());
        adapter.register(GroupHeader.class, new GroupHeaderBinder());

        SelectableSiteBinder binder = new SelectableSiteBinder();
        binder.setSelectionModel(selection);
        binder.setOnItemClickListener((v, position, account) -> onItemClick(v, position, account));
        binder.setOnItemLongClickListener((v, position, item) -> onItemLongClick(v, position, item));
        adapter.register(SiteItem.class, binder);

        recycler.setAdapter(adapter);

        bottomBar.setOnActionClickListener((v, item) -> onActionClick(v, item));

        SelectionCallbacks swipeCallbacks = new SelectionCallbacks() {

            @Override
            public boolean isItemSelected(int position) {
                return selection.isSelected(position);
            }

            @Override
            public void setItemSelected(int position, boolean selected) {
                if (selection.setSelected(position, selected))
                    adapter.notifyItemChanged(position);
            }

            // Header rows are never selectable, so selected positions always point at SiteItem
            // rows.
            @Override
            public boolean isItemSelectable(int position) {
                Object object = adapter.getItems().get(position);
                return object instanceof SiteItem;
            }
        };
        swipeHelper = new SwipeSelectionHelper(requireContext(), swipeCallbacks);
        // The edge offset is -48dp in left-to-right layouts and +48dp in right-to-left ones. At 2x
        // density that is -96px or +96px.
        int threshold = ViewUtils.dpToPx(requireContext(), LocaleUtils.isRtl(requireContext()) ? 48f : -48f);
        swipeHelper.setThreshold(threshold);
        swipeHelper.setListener(new SwipeSelectionHelper.Listener() {
            @Override
            public void onSelectingChanged(boolean dragging) {
            }

            @Override
            public void onSwipeSelected(boolean active) {
            }
        });
        recycler.addOnItemTouchListener(swipeHelper);

        selection.setOnChangeListener(new SelectionController.Listener() {
            @Override
            public void onSelectionChanged(int count) {
                // Check all selected
                int position, total, listSize, allSelected = 0;
                // Counts site rows only, skipping headers. For example, 2 headers and 5 sites give
                // total 7 and listSize 5.
                for (position = 0, total = adapter.getItemCount(), listSize = 0; position < total; position++) {
                    if (adapter.getItems().get(position) instanceof SiteItem) listSize++;
                }
                // allSelected becomes 1 only when every site is selected, which switches the
                // select button's label. With 5 of 5 selected it flips; with 3 of 5 it does not.
                if (count > 0 && listSize == count) allSelected = 1;

                // Change labels according to current selection
                selectAction.setTitle(getString(allSelected != 0 ? R.string.select_none : R.string.select_x));
                // Delete stays disabled and unhighlighted while nothing is selected. Its label
                // carries the count once count is above 0.
                deleteAction.setDisabled(count <= 0);
                deleteAction.setHighlighted(count > 0);
                deleteAction.setTitle(count == 0 ? getString(R.string.delete) : getString(R.string.delete_x_count, count));
                bottomBar.updateActions(selectAction, deleteAction);
            }

            @Override
            public void onActiveChanged(boolean select) {
                adapter.notifyDataSetChanged();
                updateModeActions(select);
                // On entering selection mode, the labels are refreshed from the current count. On
                // leaving, the select and delete actions are only hidden.
                if (select) onSelectionChanged(selection.getSelectedCount());
            }

            public final void updateModeActions(boolean select) {
                selectModeAction.setTitle(getString(select ? R.string.done : R.string.suggestion_edit));
                // Show action buttons accordingly
                selectAction.setHidden(!select);
                deleteAction.setHidden(!select);

                bottomBar.updateActions(selectModeAction, selectAction, deleteAction);
            }
        });

        // Load the list
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        ResultsPanel resultsPanel = new ViewBuilder<>(
                new ResultsPanel(requireContext()),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .build();

        // onViewCreated depends on these fields being assigned here.
        recycler = resultsPanel.recyclerView;
        recycler.setHasFixedSize(true);
        emptyView = resultsPanel.emptyView;
        searchBox = resultsPanel.searchInput;
        bottomBar = resultsPanel.footer;

        selectAction = new ActionBarView.ActionItem(R.id.menu_select_all, getString(R.string.select_x));
        selectAction.setHidden(true);

        deleteAction = new ActionBarView.ActionItem(R.id.menu_delete, getString(R.string.delete));
        deleteAction.setWarning(true); // Set alert
        deleteAction.setDisabled(true);
        deleteAction.setHidden(true);

        selectModeAction = new ActionBarView.ActionItem(R.id.menu_action, getString(R.string.suggestion_edit));
        // Add these actions to the bottom bar
        bottomBar.setSelectionAction(selectModeAction);
        bottomBar.addAction(selectAction);
        bottomBar.addAction(deleteAction);

        emptyLayout = resultsPanel;
        return resultsPanel;
    }

    @Override
    public void onCreateToolbar(OptionBar bar) {
        // Configure appbar
        SnackbarUtils.setTitle(bar, getString(R.string.saved_passwords));

        OptionBar.Item actionAdd = new OptionBar.Item(
                1, 1, DrawableUtils.getIcon(requireContext(), R.drawable.ic_add, R.string.icon_add), getString(R.string.suggestion_add));
        bar.addItem(actionAdd, v -> onAddClick(v));
    }

    private void onAddClick(View v) {
        openEditor(null);
    }

    /**
     * A null id opens the editor for a new site.
     */
    public final void openEditor(String id) {
        // The result listener is registered before navigating. onEditResult reloads only if the
        // editor returned a non-null "result" string.
        getParentFragmentManager().setFragmentResultListener("result", this, (key, bundle) -> onEditResult(key, bundle));
        FragmentNavigator.open(this, SiteEditorFragment.class, SiteEditorFragment.createArgs(id));
    }

    private void onItemClick(View v, int position, SiteItem item) {
        // In selection mode a tap only toggles the row, with no confirmation and no editor.
        if (selection.isActive()) {
            // Selection mode, toggle
            selection.toggle(position);
            adapter.notifyItemChanged(position);
            return;
        }
        // Edit item
        final String id = item.getId();
        String message = getString(R.string.confirm_edit_site);
        String option = getString(R.string.open_editor);
        dialogHelper.confirm(message, option, new ConfirmAction(requireContext()) {
            @Override
            public void onConfirmed() {
                openEditor(id);
            }
        });
    }

    private boolean onItemLongClick(View v, int position, SiteItem item) {
        // Returning true in selection mode starts a drag selection from this row. Outside it, the
        // popup is shown and false is returned.
        if (selection.isActive()) {
            // Swipe
            swipeHelper.setSelecting(true, position);
            return true;
        }

        // Show dialog
        DialogBuilder.with(requireContext())
                .setItems(new String[]{
                                getString(R.string.copy_username),
                                getString(R.string.copy_password),
                                getString(R.string.delete)
                        }, (parent, view, option, id) -> onContextOption(item, parent, view, option, id)
                )
                .showAsDropDown(v);

        return false;
    }

    private void onItemsLoaded(List<SiteItem> items) {
        updateList(buildGroupedList(items));
        setEmptyState(items.isEmpty());
    }

    private void onContextOption(SiteItem item, AdapterView parent, View view, int option, long id) {
        // Option indexes follow the popup's order: 0 copies the name, 1 copies the secret after
        // confirmation, 2 deletes after confirmation.
        if (option == 2) {
            // Confirm deletion
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.delete)
                    .setMessage(getString(R.string.delete_x, item.getName()))
                    .setPositiveButton(android.R.string.ok, (dialogView, result) -> onDeleteConfirmed(item, dialogView, result))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (option == 0) {
            MessageUtils.copyText(requireContext(), item.getName(), R.string.alert_copied);
        } else if (option == 1) {
            final String siteId = item.getId();
            String message = getString(R.string.copy_password);
            String confirmOption = getString(R.string.reveal_password);
            dialogHelper.confirm(message, confirmOption, new ConfirmAction(requireContext()) {

                // The secret is read from the repository by id at confirmation time, not taken
                // from the list item.
                private SiteItem find(String id) {
                    return repository.findById(id);
                }

                private void show(SiteItem found) {
                    MessageUtils.copySecret(SiteListFragment.this.requireContext(), found.getSecret(), true, SiteListFragment.this.getString(R.string.alert_copied));
                }

                @Override
                public void onConfirmed() {
                    Maybe.fromCallable(() -> find(siteId))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()) // Main thread
                            .compose(LifecycleTransformers.bind(SiteListFragment.this.getViewLifecycleOwner()))
                            .subscribe(found -> show(found), Timber::w);

                }
            });
        }
    }

    private void onActionClick(View v, ActionBarView.ActionItem item) {
        int action = item.getId();

        if (action == R.id.menu_delete) {
            confirmDelete();
        } else if (action == R.id.menu_action) {
            // Toggle selection
            selection.setActive(!selection.isActive());
        } else if (action == R.id.menu_select_all) {
            // Collects the positions of site rows only, so headers are never selected.
            List<Integer> positions = new ArrayList<>();
            for (int i = 0, size = adapter.getItemCount(); i < size; i++) {
                if (adapter.getItems().get(i) instanceof SiteItem) positions.add(i);
            }
            // The list may not contain any entries yet
            if (positions.isEmpty()) return;
            int[] targetPositions = ArrayUtils.toIntArray(positions);
            // Only counts are compared. Any partial selection selects all, and a full selection
            // deselects all. For example, 3 of 5 selected selects all 5, while 5 of 5 clears them.
            boolean selectState = selection.getSelectedCount() != targetPositions.length;
            if (selectState) {
                selection.selectAll(targetPositions);
            } else {
                selection.deselectAll(targetPositions);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void onDeleteConfirmed(SiteItem account, View view, DialogBuilder.DialogResult result) {
        // Delete single item
        boolean deleted = repository.delete(account.getId());
        if (deleted) reload();
    }

    private void onQueryChanged(CharSequence text) {
        search(text.toString());
        // A search rebuilds the list, so stored positions would point at other rows. Selection
        // mode is therefore left.
        selection.setActive(false);
    }

    public final void reload() {
        Single.fromCallable(() -> loadAll())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(list -> onAllLoaded(list), Timber::w);

    }

    private List<SiteItem> loadAll() {
        return repository.getAll();
    }

    private void onAllLoaded(List<SiteItem> list) {
        updateList(buildGroupedList(list));
        setEmptyState(list.isEmpty());
    }

    public final void setEmptyState(boolean isEmpty) {
        // empty starts false, so a first load with items changes nothing here, and the select-mode
        // action keeps its initial enabled state.
        if (isEmpty == empty) return;
        emptyLayout.setEmpty(isEmpty);
        empty = isEmpty;
        selectModeAction.setDisabled(isEmpty);
        bottomBar.updateActions(selectModeAction);
    }

    public final void updateList(List<Object> newItems) {
        if (newItems.isEmpty() != adapter.getItems().isEmpty()) {
            adapter.setItems(newItems);
            adapter.notifyDataSetChanged();
        } else {
            //Calculate the diff
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                    new ItemDiffCallback(
                            adapter.getItems(),
                            newItems));

            adapter.setItems(newItems);
            diffResult.dispatchUpdatesTo(adapter);
        }
    }

    public final List<Object> buildGroupedList(List<SiteItem> items) {
        if (items.isEmpty()) return Collections.emptyList();

        // Sort items
        GroupNameComparator comparator = new GroupNameComparator();
        Collections.sort(items, (item1, item2) -> comparator.compare(item1.getGroup(), item2.getGroup()));

        // Add group labels
        String last = null;
        final List<Object> groupWithLabels = new ArrayList<>();
        for (SiteItem item : items) {
            if (!item.getGroup().equals(last)) {
                last = item.getGroup();
                groupWithLabels.add(new GroupHeader(last));
            }
            groupWithLabels.add(item);
        }

        return groupWithLabels;
    }

    public final void confirmDelete() {
        if (!selection.isActive() || selection.getSelectedCount() <= 0) {
            // No selection, do nothing
            return;
        }

        int[] positions = selection.getSelectedPositions(true);

        if (positions == null || positions.length == 0) return;

        // Confirm deletion
        String prompt;
        if (positions.length == 1) {
            // The cast holds because only site rows can be selected.
            String name = ((SiteItem) adapter.getItems().get(positions[0])).getName();
            prompt = getString(R.string.delete_x, name);
        } else {
            prompt = getString(R.string.delete_items_confirm, positions.length);
        }
        DialogBuilder.with(requireContext())
                .setTitle(R.string.delete)
                .setMessage(prompt)
                .setPositiveButton(android.R.string.ok, (v, result) -> deleteSelected(positions, v, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Positions were captured when the dialog was built. They are matched against the adapter's
     * current rows, and unselected sites are kept in entries.
     */
    private void deleteSelected(int[] positions, View v, DialogBuilder.DialogResult result) {
        // Delete items
        List<SiteItem> entries = new ArrayList<>();
        int deletions = 0;
        for (int i = 0, size = adapter.getItemCount(); i < size; i++) {
            Object item = adapter.getItems().get(i);
            if (!(item instanceof SiteItem)) continue;
            if (ArrayUtils.contains(positions, i)) {
                boolean deleted = repository.delete(((SiteItem) item).getId());
                if (deleted) deletions++;
            } else {
                entries.add((SiteItem) item);
            }
        }

        // The list is rebuilt locally without reloading, and only if at least one delete
        // succeeded.
        if (deletions > 0) {
            setEmptyState(entries.isEmpty());
            updateList(buildGroupedList(entries));
        }
        // Selection mode is left even if no delete succeeded.
        selection.setActive(false);
    }

    private void onEditResult(String key, Bundle result) {
        // Reload only when the editor reported a result.
        if (result.getString("result", null) != null) {
            reload();
        }
        getParentFragmentManager().clearFragmentResult("result");
    }

    public final void search(final String query) {
        // An empty query shows the full list again.
        if (query == null || query.isEmpty()) {
            reload();
            return;
        }
        // Perform search
        Single.fromCallable(() -> queryList(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(list -> onItemsLoaded(list), Timber::w);
    }

    private List<SiteItem> queryList(String query) {
        return repository.findByQuery(query);
    }
}
