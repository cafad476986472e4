package app.browser;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import g.b.a.b.r;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.tabs.ClosedTab;
import app.data.tabs.ClosedTabStore;
import app.di.AppServices;
import app.graphics.DrawableUtils;
import app.settings.SettingsFragment;
import app.ui.fragment.PanelFragment;
import app.ui.rx.LifecycleTransformers;
import app.ui.rx.TextChangeObservable;
import app.ui.selection.TabDivider;
import app.ui.selection.TabSelection;
import app.ui.util.ClipboardUtils;
import app.ui.util.Favicons;
import app.ui.util.ScrollUtils;
import app.ui.util.SnackbarUtils;
import app.ui.bars.ResultsPanel;
import lib.text.UrlFormatter;
import lib.ui.bar.ActionToolbar;
import lib.ui.bar.OptionBar;
import lib.ui.cache.StateCache;
import lib.ui.dialog.DialogBuilder;
import lib.ui.list.GroupInfo;
import lib.ui.list.ItemAdapter;
import lib.ui.list.ItemViewHolder;
import lib.ui.list.SimpleItemAdapter;
import lib.ui.list.TwoLineLayout;
import lib.ui.list.decoration.DividerDecoration;
import lib.ui.util.Drawables;
import lib.ui.util.Fragments;
import lib.ui.util.Strings;
import lib.ui.util.ThemeUtils;
import lib.ui.util.UiHelper;
import lib.ui.util.ViewUtils;
import lib.ui.view.ViewBuilder;

import o.a.a;

/**
 * Lists closed tabs newest first, with search. Tabs picked for reopening are collected and handed
 * back as a "restore_tabs" result when D1 runs.
 */
public class ClosedTabsFragment extends PanelFragment {
    /**
     * Ids to restore, in the order they were picked. Every add path first prevents duplicates.
     */
    public final List<String> openedTabs = new ArrayList<>();

    /**
     * The id to bring forward after restoring. It stays null when tabs were only reopened in the
     * background.
     */
    public String selectedTab = null;

    public ResultsPanel tabList;
    public EditText searchField;
    public RecyclerView recyclerView;
    public ClosedTabStore tabRepository;
    public ActionToolbar toolbar;
    public boolean isEmptyState;
    public View emptyStateView;

    public ActionToolbar.Action clearAction;
    public ActionToolbar.Action settingsAction;
    public Drawable placeholderIcon;

    public ItemAdapter<ClosedTab> tabAdapter;
    public final TabSelection selection = new TabSelection();
    public boolean restored;

    private void onToolbarActionClicked(View v, ActionToolbar.Action action) {
        int actionId = action.getId();
        if (actionId == R.id.action_clear_history) {
            showClearConfirmDialog();
        } else if (actionId == R.id.action_settings) {
            Fragments.open(this, SettingsFragment.class);
        }
    }

    public final void showClearConfirmDialog() {
        UiHelper.confirm(i0(), R.string.action_clear_history, R.string.hint_confirm_clear_opened_tabs, (v, res) -> clearClosedTabs(v, res));
    }

    /**
     * A click queues the tab once, marks it selected, and leaves the panel. The result itself is
     * sent from D1.
     */
    private void onTabClicked(View v, int position) {
        ClosedTab tab = tabAdapter.getItem(position);
        if (!openedTabs.contains(tab.getId())) {
            openedTabs.add(tab.getId());
        }
        selectedTab = tab.getId();
        l0().onBackPressed();
    }

    private boolean onTabLongClicked(View v, int position) {
        // The order of these entries must match the case numbers in onContextMenuItemSelected.
        String[] items = new String[]{
                Z0(R.string.action_reopen_tab),
                Z0(R.string.action_open_in_new_tab),
                Z0(R.string.action_remove_tab),
                Z0(R.string.copy),
                Z0(R.string.action_copy_link)
        };
        DialogBuilder.with(v.getContext())
                .items(items, (parent, view, which, id) -> onContextMenuItemSelected(position, parent, view, which, id)).showAt(v);

        return true;
    }

    private void onContextMenuItemSelected(int position, AdapterView parent, View view, int which, long id) {
        ClosedTab tab = tabAdapter.getItem(position);
        switch (which) {
            case 0:
            case 1:
                // Removing and then adding moves an id that is already queued to the end, so it is
                // never listed twice. Case 0 only queues the tab; case 1 also selects it and
                // leaves.
                openedTabs.remove(tab.getId());
                openedTabs.add(tab.getId());
                if (which == 1) {
                    selectedTab = tab.getId();
                    l0().onBackPressed();
                } else {
                    UiHelper.toast(i0(), R.string.alert_reopening_tab);
                }
                break;
            case 2:
                r.g(() -> deleteTab(tab))
                        .l(g.b.a.i.a.b())
                        .j(g.b.a.a.d.b_2.b())
                        .m(LifecycleTransformers.bind(d1()))
                        .a(result -> {
                            onTabDeleted(position, result);
                        }, a::j);
                break;
            case 3:
                UiHelper.copyText(i0(), tab.getUrl(), R.string.alert_url_copied);
                break;
            case 4:
                ClipboardUtils.shareText(i0(), tab.getUrl());
                break;
        }
    }

    @Override
    public void D1() {
        // A result goes out only when something was queued. It is sent before super.D1(), and
        // "selected" may be null.
        if (!openedTabs.isEmpty()) {
            String[] array = openedTabs.toArray(new String[0]);
            Bundle res = new Bundle();
            res.putStringArray("tabs", array);
            res.putString("selected", selectedTab);
            N0().w1("restore_tabs", res);
        }
        super.D1();
    }

    @Override
    public void y1(Bundle savedInstanceState) {
        super.y1(savedInstanceState);
        AppServices.from(i0()).inject(this);
    }

    @Override
    public void X1(View view, Bundle savedInstanceState) {
        super.X1(view, savedInstanceState);

        Drawable startSearchIcon = DrawableUtils.loadIcon(i0(), R.drawable.ic_search_magnify_white_24dp, R.string.menu_search);
        if (startSearchIcon != null) {
            startSearchIcon.setColorFilter(ThemeUtils.resolveColor(i0(), R.attr.iconColor), PorterDuff.Mode.SRC_IN);
        }
        ViewUtils.setStartDrawable(searchField, startSearchIcon);

        // This query comes from a previous visit, stored by saveTabsState.
        Bundle cache = StateCache.getInstance().get("CLOSED_TABS_CACHE");
        if (cache != null) {
            searchField.setText(cache.getString("query", ""));
        }

        TextChangeObservable.of(searchField)
                .g(100L, TimeUnit.MILLISECONDS)
                .z(g.b.a.a.d.b_2.b())
                .I(LifecycleTransformers.bind(d1()))
                .a(text -> performSearch(text.toString()), a::j);

        toolbar.setOnActionClickListener(this::onToolbarActionClicked);

        // Set placeholder tab icon
        placeholderIcon = DrawableUtils.loadIcon(i0(), R.drawable.tab_placeholder_white_24dp, R.string.tab_placeholder);
        Drawables.tint(placeholderIcon, ThemeUtils.resolveColor(view.getContext(), R.attr.iconColor));

        ScrollUtils.styleScrollbar(recyclerView);
        ScrollUtils.styleOverScroll(recyclerView);

        TabDivider divider = new TabDivider(i0());
        selection.setDivider(divider);

        // Add divider
        DividerDecoration decoration = new DividerDecoration(i0(), selection::getGroup);
        decoration.setOrientation(DividerItemDecoration.VERTICAL);
        decoration.setColor(ThemeUtils.resolveColor(i0(), R.attr.dividerColor));
        recyclerView.k(decoration);

        // Create tab list adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(i0()));
        tabAdapter = new SimpleItemAdapter<ClosedTab>(TwoLineLayout.create(), new ArrayList<>()) {

            @Override
            public void onItemViewCreated(View view) {
                ScrollUtils.styleSecondaryText((TextView) view.findViewById(TwoLineLayout.subtitleId));
            }

            @Override
            public void onBindItem(ItemViewHolder viewHolder, ClosedTab item, int viewType) {
                ImageView image = (ImageView) viewHolder.findView(TwoLineLayout.iconId);
                Uri iconUri = Favicons.findIconUri(ClosedTabsFragment.this.i0(), item.getUrl());
                if (iconUri == null) {
                    image.setImageDrawable(placeholderIcon);
                } else {
                    image.setImageURI(iconUri);
                }

                String title = Strings.truncate(item.getTitle(), 256);
                if (Strings.isEmpty(title)) {
                    title = ClosedTabsFragment.this.Z0(R.string.title_untitled);
                }
                viewHolder.setText(TwoLineLayout.titleId, title);
                viewHolder.setText(TwoLineLayout.subtitleId, UrlFormatter.Companion.forDisplay(item.getUrl()));
            }
        };
        tabAdapter.setOnItemClickListener(this::onTabClicked);
        tabAdapter.setOnItemLongClickListener(this::onTabLongClicked);
        recyclerView.setAdapter(tabAdapter);

        refreshTabList();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        ResultsPanel resultsPanel = new ViewBuilder<ResultsPanel>(new ResultsPanel(i0()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .build();

        recyclerView = resultsPanel.recyclerView;
        // The list's own size does not depend on its content, so item changes do not force a
        // relayout of the RecyclerView.
        recyclerView.setHasFixedSize(true);

        emptyStateView = resultsPanel.emptyView;

        searchField = resultsPanel.searchInput;

        toolbar = resultsPanel.footer;

        // The clear action starts visible; setEmptyState hides it once the list is found empty.
        clearAction = new ActionToolbar.Action(R.id.action_clear_history, Z0(R.string.action_clear_history));
        clearAction.setEmphasized(true);
        clearAction.setHidden(false);

        settingsAction = new ActionToolbar.Action(R.id.action_settings, Z0(R.string.action_settings));
        toolbar.addAction(settingsAction);
        toolbar.addMenuAction(clearAction);

        this.tabList = resultsPanel;
        return resultsPanel;
    }

    @Override
    public void setupOptionBar(OptionBar mOptionBar) {
        super.setupOptionBar(mOptionBar);
        SnackbarUtils.setTitle(mOptionBar, Z0(R.string.action_opened_tabs));
    }

    private List fetchAllTabs() {
        return tabRepository.getAll();
    }

    public final void refreshTabList() {
        r.g(this::fetchAllTabs).l(g.b.a.i.a.b()).j(g.b.a.a.d.b_2.b()).m(LifecycleTransformers.bind(d1())).a(this::showTabs, a::j);
    }

    private Boolean deleteTab(ClosedTab tab) {
        return tabRepository.remove(tab.getId());
    }

    private Boolean removeAllTabs() {
        return tabRepository.clear();
    }

    private void clearClosedTabs(View view, DialogBuilder.Handle result) {
        r.g(this::removeAllTabs).l(g.b.a.i.a.b()).j(g.b.a.a.d.b_2.b()).m(LifecycleTransformers.bind(d1())).a(this::onTabsCleared, a::j);
    }

    /**
     * Selection and adapter drop the same position so their indexes stay aligned. If the deleted
     * row was a group boundary, the adapter is also told about position - 1.
     */
    private void onTabDeleted(int position, Boolean deleted) {
        if (deleted) {
            GroupInfo deletedTab = selection.getGroup(position);
            selection.remove(position);
            tabAdapter.removeItem(position);
            if (deletedTab.isBoundary()) {
                tabAdapter.n(position - 1, false);
            }
            setEmptyState(tabAdapter.g() == 0);
        }
    }

    private void onTabsCleared(Boolean result) {
        if (result) {
            refreshTabList();
        }
    }

    public final void performSearch(String searchText) {
        // A null or empty query reloads every tab; other queries return at most 1024 matches.
        if (searchText == null || searchText.isEmpty()) {
            refreshTabList();
        } else {
            r.g(() -> queryTabs(searchText))
                    .l(g.b.a.i.a.b())
                    .j(g.b.a.a.d.b_2.b())
                    .m(LifecycleTransformers.bind(d1()))
                    .a(this::showTabs, a::j);
        }
    }

    private List queryTabs(String searchText) {
        return tabRepository.search(searchText, 1024);
    }

    public final void updateActionVisibility(boolean isEmpty) {
        clearAction.setHidden(isEmpty);
        toolbar.refreshAction(clearAction);
    }

    /**
     * Acts only on a change. isEmptyState starts false, so a first non-empty load leaves the clear
     * action as it is, while a first empty load hides it.
     */
    public final void setEmptyState(boolean isEmpty) {
        if (isEmpty == isEmptyState) {
            return;
        }
        tabList.setEmpty(isEmpty);
        isEmptyState = isEmpty;

        updateActionVisibility(isEmpty);
    }

    public final void showTabs(List<ClosedTab> tabs) {
        // Sorts in place by closedAt, largest first: 200 comes before 100. Comparing instead of
        // subtracting avoids long-to-int overflow, and equal times keep their order because
        // Collections.sort is stable.
        Collections.sort(tabs, (t1, t2) -> (t2.getClosedAt() < t1.getClosedAt() ? -1 : (t2.getClosedAt() == t1.getClosedAt() ? 0 : 1)));
        // Grouping uses the same sorted list the adapter gets, so group positions match rows.
        selection.setItems(tabs, ClosedTab::getClosedAt);
        tabAdapter.setItems(tabs);
        tabAdapter.l();

        setEmptyState(tabs.isEmpty());

        // The scroll position is restored only on the first load. Later loads from search, delete
        // or clear keep the current scroll.
        if (!restored) {
            restored = true;
            Bundle cache = StateCache.getInstance().get("CLOSED_TABS_CACHE");
            if (cache != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
                int pos = cache.getInt("position", 0);
                int offset = cache.getInt("offset", 0);
                LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                layout.scrollToPositionWithOffset(pos, offset);
            }
        }
    }

    /**
     * Stores the query and the first child's adapter position and top offset in pixels, with
     * maxAge 180. With no child attached, only the query is stored, and restore falls back to
     * position 0 and offset 0.
     */
    public final void saveTabsState() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        StateCache.Editor builder = StateCache.edit().key("CLOSED_TABS_CACHE").maxAge(180);

        EditText query = searchField;
        if (query != null) {
            builder.putString("query", query.getText().toString());
        }

        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topMostView = llm.J(0);
        if (topMostView != null) {
            builder.putInt("position", llm.i0(topMostView))
                    .putInt("offset", topMostView.getTop());
        }

        builder.commit();
    }

    @Override
    public void O1() {
        // State is stored before super.O1() runs, while the views are still reachable.
        saveTabsState();
        super.O1();
    }
}
