/*
 * Shows the closed-tab store in a RecyclerView, running each load, search, delete and clear on the
 * io scheduler and applying the result on the main thread. showTabs receives every loaded list: it
 * sorts it, gives the same list to the header groups and the adapter so their indexes match, and
 * updates the empty state. Clicks and the context menu fill openedTabs and selectedTab, which
 * onDestroy turns into a fragment result. The search text and scroll position go into a
 * short-lived cache on pause and are read back when the view is recreated, the scroll only for the
 * first list shown.
 */
package app.browser;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.tabs.ClosedTab;
import app.data.tabs.ClosedTabStore;
import app.core.AppServices;
import app.main.graphics.DrawableUtils;
import app.settings.SettingsFragment;
import app.main.common.fragment.ToolbarFragment;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.rx.TextChangeObservable;
import app.core.common.items.HeaderDecoration;
import app.core.common.items.ItemStore;
import app.core.common.util.ClipboardUtils;
import app.ui.util.Favicons;
import app.main.ui.helper.ScrollUtils;
import app.main.common.util.SnackbarUtils;
import app.ui.bars.ResultsPanel;
import lib.text.UrlFormatter;
import kit.droid.ui.adapter.EntryAdapter;
import kit.droid.ui.adapter.EntryViews;
import kit.droid.ui.adapter.StoreItem;
import kit.droid.ui.adapter.decoration.DividerDecoration;
import kit.ui.core.util.ThemeUtils;
import lib.common.android.cache.CacheStore;
import lib.common.android.util.MessageUtils;
import lib.common.android.widget.ActionBarView;
import lib.core.ui.dialog.DialogBuilder;
import lib.core.ui.holder.RowHolder;
import lib.core.ui.util.FragmentNavigator;
import lib.core.ui.util.StringUtils;
import lib.ui.kit.util.ViewUtils;
import lib.ui.kit.widget.OptionBar;
import lib.ui.util.Drawables;
import toolkit.ui.lib.builder.ViewBuilder;

import timber.log.Timber;

/**
 * Lists closed tabs newest first, with search. Tabs picked for reopening are collected and handed
 * back as a "restore_tabs" result when onDestroy runs.
 */
public class ClosedTabsFragment extends ToolbarFragment {
    /**
     * Tab ids queued for reopening, in the order they will be reported; the click handlers keep
     * each id in the list at most once.
     */
    public final List<String> openedTabs = new ArrayList<>();

    /**
     * Null unless a click or the open-in-new-tab entry set it; the last such choice wins.
     */
    public String selectedTab = null;

    public ResultsPanel tabList;
    public EditText searchField;
    public RecyclerView recyclerView;
    /**
     * Filled by injection in onCreate or set directly through ClosedTabsAccess; every load,
     * search, delete and clear goes through it.
     */
    public ClosedTabStore tabRepository;
    public ActionBarView toolbar;
    /**
     * Last value passed to tabList.setEmpty. It starts false, so a first non-empty load changes
     * nothing, and only an empty one shows the empty view and hides the clear action.
     */
    public boolean isEmptyState;
    public View emptyStateView;

    public ActionBarView.ActionItem clearAction;
    public ActionBarView.ActionItem settingsAction;
    public Drawable placeholderIcon;

    public EntryAdapter<ClosedTab> tabAdapter;
    /**
     * Header grouping of the rows by closed time. It must hold the same rows in the same order as
     * tabAdapter, because the decorations and onTabDeleted use one position for both.
     */
    public final ItemStore groups = new ItemStore();
    /**
     * Set by the first showTabs so the cached scroll position is applied once, not again on every
     * search or reload.
     */
    public boolean restored;

    private void onToolbarActionClicked(View v, ActionBarView.ActionItem action) {
        int actionId = action.getId();
        if (actionId == R.id.action_clear_history) {
            showClearConfirmDialog();
        } else if (actionId == R.id.action_settings) {
            FragmentNavigator.open(this, SettingsFragment.class);
        }
    }

    public final void showClearConfirmDialog() {
        // The confirm callback passes the dialog's view and result on to clearClosedTabs, which
        // wipes the whole store.
        MessageUtils.confirm(requireContext(), R.string.action_clear_history, R.string.hint_confirm_clear_opened_tabs, (v, res) -> clearClosedTabs(v, res));
    }

    /**
     * A click queues the tab once, marks it selected, and leaves the panel. The result itself is
     * sent from onDestroy.
     */
    private void onTabClicked(View v, int position) {
        ClosedTab tab = tabAdapter.get(position);
        if (!openedTabs.contains(tab.getId())) {
            openedTabs.add(tab.getId());
        }
        selectedTab = tab.getId();
        requireActivity().onBackPressed();
    }

    private boolean onTabLongClicked(View v, int position) {
        // The entry order fixes the indexes handled in onContextMenuItemSelected: 0 reopen, 1 open
        // in new tab, 2 remove, 3 copy, 4 share.
        String[] items = new String[]{
                getString(R.string.action_reopen_tab),
                getString(R.string.action_open_in_new_tab),
                getString(R.string.action_remove_tab),
                getString(R.string.copy),
                getString(R.string.share)
        };
        DialogBuilder.with(v.getContext())
                .setItems(items, (parent, view, which, id) -> onContextMenuItemSelected(position, parent, view, which, id)).showAsDropDown(v);

        return true;
    }

    private void onContextMenuItemSelected(int position, AdapterView parent, View view, int which, long id) {
        // The position was captured when the menu opened, so the tab is looked up again from the
        // adapter at that index.
        ClosedTab tab = tabAdapter.get(position);
        switch (which) {
            case 0:
            case 1:
                // Removing before adding moves an id that is already queued to the end instead of
                // listing it twice; for example, the queue [a, b] becomes [b, a] when a is chosen
                // again.
                openedTabs.remove(tab.getId());
                openedTabs.add(tab.getId());
                // Only the new-tab entry selects the tab and leaves the panel; reopen just queues
                // the tab, shows a toast and stays.
                if (which == 1) {
                    selectedTab = tab.getId();
                    requireActivity().onBackPressed();
                } else {
                    MessageUtils.toast(requireContext(), R.string.alert_reopening_tab);
                }
                break;
            case 2:
                // The store delete runs on io, and onTabDeleted gets the store's Boolean on the
                // main thread together with the position from the long press.
                Single.fromCallable(() -> deleteTab(tab))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                        .subscribe(result -> {
                            onTabDeleted(position, result);
                        }, Timber::w);
                break;
            case 3:
                MessageUtils.copyText(requireContext(), tab.getUrl(), R.string.alert_url_copied);
                break;
            case 4:
                ClipboardUtils.shareText(requireContext(), tab.getUrl());
                break;
        }
    }

    @Override
    public void onDestroy() {
        // A result goes out only when something was queued. It is sent before super.onDestroy(), and
        // "selected" may be null.
        if (!openedTabs.isEmpty()) {
            String[] array = openedTabs.toArray(new String[0]);
            Bundle res = new Bundle();
            res.putStringArray("tabs", array);
            res.putString("selected", selectedTab);
            getParentFragmentManager().setFragmentResult("restore_tabs", res);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills tabRepository before onViewCreated starts reading from it.
        AppServices.component(requireContext()).inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Drawable startSearchIcon = DrawableUtils.getIcon(requireContext(), R.drawable.ic_search_magnify_white_24dp, R.string.menu_search);
        // Tinting is skipped when no drawable came back.
        if (startSearchIcon != null) {
            startSearchIcon.setColorFilter(ThemeUtils.resolveColor(requireContext(), R.attr.iconColor), PorterDuff.Mode.SRC_IN);
        }
        ViewUtils.setStartDrawable(searchField, startSearchIcon);

        // A query cached at the last pause is put back into the search field before the text
        // listener below is subscribed.
        Bundle cache = CacheStore.instance().get("CLOSED_TABS_CACHE");
        if (cache != null) {
            searchField.setText(cache.getString("query", ""));
        }

        // Typing is debounced by 100 ms. Debounce emits on RxJava's computation scheduler, so the
        // results are moved to the main thread before performSearch touches any views.
        TextChangeObservable.from(searchField)
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(text -> performSearch(text.toString()), Timber::w);

        toolbar.setOnActionClickListener(this::onToolbarActionClicked);

        // Set placeholder tab icon
        placeholderIcon = DrawableUtils.getIcon(requireContext(), R.drawable.tab_placeholder_white_24dp, R.string.tab_placeholder);
        // One tinted placeholder is shared by every row that has no favicon.
        Drawables.tint(placeholderIcon, ThemeUtils.resolveColor(view.getContext(), R.attr.iconColor));

        ScrollUtils.styleScrollbar(recyclerView);
        ScrollUtils.styleOverScroll(recyclerView);

        HeaderDecoration headerDecoration = new HeaderDecoration(requireContext());
        groups.attach(headerDecoration);

        // Add divider
        DividerDecoration decoration = new DividerDecoration(requireContext(), groups::get);
        decoration.setOrientation(DividerItemDecoration.VERTICAL);
        decoration.setColor(ThemeUtils.resolveColor(requireContext(), R.attr.dividerColor));
        recyclerView.addItemDecoration(decoration);

        // Create tab list adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter starts with an empty list; showTabs fills it once a load finishes.
        tabAdapter = new EntryAdapter<ClosedTab>(EntryViews.layout(), new ArrayList<>()) {

            @Override
            public void setupItemView(View view) {
                ScrollUtils.styleSecondaryText(view.findViewById(EntryViews.subtitleId));
            }

            @Override
            public void bindItem(RowHolder viewHolder, ClosedTab item, int viewType) {
                ImageView image = viewHolder.findView(EntryViews.iconId);
                // Rows without a known favicon fall back to the shared placeholder icon.
                Uri iconUri = Favicons.findIconUri(ClosedTabsFragment.this.requireContext(), item.getUrl());
                if (iconUri == null) {
                    image.setImageDrawable(placeholderIcon);
                } else {
                    image.setImageURI(iconUri);
                }

                // Titles are cut to 256 characters; when the result is null or empty, the untitled
                // string is shown instead.
                String title = StringUtils.truncate(item.getTitle(), 256);
                if (TextUtils.isEmpty(title)) {
                    title = ClosedTabsFragment.this.getString(R.string.title_untitled);
                }
                viewHolder.setText(EntryViews.titleId, title);
                viewHolder.setText(EntryViews.subtitleId, UrlFormatter.Companion.forDisplay(item.getUrl()));
            }
        };
        tabAdapter.setOnItemClickListener(this::onTabClicked);
        tabAdapter.setOnItemLongClickListener(this::onTabLongClicked);
        recyclerView.setAdapter(tabAdapter);

        // The first load is always unfiltered, even if a cached query was restored above.
        refreshTabList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        ResultsPanel resultsPanel = new ViewBuilder<ResultsPanel>(new ResultsPanel(requireContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .build();

        recyclerView = resultsPanel.recyclerView;
        recyclerView.setHasFixedSize(true);

        emptyStateView = resultsPanel.emptyView;

        searchField = resultsPanel.searchInput;

        toolbar = resultsPanel.footer;

        clearAction = new ActionBarView.ActionItem(R.id.action_clear_history, getString(R.string.action_clear_history));
        // The clear action is marked as a warning and goes into the overflow menu; from then on
        // updateActionVisibility decides whether it is shown.
        clearAction.setWarning(true);
        clearAction.setHidden(false);

        settingsAction = new ActionBarView.ActionItem(R.id.action_settings, getString(R.string.action_settings));
        // Settings is a direct toolbar action, while clear sits in the menu.
        toolbar.addAction(settingsAction);
        toolbar.addMenuAction(clearAction);

        // tabList is kept so that setEmptyState can switch the panel between the list and the
        // empty view.
        this.tabList = resultsPanel;
        return resultsPanel;
    }

    @Override
    public void onCreateToolbar(OptionBar optionBar) {
        super.onCreateToolbar(optionBar);
        SnackbarUtils.setTitle(optionBar, getString(R.string.action_opened_tabs));
    }

    /**
     * Returns a raw List, which showTabs takes as List<ClosedTab>.
     */
    private List fetchAllTabs() {
        return tabRepository.getAll();
    }

    public final void refreshTabList() {
        // Loads the full store on io and hands it to showTabs on the main thread; errors are only
        // logged.
        Single.fromCallable(this::fetchAllTabs).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(LifecycleTransformers.bind(getViewLifecycleOwner())).subscribe(this::showTabs, Timber::w);
    }

    private Boolean deleteTab(ClosedTab tab) {
        return tabRepository.remove(tab.getId());
    }

    private Boolean removeAllTabs() {
        return tabRepository.clear();
    }

    private void clearClosedTabs(View view, DialogBuilder.DialogResult result) {
        // Wipes the store on io; onTabsCleared gets the store's result on the main thread.
        Single.fromCallable(this::removeAllTabs).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(LifecycleTransformers.bind(getViewLifecycleOwner())).subscribe(this::onTabsCleared, Timber::w);
    }

    /**
     * Groups and adapter drop the same position so their indexes stay aligned. If the deleted
     * row was a group boundary, the adapter is also told about position - 1.
     */
    private void onTabDeleted(int position, Boolean deleted) {
        if (deleted) {
            // The row is read before it is removed, because its isHeader flag is needed after both
            // lists have shrunk.
            StoreItem deletedRow = groups.get(position);
            groups.remove(position);
            tabAdapter.removeAt(position);
            if (deletedRow.isHeader()) {
                tabAdapter.notifyItemChanged(position - 1, false);
            }
            // The empty state is recomputed from the adapter after each successful delete; a false
            // result leaves the list as it was.
            setEmptyState(tabAdapter.getItemCount() == 0);
        }
    }

    private void onTabsCleared(Boolean result) {
        if (result) {
            // This reloads the unfiltered list, even while a search query is in the field.
            refreshTabList();
        }
    }

    public final void performSearch(String searchText) {
        // An empty or null query shows everything through refreshTabList; any other text searches
        // the store.
        if (searchText == null || searchText.isEmpty()) {
            refreshTabList();
        } else {
            Single.fromCallable(() -> queryTabs(searchText))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                    .subscribe(this::showTabs, Timber::w);
        }
    }

    private List queryTabs(String searchText) {
        // Search results are capped at 1024 tabs.
        return tabRepository.search(searchText, 1024);
    }

    public final void updateActionVisibility(boolean isEmpty) {
        // The clear action is hidden when the list is empty and shown otherwise; updateItem pushes
        // the change to the toolbar.
        clearAction.setHidden(isEmpty);
        toolbar.updateItem(clearAction);
    }

    public final void setEmptyState(boolean isEmpty) {
        // Repeat calls with the same value return here, so the panel and toolbar change only when
        // the state flips.
        if (isEmpty == isEmptyState) {
            return;
        }
        tabList.setEmpty(isEmpty);
        isEmptyState = isEmpty;

        updateActionVisibility(isEmpty);
    }

    public final void showTabs(List<ClosedTab> tabs) {
        // Sorts in place, newest closedAt first. For closedAt values 200 and 100 the comparator
        // returns -1 for (200, 100), so 200 comes first. Sorting must happen before groups and
        // adapter take the list so both see one order.
        Collections.sort(tabs, (t1, t2) -> (t2.getClosedAt() < t1.getClosedAt() ? -1 : (t2.getClosedAt() == t1.getClosedAt() ? 0 : 1)));
        // The same list is grouped by closedAt, so header positions line up with the adapter rows.
        groups.setItems(tabs, ClosedTab::getClosedAt);
        tabAdapter.setItems(tabs);
        tabAdapter.notifyDataSetChanged();

        setEmptyState(tabs.isEmpty());

        if (!restored) {
            restored = true;
            Bundle cache = CacheStore.instance().get("CLOSED_TABS_CACHE");
            if (cache != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
                // Both values default to 0 when they were not saved, which happens when no row was
                // attached at pause.
                int pos = cache.getInt("position", 0);
                int offset = cache.getInt("offset", 0);
                LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                layout.scrollToPositionWithOffset(pos, offset);
            }
        }
    }

    public final void saveTabsState() {
        // Without a layout manager nothing is cached, not even the query.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        // The cache name matches the one read in onViewCreated and showTabs, and 180 is passed to
        // expiresIn as the entry's lifetime.
        CacheStore.CacheEditor builder = CacheStore.edit().named("CLOSED_TABS_CACHE").expiresIn(180);

        if (searchField != null) {
            builder.put("query", searchField.getText().toString());
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Child 0 is the first attached row. Its adapter position and its top edge, which is
        // negative when the row is partly scrolled off, are what showTabs later passes to
        // scrollToPositionWithOffset.
        View topMostView = layoutManager.getChildAt(0);
        if (topMostView != null) {
            builder.put("position", layoutManager.getPosition(topMostView))
                    .put("offset", topMostView.getTop());
        }

        builder.commit();
    }

    @Override
    public void onPause() {
        // State is stored before super.onPause() runs, while the views are still reachable.
        saveTabsState();
        super.onPause();
    }
}
