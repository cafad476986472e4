/*
 * Lists saved offline pages and PDFs from an injected model in a RecyclerView, with a search box,
 * a selection mode and a footer action bar for select-all, delete and export. Each list the model
 * emits goes through onListLoaded into both mItemStore, which the header and divider decorations
 * read, and the adapter. Positions in the two must therefore stay aligned, and removals update
 * both in the same order. The lifecycle sets things up in order: onCreateView builds the views,
 * onAttach injects mDataModel, and onViewCreated then wires selection, the adapter, the query
 * stream and the observers. The query and scroll position are saved to a CacheStore bundle named
 * "OFFLINE_CACHE" on pause and read back on the next load, while exports go through FileSaver
 * pickers and do their copying or zipping on the io scheduler.
 */
package app.offline.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import kit.droid.ui.adapter.EntryAdapter;
import kit.droid.ui.adapter.EntryViews;
import kit.droid.ui.adapter.StoreItem;
import kit.droid.ui.adapter.decoration.DividerDecoration;
import lib.common.android.cache.CacheStore;
import lib.common.android.selection.SelectionController;
import lib.common.android.widget.ActionBarView;
import lib.core.ui.bundle.BundleBuilder;
import lib.core.ui.dialog.DialogBuilder;
import lib.core.ui.holder.RowHolder;
import toolkit.ui.lib.builder.ViewBuilder;
import kit.droid.ui.util.LocaleUtils;
import kit.ui.core.util.ThemeUtils;
import lib.common.android.util.MessageUtils;
import lib.core.ui.util.FragmentNavigator;
import lib.ui.kit.util.ViewUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.common.picker.FileSaver;
import app.core.common.items.HeaderDecoration;
import app.core.common.items.ItemStore;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.rx.TextChangeObservable;
import app.browser.common.selection.SelectionCallbacks;
import app.browser.common.selection.SwipeSelectionHelper;
import app.core.common.text.TextStyler;
import app.ui.util.BrowserUtils;
import app.core.common.util.ClipboardUtils;
import app.common.util.FileNames;
import app.common.util.FileUtils;
import app.common.util.PathUtils;
import app.main.ui.helper.ScrollUtils;
import app.core.common.util.ZipUtils;
import app.ui.bars.ResultsPanel;
import app.core.data.model.CacheEntry;
import app.core.AppServices;
import app.browser.main.BookmarksPanel;
import app.browser.main.SharedBookmarkViewModel;
import app.core.pdf.PdfViewer;

import mark.via.R;

import timber.log.Timber;

/**
 * Must be hosted inside a parent fragment: onCreate scopes the shared view model to
 * requireParentFragment(), and PDFs are opened through getParentFragment().
 */
public class OfflineCacheFragment extends Fragment {

    /**
     * Mirror of the adapter's rows used by the decorations, which read it by position through
     * mItemStore::get, so every load and removal must change it in step with mAdapter.
     */
    public final ItemStore mItemStore = new ItemStore();

    /**
     * Assigned from outside by DataModelBinder and must be set before onViewCreated, because
     * observeViewModel subscribes to it there.
     */
    public OfflineCacheModel mDataModel;

    /**
     * Makes the saved scroll position apply only to the first list delivered to this fragment
     * instance, not to every refiltered list the query produces.
     */
    public boolean mScrollRestored = false;
    public ResultsPanel mContainer;
    public RecyclerView mRecyclerView;
    public EditText mSearchBox;
    public TextView mTitleText;
    public ActionBarView mActionBar;
    public ActionBarView.ActionItem mSelectAllItem;
    public ActionBarView.ActionItem mExportItem;
    public ActionBarView.ActionItem mActionItem;
    public ActionBarView.ActionItem mDeleteItem;
    /**
     * Holds the selection-mode flag and the selected adapter positions; its listener refreshes the
     * footer, and bindItem reads it to draw the checkboxes.
     */
    public final SelectionController mSelection = new SelectionController();
    public EntryAdapter<CacheEntry> mAdapter;
    public SwipeSelectionHelper mDragSelector;
    /**
     * Source of a pending single-file export; it is set before a save picker opens and read when
     * saveSingleFile receives the destination.
     */
    public Uri mSourceUri = null;
    /**
     * One saver per MIME type; each is built as a field initializer with this fragment passed in.
     */
    public final FileSaver mPdfSaver = new FileSaver(this, "application/pdf");
    public final FileSaver mMhtSaver = new FileSaver(this, "multipart/related");
    public final FileSaver mZipSaver = new FileSaver(this, "application/zip");
    /**
     * Registered against the view lifecycle in observeViewModel; onPageChanged then enables it
     * only while the offline page is current.
     */
    public final OnBackPressedCallback mBackCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Each call unwinds one level: it ends selection mode first, else clears a non-empty
            // query, and only then calls setEnabled(false) followed by onBackPressed().
            if (mSelection.isActive()) {
                mSelection.setActive(false);
            } else if (mSearchBox.getText().length() > 0) {
                mSearchBox.setText("");
                mSearchBox.clearFocus();
            } else {
                // Disabling first means the dispatcher does not route this back press back into
                // this callback, so it goes on to the next handler or the default behaviour.
                setEnabled(false);
                requireActivity().onBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The panel is built in code rather than inflated, and both its width and height fill the
        // parent.
        ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ResultsPanel panel = new ViewBuilder<>(new ResultsPanel(requireContext()), matchParent).build();
        mRecyclerView = panel.recyclerView;
        mRecyclerView.setHasFixedSize(true);
        // Wires the header decoration to the store so that it can draw section headers from the
        // store's entries.
        mItemStore.attach(new HeaderDecoration(requireContext()));
        DividerDecoration dividerDecoration = new DividerDecoration(requireContext(), mItemStore::get);
        dividerDecoration.setOrientation(RecyclerView.VERTICAL);
        // The divider colour is resolved from a theme attribute, so it follows the current theme.
        dividerDecoration.setColor(ThemeUtils.resolveColor(requireContext(), R.attr.shelfDivider));
        mRecyclerView.addItemDecoration(dividerDecoration);
        mSearchBox = panel.searchInput;
        mActionBar = panel.footer;
        // Select-all, delete and export start hidden, and delete and export also start disabled,
        // so outside selection mode the footer shows only the selection action; updateActionBar
        // reveals them.
        mSelectAllItem = new ActionBarView.ActionItem(R.id.menu_select_all, getString(R.string.select_x));
        mSelectAllItem.setHidden(true);
        mDeleteItem = new ActionBarView.ActionItem(R.id.menu_delete, getString(R.string.delete));
        mDeleteItem.setWarning(true);
        mDeleteItem.setDisabled(true);
        mDeleteItem.setHidden(true);
        mExportItem = new ActionBarView.ActionItem(R.id.menu_export, getString(R.string.export));
        mExportItem.setDisabled(true);
        mExportItem.setHidden(true);
        // This item toggles selection mode; updateActionBar swaps its title between select_files
        // and search, and updateEmptyState disables it when the list is empty.
        mActionItem = new ActionBarView.ActionItem(R.id.menu_action, getString(R.string.select_files));
        mActionBar.addAction(mSelectAllItem);
        mActionBar.addAction(mDeleteItem);
        mActionBar.addAction(mExportItem);
        mActionBar.setSelectionAction(mActionItem);
        mContainer = panel;
        return panel;
    }

    @Override
    public void onPause() {
        // The scroll position and query are saved on every pause, so they are current whenever the
        // view comes back.
        saveScrollState();
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens in onAttach, so the injected fields are in place before onCreate and
        // onViewCreated use them.
        AppServices.component(context).offlineComponent().inject(this);
    }

    public SharedBookmarkViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the parent fragment, so this page shares the current page, the paging flag and
        // openUrl with its parent.
        mViewModel = new ViewModelProvider(requireParentFragment(), AppServices.viewModelFactory()).get(SharedBookmarkViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before the observers, because the entries observer calls
        // mAdapter.setItems; the selection listener reaches mAdapter only once it fires.
        setupSelection();
        setupAdapter();
        restoreQuery();
        observeViewModel();
    }

    /**
     * In selection mode a tap toggles the row and rebinds it with a Boolean payload, which
     * onBindViewHolder applies only to the checkbox; otherwise the entry opens with mode 0.
     */
    private void onItemClicked(View view, int position) {
        if (mSelection.isActive()) {
            mSelection.toggle(position);
            mAdapter.notifyItemChanged(position, mSelection.isSelected(position));
        } else {
            CacheEntry item = mAdapter.get(position);
            openItem(item, 0);
        }
    }

    /**
     * A long press in selection mode starts a drag selection anchored at that row; otherwise it
     * shows the item's popup menu. Returning true marks the press as handled.
     */
    private boolean onItemLongClicked(View view, int position) {
        if (mSelection.isActive()) {
            mDragSelector.setSelecting(true, position);
        } else {
            CacheEntry item = mAdapter.get(position);
            showItemMenu(view, item, position);
        }
        return true;
    }

    /**
     * One dialog is reused: if it already exists it is shown again, otherwise it is built
     * non-cancelable so the user cannot dismiss it while a zip is being written.
     */
    public final void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
            return;
        }
        progressDialog = DialogBuilder.with(requireContext())
                .setProgressMessage(R.string.please_wait)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Clearing the field makes the next showProgressDialog build a fresh dialog; a second call
     * with no dialog does nothing.
     */
    public final void dismissProgressDialog() {
        if (progressDialog == null)
            return;
        progressDialog.dismiss();
        progressDialog = null;
    }

    public DialogBuilder progressDialog;

    private void onListLoaded(List<CacheEntry> list) {
        // The store is loaded before the adapter, so when rows are redrawn the decorations already
        // see the new positions.
        mItemStore.load(list, CacheEntry::toStoreItem);
        mAdapter.setItems(list);
        // Example: a saved position of 12 with an offset of -30 scrolls so that row 12's top sits
        // 30 px above the list top. If the bundle is gone, the list stays at the top and no later
        // load retries.
        if (!mScrollRestored) {
            mScrollRestored = true;
            Bundle bundle = CacheStore.instance().get("OFFLINE_CACHE");
            if (bundle != null && mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
                int position = bundle.getInt("position", 0);
                int offset = bundle.getInt("offset", 0);
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * An empty list also disables the selection action, so selection mode cannot be entered on no
     * rows.
     */
    private void updateEmptyState(Boolean isEmpty) {
        mContainer.setEmpty(isEmpty);
        mActionItem.setDisabled(isEmpty);
        mActionBar.updateItem(mActionItem);
    }

    public final void observeViewModel() {
        mDataModel.entries().observe(getViewLifecycleOwner(), this::onListLoaded);
        mDataModel.isEmpty().observe(getViewLifecycleOwner(), this::updateEmptyState);
        // Tied to the view lifecycle owner, the callback is removed when the view is destroyed and
        // added again with the next view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mBackCallback);
        mViewModel.currentPage.observe(getViewLifecycleOwner(), this::onPageChanged);
    }

    /**
     * Puts the saved query into the box first, then listens for edits. The 200 ms debounce waits
     * for a quiet gap, so typing "abc" quickly gives one onQueryChanged call with "abc".
     */
    public final void restoreQuery() {
        Bundle bundle = CacheStore.instance().get("OFFLINE_CACHE");
        if (bundle != null) {
            mSearchBox.setText(bundle.getString("query", ""));
        }
        TextChangeObservable.from(mSearchBox).debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(this::onQueryChanged, Timber::w);
        // The footer click listener is registered here rather than in onCreateView, so it is in
        // place once the view exists.
        mActionBar.setOnActionClickListener(this::onActionItemClicked);
    }

    private void onPageChanged(Integer page) {
        // On any other page the callback is disabled, so back presses there skip this fragment.
        mBackCallback.setEnabled(page == BookmarksPanel.PAGE_OFFLINE);
    }

    public final void setupAdapter() {
        mAdapter = new EntryAdapter<CacheEntry>(
                EntryViews.layout(), new ArrayList<>()) {
            @Override
            public void setupItemView(View view) {
                // setupItemView prepares each new row view: a fixed icon size from
                // cache_icon_size, a themed tint, and a marquee and text styling on the subtitle.
                ImageView icon = view.findViewById(EntryViews.iconId);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                if (lp != null) {
                    lp.height = icon.getContext().getResources().getDimensionPixelSize(R.dimen.cache_icon_size);
                    lp.width = icon.getContext().getResources().getDimensionPixelSize(R.dimen.cache_icon_size);
                    icon.setLayoutParams(lp);
                }
                icon.setColorFilter(ThemeUtils.resolveColor(view.getContext(), R.attr.iconColor));
                TextView sizeView = view.findViewById(EntryViews.subtitleId);
                ScrollUtils.enableMarquee(sizeView);
                TextStyler.apply(view.findViewById(EntryViews.titleId));
                TextStyler.apply(sizeView);
                CheckBox checkBox = view.findViewById(EntryViews.CHECKBOX);
                // The checkbox ignores touches and focus, so taps reach the row's click listener,
                // which changes the selection through mSelection.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
            }

            @Override
            public void bindItem(RowHolder holder, CacheEntry item, int position) {
                // The checkbox is visible only in selection mode; onActiveChanged rebinds every
                // row with notifyDataSetChanged to show or hide it.
                holder.setVisible(EntryViews.CHECKBOX, mSelection.isActive());
                holder.setChecked(EntryViews.CHECKBOX, mSelection.isActive() && mSelection.isSelected(position));
                holder.setText(EntryViews.titleId, item.getTitle());
                // The subtitle shows the entry size formatted by BrowserUtils.formatSize, and the
                // icon is chosen by isPdf.
                holder.setText(EntryViews.subtitleId, BrowserUtils.formatSize(item.getSize()));
                holder.setImage(EntryViews.iconId, item.isPdf() ? R.drawable.ic_pdf : R.drawable.ic_file);
            }

            @Override
            public void onBindViewHolder(RowHolder holder,
                                         int position,
                                         List<Object> payloads) {
                // An empty payload list means a full bind; otherwise only Boolean payloads change
                // the checkbox, and any other payload leaves the row as it is.
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position);
                    return;
                }
                // Boolean payloads only update the checkbox state
                for (Object item : payloads) {
                    if (item instanceof Boolean) {
                        holder.setChecked(EntryViews.CHECKBOX, (Boolean) item);
                    }
                }
            }
        };
        mAdapter.setOnItemClickListener(this::onItemClicked);
        mAdapter.setOnItemLongClickListener(this::onItemLongClicked);
        mRecyclerView.setAdapter(mAdapter);
        // Bridges the swipe helper to mSelection; setItemSelected rebinds a row only when
        // setSelected returns true, and every row counts as selectable.
        SelectionCallbacks selectionCallbacks = new SelectionCallbacks() {
            @Override
            public boolean isItemSelected(int position) {
                return mSelection.isSelected(position);
            }

            @Override
            public void setItemSelected(int position, boolean selected) {
                if (mSelection.setSelected(position, selected)) {
                    mAdapter.notifyItemChanged(position, selected);
                }
            }

            @Override
            public boolean isItemSelectable(int position) {
                return true;
            }
        };
        mDragSelector = new SwipeSelectionHelper(
                requireContext(), selectionCallbacks);
        // The threshold is 48 dp, positive for right-to-left layouts and negative otherwise.
        mDragSelector.setThreshold(ViewUtils.dpToPx(requireContext(),
                LocaleUtils.isRtl(requireContext()) ? 48.0F : -48.0F));
        mDragSelector.setListener(new SwipeSelectionHelper.Listener() {
            @Override
            public void onSelectingChanged(boolean selecting) {
                // Paging is turned off in the view model while a swipe selection is in progress.
                mViewModel.setPagingEnabled(!selecting);
            }

            @Override
            public void onSwipeSelected(boolean swipeSelected) {
            }
        });
        // As an item touch listener, the helper sees touch events on the list before the row views
        // do.
        mRecyclerView.addOnItemTouchListener(mDragSelector);
    }

    /**
     * PDFs always go to the in-app viewer whatever openMode is; other entries pass their path and
     * mode to the view model: 0 from a tap, 1 from open_internal and 2 from open_external.
     */
    public final void openItem(CacheEntry item, int openMode) {
        if (item.isPdf()) {
            openPdfFile(item.getPath());
        } else {
            mViewModel.openUrl(item.getPath(), openMode);
        }
    }

    public final void openPdfFile(String path) {
        // A null or empty path opens nothing; otherwise the viewer is opened on the parent
        // fragment with the path under "pdfPath".
        if (path != null && !path.isEmpty()) {
            FragmentNavigator.open(getParentFragment(), PdfViewer.class, BundleBuilder.create()
                    .put("pdfPath", path)
                    .build());
        }
    }

    /**
     * Saves the query and the first attached row's adapter position and top under "OFFLINE_CACHE"
     * with expiresIn(180). The top is negative when the row is partly scrolled off, for example
     * -30, which onListLoaded passes back as the offset.
     */
    public final void saveScrollState() {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            CacheStore.CacheEditor editor = CacheStore.edit().named("OFFLINE_CACHE").expiresIn(180);
            if (mSearchBox != null) {
                editor.put("query", mSearchBox.getText().toString());
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            View firstVisibleView = layoutManager.getChildAt(0);
            // With no attached rows only the query is saved, and onListLoaded then reads position
            // and offset as 0.
            if (firstVisibleView != null) {
                int itemPosition = layoutManager.getPosition(firstVisibleView);
                int itemOffset = firstVisibleView.getTop();
                editor.put("position", itemPosition).put("offset", itemOffset);
            }
            editor.commit();
        }
    }

    public final void setupSelection() {
        mSelection.setOnChangeListener(new SelectionController.Listener() {
            @Override
            public void onSelectionChanged(int count) {
                boolean allSelected = count > 0
                        && mAdapter.getItemCount() == count;
                mSelectAllItem.setTitle(getString(allSelected
                        ? R.string.select_none : R.string.select_x));
                mDeleteItem.setDisabled(count <= 0);
                mDeleteItem.setHighlighted(count > 0);
                mDeleteItem.setTitle(count == 0
                        ? getString(R.string.delete)
                        : getString(R.string.delete_x_count, count));
                mExportItem.setDisabled(count <= 0);
                mActionBar.updateActions(mSelectAllItem, mDeleteItem, mExportItem);
            }

            @Override
            public void onActiveChanged(boolean active) {
                // Entering or leaving selection mode rebinds every row so the checkboxes appear or
                // disappear; on entry the titles are refreshed from the current count.
                mAdapter.notifyDataSetChanged();
                updateActionBar(active);
                if (active) {
                    onSelectionChanged(mSelection.getSelectedCount());
                }
            }
        });
    }

    public final void updateActionBar(boolean selecting) {
        // While selecting, the action item reads search and the selection actions are shown;
        // outside selection mode they are hidden again.
        mActionItem.setTitle(getString(selecting ? R.string.search : R.string.select_files));
        mSelectAllItem.setHidden(!selecting);
        mDeleteItem.setHidden(!selecting);
        mExportItem.setHidden(!selecting);
        mActionBar.updateActions(mActionItem, mSelectAllItem, mDeleteItem, mExportItem);
    }

    /**
     * Ids 1 and 2 are offered only for PDFs and 5 and 6 only for other entries, while 7, 3 and 4
     * are offered for all; onPopupItemSelected switches on these ids with the item and position
     * captured here.
     */
    public final void showItemMenu(View anchor, CacheEntry item, int position) {
        List<DialogBuilder.MenuItem> options = new ArrayList<>();
        if (item.isPdf()) {
            options.add(new DialogBuilder.MenuItem(1, getString(R.string.open_with)));
            options.add(new DialogBuilder.MenuItem(2, getString(R.string.share)));
        } else {
            options.add(new DialogBuilder.MenuItem(5, getString(R.string.open_external)));
            options.add(new DialogBuilder.MenuItem(6, getString(R.string.open_internal)));
        }
        options.add(new DialogBuilder.MenuItem(7, getString(R.string.copy_link)));
        options.add(new DialogBuilder.MenuItem(3, getString(R.string.export)));
        options.add(new DialogBuilder.MenuItem(4, getString(R.string.delete)));
        DialogBuilder dialogBuilder = DialogBuilder.with(requireContext());
        dialogBuilder.setItems(options, (parent, v, pos, id) ->
                onPopupItemSelected(item, position, parent, v, pos, id));
        dialogBuilder.showAsDropDown(anchor);
    }

    /**
     * Deletes one entry after confirmation; a null item shows no dialog.
     */
    public final void confirmRemove(CacheEntry item, int position) {
        if (item == null)
            return;
        DialogBuilder.with(requireContext())
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.delete_x, item.getTitle()))
                .setPositiveButton(android.R.string.ok, (view, result) ->
                        removeItem(position, view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void confirmRemoveSelected() {
        // Acts only in selection mode with at least one row selected: one row puts its title in
        // the message, more rows put their count in it.
        if (mSelection.isActive() && mSelection.getSelectedCount() > 0) {
            int[] selected = mSelection.getSelectedPositions(true);
            String message;
            if (selected.length == 1) {
                message = getString(R.string.delete_x, mAdapter.get(selected[0]).getTitle());
            } else {
                message = getString(R.string.delete_x_files, selected.length);
            }
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.delete)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (view, result) ->
                            removeItems(selected, view, result))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Looks up the entry through the model, and nothing changes if it returns null. The store,
     * then the adapter, then the model are updated, keeping store and adapter aligned; if the
     * removed store item was a header, the row above is rebound with payload 1.
     */
    private void removeItem(int position, View view, DialogBuilder.DialogResult result) {
        CacheEntry entry = mDataModel.entryAt(position);
        if (entry == null) {
            return;
        }
        StoreItem storeItem = mItemStore.get(position);
        mItemStore.remove(position);
        mAdapter.removeAt(position);
        mDataModel.delete(entry);
        if (storeItem.isHeader()) {
            mAdapter.notifyItemChanged(position - 1, 1);
        }
    }

    /**
     * Removes each selected entry in the same order of steps as removeItem, then leaves selection
     * mode.
     */
    private void removeItems(int[] positions, View view, DialogBuilder.DialogResult result) {
        for (int position : positions) {
            CacheEntry entry = mDataModel.entryAt(position);
            if (entry == null) {
                continue;
            }
            StoreItem storeItem = mItemStore.get(position);
            mItemStore.remove(position);
            mAdapter.removeAt(position);
            mDataModel.delete(entry);
            if (storeItem.isHeader()) {
                mAdapter.notifyItemChanged(position - 1, 1);
            }
        }
        mSelection.setActive(false);
    }

    /**
     * Each debounced query refilters the model and ends selection mode, since the selected
     * positions refer to the previous list.
     */
    private void onQueryChanged(CharSequence query) {
        mDataModel.setQuery(query.toString());
        mSelection.setActive(false);
    }

    private void onActionItemClicked(View v, ActionBarView.ActionItem item) {
        int itemId = item.getId();
        // The selection action flips selection mode on or off.
        if (itemId == R.id.menu_action) {
            mSelection.setActive(!mSelection.isActive());
        } else if (itemId == R.id.menu_select_all) {
            int count = mAdapter.getItemCount();
            if (count == 0) {
                return;
            }
            // With offset 0 the range covers the whole list: 10 rows with all 10 selected are
            // deselected, and any other count selects all 10; rows 0 to 9 are then rebound.
            int offset = 0;
            int limit = count + offset;
            // Toggle between selecting and clearing the whole list
            if (limit == mSelection.getSelectedCount()) {
                mSelection.deselectRange(offset, count);
            } else {
                mSelection.selectRange(offset, count);
            }
            mAdapter.notifyItemRangeChanged(offset, limit);
        } else if (itemId == R.id.menu_delete) {
            confirmRemoveSelected();
        } else if (itemId == R.id.menu_export) {
            exportSelection();
        }
    }

    private void onPopupItemSelected(CacheEntry item, int position,
                                     AdapterView<?> parent, View v, int itemPosition, long itemId) {
        boolean isPdf = item.isPdf();
        // The menu ids set in showItemMenu pick the action.
        switch ((int) itemId) {
            case 1:
                ClipboardUtils.openFile(requireContext(), item.getUri(), item.getMimeType());
                break;
            case 2:
                Intent intent = ClipboardUtils.shareFile(
                        requireContext(), item.getUri(), item.getMimeType());
                // startActivity throws when no activity can handle the intent, so a failed chooser
                // is only logged.
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                } catch (Exception e) {
                    Timber.w(e);
                }
                break;
            case 3:
                // mSourceUri holds the source for saveSingleFile, which runs after a destination is
                // picked. It must be set before save() is called, and it is read again on the
                // worker thread in copyToUri.
                mSourceUri = item.getUri();
                // A failure to start the save is only logged, and nothing is shown to the user.
                try {
                    if (isPdf) {
                        mPdfSaver.save(item.getTitle() + ".pdf", this::saveSingleFile);
                    } else {
                        mMhtSaver.save(item.getTitle() + ".mht", this::saveSingleFile);
                    }
                } catch (Exception e) {
                    Timber.w(e);
                }
                break;
            case 4:
                confirmRemove(item, position);
                break;
            // open_internal is menu id 6 and opens with mode 1; open_external is id 5 and opens
            // with mode 2.
            case 6:
                openItem(item, 1);
                break;
            case 5:
                openItem(item, 2);
                break;
            case 7:
                MessageUtils.copyText(requireContext(), item.getUri().toString(), R.string.copied);
                break;
        }
    }

    public final void exportSelection() {
        // Outside selection mode the count is 0, so nothing is exported. One row is saved as a
        // single .pdf or .mht file named after its title; more rows are zipped.
        int count = mSelection.isActive() ? mSelection.getSelectedCount() : 0;
        if (count <= 0) {
            return;
        }
        if (count == 1) {
            int[] selected = mSelection.getSelectedPositions(false);
            if (selected.length == 0) {
                return;
            }
            CacheEntry item = mAdapter.get(selected[0]);
            if (item == null) {
                return;
            }
            mSourceUri = item.getUri();
            try {
                if (item.isPdf()) {
                    mPdfSaver.save(item.getTitle() + ".pdf", this::saveSingleFile);
                } else {
                    mMhtSaver.save(item.getTitle() + ".mht", this::saveSingleFile);
                }
            } catch (Exception e) {
                Timber.w(e);
            }
        } else {
            // The zip is named from the offline_files string, an underscore and
            // FileNames.timestamp(), formatted with the default locale.
            String filename = String.format(
                    Locale.getDefault(), "%s_%s.zip",
                    getString(R.string.offline_files), FileNames.timestamp());
            mZipSaver.save(filename, this::saveZip);
        }
    }

    /**
     * Receives the chosen destination and display name from the picker. The copy runs on the io
     * scheduler, and its result comes back on the main thread until ON_DESTROY ends the
     * subscription.
     */
    public final void saveSingleFile(Uri uri, String name) {
        if (uri == null || mSourceUri == null) {
            return;
        }
        Observable.fromCallable(() -> copyToUri(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.untilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(success -> showSaveResult(name, success), Timber::e);
    }

    /**
     * The selection is read again at callback time, so the zip holds whatever is selected when the
     * destination arrives.
     */
    public final void saveZip(Uri uri, String name) {
        if (uri == null) {
            return;
        }
        int[] selected = mSelection.getSelectedPositions(false);
        if (selected.length == 0) {
            return;
        }
        // A random UUID names the temp file, so separate exports get separate temp paths.
        String tempPath = PathUtils.tempPath(requireContext(), "temp", UUID.randomUUID().toString());
        if (tempPath == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        // Each entry's URI path becomes a File; entries without a URI or path are skipped, and if
        // none remain nothing is done and no dialog appears.
        for (int position : selected) {
            CacheEntry item = mAdapter.get(position);
            if (item != null && item.getUri() != null) {
                String path = item.getUri().getPath();
                if (path != null && !path.isEmpty()) {
                    files.add(new File(path));
                }
            }
        }
        if (files.isEmpty()) {
            return;
        }
        // The dialog is shown only once the zip work is about to start; onZipResult and onZipError
        // both dismiss it.
        showProgressDialog();
        Observable.fromCallable(() -> zipFilesToUri(tempPath, files, uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.untilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(success -> onZipResult(name, success), error -> onZipError(error));
    }

    // Copies the pending source (mSourceUri) into the chosen destination document.
    private Boolean copyToUri(Uri uri) {
        // The result stays false if the destination cannot be opened or any read or write throws.
        // The caller then says that the file could not be saved.
        boolean copied = false;
        // The nested try-with-resources blocks close the output and then the input, even when a
        // read or write throws.
        try (InputStream input = new BufferedInputStream(FileUtils.openInputStream(requireContext(), mSourceUri))) {
            try (OutputStream output = FileUtils.openOutputStream(requireContext(), uri)) {
                if (output != null) {
                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks and flushes after each write: 2500 bytes are
                    // written as 1024, 1024 and 452, and the loop ends when read returns -1.
                    for (int count; (count = input.read(buf)) > 0; output.flush()) {
                        output.write(buf, 0, count);
                    }
                    // Set only after the loop finishes with an open output; a null output leaves
                    // the result false.
                    copied = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copied;
    }

    /**
     * The zip is built at tempPath first and then copied to the destination. The temp file is
     * deleted either way, and the result is false if either step fails.
     */
    private Boolean zipFilesToUri(String tempPath, List<File> files, Uri uri) {
        // The zip is written to tempPath first and then copied to the chosen URI through a file
        // URI.
        if (ZipUtils.canZip(tempPath, files)) {
            Uri tempUri = Uri.fromFile(new File(tempPath));
            if (FileUtils.copy(requireContext(), tempUri, uri)) {
                PathUtils.deleteFile(tempPath);
                return true;
            }
        }
        PathUtils.deleteFile(tempPath);
        return false;
    }

    /**
     * On failure a short error toast is shown; on success a named file gets an alert with its
     * name, and a null name gets a plain saved toast.
     */
    private void showSaveResult(String filename, Boolean success) {
        if (!success) {
            MessageUtils.toast(requireContext(), R.string.alert_saving_error);
            return;
        }
        if (filename != null) {
            MessageUtils.showAlert(requireContext(), R.string.message,
                    requireContext().getString(R.string.saved_file, filename));
        } else {
            MessageUtils.toast(requireContext(), R.string.saved);
        }
    }

    private void onZipResult(String filename, Boolean success) {
        // The dialog is dismissed before the result is checked, so it closes on success and on
        // failure alike.
        dismissProgressDialog();
        if (!success) {
            MessageUtils.toast(requireContext(), R.string.alert_saving_error);
            return;
        }
        if (filename != null) {
            MessageUtils.showAlert(requireContext(), R.string.message,
                    requireContext().getString(R.string.saved_file, filename));
        } else {
            MessageUtils.toast(requireContext(), R.string.saved);
        }
    }

    /**
     * Errors raised while zipping close the dialog and are only logged, with no message to the
     * user.
     */
    private void onZipError(Throwable error) {
        dismissProgressDialog();
        Timber.w(error);
    }
}
