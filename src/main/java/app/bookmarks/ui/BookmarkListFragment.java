/*
 * Shows one bookmark folder's rows in a RecyclerView, with search, an edit mode for
 * multi-selection, drag reordering, context menus, and HTML import and export.
 * BookmarkListViewModel supplies LiveData that observeViewModel routes into onItemsLoaded,
 * updateEmptyState, updateSearchHint, showImportCount and showExportMessage. Clicks, menu choices
 * and dialog results go back to that view model or to SharedBookmarkViewModel, which is scoped to
 * the parent fragment. A SelectionController holds the edit-mode selection, and its listener keeps
 * the action bar in step. The folder, query and scroll position are stored in CacheStore under
 * "BOOKMARK_CACHE" when the view is destroyed, and read back when the view is created and after
 * the first load.
 */
package app.bookmarks.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

import toolkit.ui.lib.list.TypedAdapter;
import lib.common.android.cache.CacheStore;
import lib.core.ui.dialog.DialogBuilder;
import lib.common.android.selection.SelectionController;
import kit.droid.ui.util.LocaleUtils;
import lib.common.android.util.FragmentUtils;
import lib.common.android.util.MessageUtils;
import kit.ui.core.util.ThemeUtils;
import lib.ui.util.Drawables;
import lib.ui.kit.util.ViewUtils;
import toolkit.ui.lib.builder.ViewBuilder;
import lib.common.android.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.common.picker.DocumentPicker;
import app.common.picker.FileSaver;
import app.browser.common.entry.ListEntry;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.rx.TextChangeObservable;
import app.browser.common.selection.SelectionCallbacks;
import app.browser.common.selection.SwipeSelectionHelper;
import app.browser.common.util.BookmarkNames;
import app.core.common.utils.ClearDataUtils;
import app.core.common.util.ClipboardUtils;
import app.common.util.FileNames;
import app.common.util.FileUtils;
import app.ui.bars.ResultsPanel;
import app.core.AppServices;
import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;
import app.browser.data.model.NewBookmark;
import app.data.prefs.ChangeTracker;
import app.browser.dialog.BookmarkEditDialog;
import app.browser.dialog.FolderDialog;
import app.browser.dialog.FolderSelectDialog;
import app.browser.main.BookmarksPanel;
import app.browser.main.SharedBookmarkViewModel;
import app.main.graphics.DrawableUtils;

public class BookmarkListFragment extends Fragment {
	/**
	 * Kept so showProgress can reuse one dialog. hideProgress sets it back to null, so the next
	 * showProgress builds a new one.
	 */
	public DialogBuilder progressDialog;
	public SwipeSelectionHelper selectionHelper;
	public ActionBarView actionBar;
	public ActionBarView.ActionItem editAction;
	public ActionBarView.ActionItem menuAction;
	public ActionBarView.ActionItem selectAllAction;
	public ActionBarView.ActionItem moveAction;
	public ActionBarView.ActionItem deleteAction;
	public ActionBarView.ActionItem openAction;
	public SharedBookmarkViewModel sharedViewModel;
	public BookmarkListViewModel viewModel;
	public ItemTouchHelper itemTouchHelper;
	public ResultsPanel screenLayout;
	public RecyclerView recyclerView;
	public View emptyView;
	public EditText searchField;
	public TypedAdapter listAdapter;
	public SelectionController selectionController;
	public BookmarkItemAdapter itemAdapter;
	public int pendingScrollPosition = 0;
	/**
	 * Stays false until the first onItemsLoaded. Until then, search text changes are ignored and
	 * updateSearchHint does not scroll. It switches to true once, when the cached scroll position
	 * is restored.
	 */
	public boolean hasRestoredState = false;

	/**
	 * Created enabled. observeViewModel registers it with the view lifecycle, and
	 * updateBackCallback switches it on or off as the shared page changes.
	 */
	public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
// 1. If selection active, cancel selection
			if(getSelectionController(BookmarkListFragment.this).isActive()) {
				// setActive(false) fires onActiveChanged, which returns the action bar to normal
				// mode.
				getSelectionController(BookmarkListFragment.this).setActive(false);
			}
// 2. Else if search text exists, clear it
			else if(getSearchField(BookmarkListFragment.this).getText().length() > 0) {
				// The emptied text goes through the debounced search pipeline to
				// onSearchTextChanged, which reloads with an empty query.
				getSearchField(BookmarkListFragment.this).setText("");
				getSearchField(BookmarkListFragment.this).clearFocus();
				ClearDataUtils.hideKeyboard(getSearchField(BookmarkListFragment.this));
			}
// 3. Else if not root folder, go to parent
			else if(!FolderEntry.isRoot(getViewModel(BookmarkListFragment.this).getCurrentFolderId())) {
				// Goes up one level only. Repeated presses walk up until isRoot holds, and the
				// next press falls through to the activity.
				getViewModel(BookmarkListFragment.this).navigateTo(getViewModel(BookmarkListFragment.this).getFolder().getParentId());
			}
// 4. Else leave to the activity
			else {
// disable callback and call default back handler
				setEnabled(false);
				// The callback must already be disabled here, or the activity would dispatch the
				// press straight back to it. It stays off until the page observer enables
				// it again.
				requireActivity().onBackPressed();
			}
		}
	};
	/**
	 * Used by pickImportFile to choose an HTML file. htmlExportLauncher below is used by
	 * exportHtml to pick where the export is written, also as text/html.
	 */
	public final DocumentPicker documentPicker = new DocumentPicker(this);
	public final FileSaver htmlExportLauncher = new FileSaver(this, "text/html");

	/**
	 * Passed to itemAdapter as its selection predicate, so rows read their checked state from
	 * selectionController.
	 */
	private boolean isItemSelected(int position) {
		return selectionController.isSelected(position);
	}

	/**
	 * In edit mode a tap toggles the row. The new selected state is passed as the change payload.
	 * Outside edit mode a folder row opens the folder and a bookmark row opens its URL.
	 */
	private void onItemClick(View view, int position, ListRow listItem) {
		if(selectionController.isActive()) {
			// The parent row can't be toggled in edit mode.
			if(listItem.isParentRow()) return;
			selectionController.toggle(position);
			listAdapter.notifyItemChanged(position, selectionController.isSelected(position));
			return;
		}
		if(listItem.getFolder() != null) {
			viewModel.openFolder(listItem.getFolder());
			if(hasSearchText()) {
				// Clearing the query means the opened folder is listed unfiltered. The change
				// reaches the view model through onSearchTextChanged.
				searchField.setText(null);
			}
		}
		else if(listItem.getBookmark() != null) {
			BookmarkEntry bookmark = listItem.getBookmark();
			// Plain taps use open mode 0, while the context menus use modes 1 and 2.
			sharedViewModel.openUrl(bookmark.getUrl(), 0);
		}
	}

	private boolean onItemLongClick(View view, int position, ListRow listItem) {
// start swipe selection in edit mode
		if(selectionController.isActive()) {
			// In edit mode a long press starts swipe selection anchored at this row, instead of
			// opening a menu.
			selectionHelper.setSelecting(true, position);
			return true;
		}
		if(listItem.getFolder() != null) {
// the first row of a subfolder has no context menu
			if(!FolderEntry.isRoot(viewModel.getCurrentFolderId()) && position <= 0) return false;
			showFolderContextMenu(listItem.getFolder(), view, position);
		}
		else if(listItem.getBookmark() != null) {
			showBookmarkContextMenu(listItem.getBookmark(), view, position);
		}
		// Returning true marks every other long press as handled, including one in edit mode.
		return true;
	}

	/**
	 * Refused while the search field has text. onMove and the drag-enabled flags set in
	 * onItemsLoaded and onActiveChanged apply the same condition.
	 */
	private void startItemDrag(RecyclerView.ViewHolder holder) {
		if(hasSearchText()) return;
		itemTouchHelper.startDrag(holder);
	}

	/**
	 * Dispatches on the action item id that was set up in onCreateView.
	 */
	private void onActionClicked(View view, ActionBarView.ActionItem item) {
		int id = item.getId();
		if(id == R.id.menu_action) {
// toggle edit mode
			selectionController.setActive(!selectionController.isActive());
		}
		else if(id == R.id.menu_select_all) {
// select all, skipping the first row of a subfolder
			boolean hasParent = !FolderEntry.isRoot(viewModel.getCurrentFolderId()) && !hasSearchText();
			int start = hasParent ? 1 : 0;
			int end = listAdapter.getItemCount();
			// With no selectable rows, nothing is changed or rebound.
			if(end == start) return;
			int selectedItemCount = end - start;
			if(selectedItemCount == selectionController.getSelectedCount()) {
// every item is already selected
				selectionController.deselectRange(start, end - start);
			}
			else {
				selectionController.selectRange(start, end - start);
			}
			listAdapter.notifyItemRangeChanged(start, selectedItemCount);
		}
		else if(id == R.id.menu_delete) {
			// With nothing selected, no confirmation dialog is shown.
			if(selectionController.getSelectedCount() == 0) return;
			DialogBuilder.with(requireContext())
					.setTitle(R.string.delete)
					.setMessage(R.string.delete_selected)
					.setPositiveButton(android.R.string.ok, (dialogView, result) -> confirmSelectionDelete(dialogView, result))
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
		else if(id == R.id.menu_move) {
			showMoveDialog();
		}
		else if(id == R.id.menu_more) {
			showOverflowMenu();
		}
		else if(id == R.id.menu_open) {
			// Sorting makes the selected bookmarks open in list order, not in the order they were
			// tapped.
			int[] positions = selectionController.getSelectedPositions(false);
			Arrays.sort(positions);
			viewModel.getSelectedItems(positions).map(bookmarks -> {
				List<ListEntry> items = new ArrayList<>();
				int count = bookmarks.size();
				for(int i = 0; i < count; i++) {
					// The first entry gets mode 1 and each later one mode 3, the same pattern the
					// folder menu uses.
					items.add(new ListEntry(bookmarks.get(i), i == 0 ? 1 : 3));
				}
				return items;
			}).compose(LifecycleTransformers.bind(getViewLifecycleOwner())).subscribe(items -> openSelectedEntries(items));
		}
	}

	/**
	 * restoreListState already passes a cached query straight to viewModel.search. This guard
	 * stops text changes that arrive before the first onItemsLoaded from starting a second load.
	 */
	private void onSearchTextChanged(CharSequence text) {
// ignore changes until the first list has been loaded
		if(!hasRestoredState) return;
// reload when search text is changed
		viewModel.setSearchQuery(text.toString());
	}

	/**
	 * Receives result_id from the dialog opened by showMoveDialog. Selected rows move only to
	 * a folder other than the current one. The result is cleared in every case so it is not
	 * delivered again to a later listener.
	 */
	private void onMoveResult(String requestKey, Bundle result) {
		String targetId = result.getString("result_id");
		String currentId = viewModel.getCurrentFolderId();
		if(targetId != null && !Objects.equals(targetId, currentId)) {
			int[] positions = selectionController.getSelectedPositions(false);
			int min = listAdapter.getItemCount();
			int max = 0;
			for(int position : positions) {
				max = Math.max(max, position);
				min = Math.min(min, position);
			}
			// Only the selected positions and the target id reach the view model; the list
			// refreshes when new items are observed.
			viewModel.moveBookmarks(positions, targetId);
		}
// clear result
		requireParentFragment().getParentFragmentManager().clearFragmentResult(FolderDialog.REQUEST_KEY);
	}

	/**
	 * Hands the folder's entries to the shared view model, the same route openSelectedEntries uses
	 * for the edit-mode open action.
	 */
	private void openFolderEntries(List<ListEntry> items) {
		sharedViewModel.publish(items);
	}

	/**
	 * Runs after the delete confirmation. Unlike confirmBookmarkDelete, it also sets the
	 * ChangeTracker bookmarks-changed flag.
	 */
	private void confirmFolderDelete(FolderEntry folder, View view, DialogBuilder.DialogResult result) {
		viewModel.deleteFolder(folder.getId());
		ChangeTracker.getInstance().setBookmarksChanged(true);
	}

	/**
	 * Static accessors like this one are how the anonymous listeners and ItemMoveCallback read the
	 * fragment's fields.
	 */
	public static SelectionController getSelectionController(BookmarkListFragment fragment) {
		return fragment.selectionController;
	}

	private void confirmBookmarkDelete(BookmarkEntry bookmark, View view, DialogBuilder.DialogResult result) {
		viewModel.deleteBookmark(bookmark.getId());
	}

	public static EditText getSearchField(BookmarkListFragment fragment) {
		return fragment.searchField;
	}

	public static ActionBarView.ActionItem getDeleteAction(BookmarkListFragment fragment) {
		return fragment.deleteAction;
	}

	private void confirmSelectionDelete(View view, DialogBuilder.DialogResult result) {
		// Deletes every selected position. The listing is refreshed by the next items update,
		// which onItemsLoaded handles.
		int[] positions = selectionController.getSelectedPositions(true);
		viewModel.deleteBookmarks(positions);
	}

	public static ActionBarView.ActionItem getOpenAction(BookmarkListFragment fragment) {
		return fragment.openAction;
	}

	public static ActionBarView getActionBar(BookmarkListFragment fragment) {
		return fragment.actionBar;
	}

	public static BookmarkListViewModel getViewModel(BookmarkListFragment fragment) {
		return fragment.viewModel;
	}

	private void openSelectedEntries(List<ListEntry> items) {
		sharedViewModel.publish(items);
	}

	public static TypedAdapter getListAdapter(BookmarkListFragment fragment) {
		return fragment.listAdapter;
	}

	public static SharedBookmarkViewModel getSharedViewModel(BookmarkListFragment fragment) {
		return fragment.sharedViewModel;
	}

	/**
	 * Reloads when the dialog returns a bookmark id or sets folder_created. The result is then
	 * cleared on the same manager that openFolderDialog registered its listener with.
	 */
	private void onFolderResult(String requestKey, Bundle result) {
		String bookmarkId = result.getString("id");
// indicates new folder was created
		boolean created = result.getBoolean("folder_created", false);
		if(bookmarkId != null || created) {
			viewModel.reloadBookmarks();
		}
// clear result
		Fragment parent = getParentFragment() == null ? this : getParentFragment();
		// Clearing keeps the same result from being delivered again to the next listener set on
		// this key.
		parent.getParentFragmentManager().clearFragmentResult(requestKey);
	}

	public static BookmarkItemAdapter getItemAdapter(BookmarkListFragment fragment) {
		return fragment.itemAdapter;
	}

	public static boolean isSearchActive(BookmarkListFragment fragment) {
		return fragment.hasSearchText();
	}

	/**
	 * Any result with an id reloads the list. The result is cleared through the same
	 * parent-or-self manager that openBookmarkDialog used.
	 */
	private void onBookmarkResult(String requestKey, Bundle result) {
		String id = result.getString("id");
		if(id != null) {
			viewModel.reloadBookmarks();
		}
// clear result
		Fragment parent = getParentFragment() == null ? this : getParentFragment();
		parent.getParentFragmentManager().clearFragmentResult(requestKey);
	}

	/**
	 * Called from the selection listener's onActiveChanged to switch the action bar between normal
	 * and edit mode.
	 */
	public static void applyEditMode(BookmarkListFragment fragment, boolean active) {
		fragment.updateActionsForMode(active);
	}

	public static ActionBarView.ActionItem getSelectAllAction(BookmarkListFragment fragment) {
		return fragment.selectAllAction;
	}

	/**
	 * Positions follow the labels in showFolderContextMenu: 0 open in new tab, 1 open in
	 * background, 2 edit, 3 pin, 4 delete.
	 */
	private void onFolderMenuItem(FolderEntry folder, AdapterView parent, View view, int position, long id) {
		int defaultMode = 2;
		if(position != 0 && position != 1) {
			if(position == 2) {
				// Passing the folder id as the id makes openBookmarkDialog open the edit dialog
				// with isEdit true.
				openBookmarkDialog(folder.getId(), null);
			}
			else if(position == 4) {
				DialogBuilder.with(requireContext())
						.setTitle(R.string.delete_folder)
						.setMessage(getString(R.string.delete_folder_x, folder.getName()))
						.setPositiveButton(android.R.string.ok, (dialogView, result) -> confirmFolderDelete(folder, dialogView, result))
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
			else if(position == 3) {
				String name = folder.getName();
				// The folder is pinned as a bookmark whose URL is built from its id and name. The
				// toast is shown only when addBookmark returns true.
				String url = BookmarkNames.forFolder(folder.getId(), name);
				if(sharedViewModel.addBookmark(new NewBookmark(url, name))) {
					MessageUtils.toast(requireContext(), R.string.added);
				}
			}
		}
		else {
// open the bookmarks of the folder; only the first entry uses the chosen mode
			int openMode = position != 0 ? 1 : defaultMode;
			// Example: position 0 gives openMode 2 to the first bookmark and 3 to the rest;
			// position 1 gives 1 to the first bookmark. The list is built off the folder's
			// bookmarks and published only while the view exists.
			viewModel.getFolderBookmarks(folder.getId()).map(bookmarks -> {
				List<ListEntry> items = new ArrayList<>();
				int count = bookmarks.size();
				for(int i = 0; i < count; i++) {
					items.add(new ListEntry(bookmarks.get(i), i == 0 ? openMode : 3));
				}
				return items;
			}).compose(LifecycleTransformers.bind(getViewLifecycleOwner())).subscribe(items -> openFolderEntries(items));
		}
	}

	public static ActionBarView.ActionItem getMoveAction(BookmarkListFragment fragment) {
		return fragment.moveAction;
	}

	/**
	 * Positions follow the labels in showBookmarkContextMenu. Position 0 opens with mode 2,
	 * position 1 with mode 1, matching the folder menu.
	 */
	private void onBookmarkMenuItem(BookmarkEntry bookmark, AdapterView parent, View view, int position, long id) {
		switch(position) {
			case 0:
			case 1: {
				int openMode = position != 1 ? 2 : 1;
				sharedViewModel.openUrl(bookmark.getUrl(), openMode);
				break;
			}
			case 2: {
				// Editing a bookmark goes through openFolderDialog. A non-empty bookmark id makes
				// it call FolderSelectDialog.newInstance(bookmarkId, false).
				openFolderDialog(bookmark.getId(), bookmark.getFolderId());
				break;
			}
			case 3: {
				String url = bookmark.getUrl();
				String title = bookmark.getTitle();
				if(sharedViewModel.addBookmark(new NewBookmark(url, title))) {
					MessageUtils.toast(requireContext(), R.string.added);
				}
				break;
			}
			case 4: {
				DialogBuilder.with(requireContext())
						.setTitle(R.string.delete)
						.setMessage(getString(R.string.delete_x, bookmark.getTitle()))
						.setPositiveButton(android.R.string.ok, (dialogView, result) -> confirmBookmarkDelete(bookmark, dialogView, result))
						.setNegativeButton(android.R.string.cancel, null)
						.show();
				break;
			}
			case 5: {
				// copy_link goes through MessageUtils.copyText with a copied message, while
				// copy_address below uses ClipboardUtils.copy.
				MessageUtils.copyText(requireContext(), bookmark.getUrl(), R.string.copied);
				break;
			}
			case 6: {
				ClipboardUtils.copy(requireContext(), bookmark.getUrl());
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Dispatches on the item id rather than its position, because showOverflowMenu shows a
	 * different set of items depending on layout and folder.
	 */
	private void onListMenuItem(AdapterView parent, View view, int position, long id) {
		if(id == 1) {
			openBookmarkDialog(null, viewModel.getCurrentFolderId());
		}
		else if(id == 2) {
			showSortMenu();
		}
		else if(id == 3) {
			pickImportFile();
		}
		else if(id == 4) {
			exportHtml();
		}
		else if(id == 5) {
			openFolderDialog(null, viewModel.getCurrentFolderId());
		}
		else if(id == 6 || id == 7) {
// switch display mode
			int listMode = id == 6 ? 0 : 1;
			// Example: id 7 gives listMode 1. Every row is rebound with payload 1, and the mode is
			// saved so setupRecyclerView picks it up next time.
			itemAdapter.setLayoutMode(listMode);
			listAdapter.notifyItemRangeChanged(0, listAdapter.getItemCount(), listMode);
			viewModel.saveLayoutMode(listMode);
		}
	}

	/**
	 * The chosen index becomes the sort mode directly: index 0 is the custom label, 1 the reversed
	 * label and 2 the by-title label. showSortMenu checks getSortMode() against that same order.
	 */
	private void onSortItem(AdapterView parent, View view, int position, long id) {
		viewModel.setSortMode(position);
	}

	/**
	 * A null uri, as when no file is picked, does nothing. Otherwise progress stays up until
	 * showImportCount hides it.
	 */
	private void importBookmarks(Uri uri) {
		if(uri != null) {
			showProgress();
			viewModel.importHtml(FileUtils.readFile(requireContext(), uri));
		}
	}

	/**
	 * Example: the cache holds folder "a" and this is called with "b". The whole entry is dropped,
	 * including position, offset and query, and a new one holding only folder "b" is stored with
	 * expiresIn(180). A later restore then opens "b" at the top with no query. Calling with "a"
	 * changes nothing.
	 */
	public static void updateCachedFolder(String folderId) {
		Bundle state = CacheStore.instance().get("BOOKMARK_CACHE");
		String cachedFolder;
		if(state == null) {
			cachedFolder = null;
		}
		else {
			cachedFolder = state.getString("folder");
		}
		if(cachedFolder != null && cachedFolder.equals(folderId)) return;
		CacheStore.instance().remove("BOOKMARK_CACHE");
		CacheStore.edit().named("BOOKMARK_CACHE").expiresIn(180).put("folder", folderId).commit();
	}

	/**
	 * An empty list, or one whose only row is the parent row, leaves nothingSelectable true. That
	 * ends edit mode and disables the edit action.
	 */
	private void onItemsLoaded(List<ListRow> rows) {
		boolean nothingSelectable = true;
		for(ListRow row : rows) {
			if(!row.isParentRow()) {
				nothingSelectable = false;
				break;
			}
		}
		// Staying in edit mode keeps the mode but clears the selection, since positions in the new
		// list may point to other rows.
		if(selectionController.isActive()) {
			if(nothingSelectable) {
				selectionController.setActive(false);
			}
			else {
				selectionController.clear();
			}
		}
		editAction.setDisabled(nothingSelectable);
		actionBar.updateItem(editAction);

		// In edit mode the whole list is swapped and rebound; otherwise DiffUtil animates the
		// changes. The diff must be computed before setItems replaces the old list.
		if(selectionController.isActive()) {
			itemAdapter.setDragEnabled(!hasSearchText() && viewModel.getSortMode() != 2);
			listAdapter.setItems(rows);
			listAdapter.notifyDataSetChanged();
		}
		else {
			DiffUtil.DiffResult result = DiffUtil.calculateDiff(new BookmarkDiffCallback(listAdapter.getItems(), rows));
			listAdapter.setItems(rows);
			result.dispatchUpdatesTo(listAdapter);
		}

// restore the cached scroll position after the first load
		if(!hasRestoredState) {
			// The restore runs once, after rows exist, so the cached position can be reached.
			// Missing keys fall back to 0 and 0.
			hasRestoredState = true;
			int restorePos = 0;
			int restoreOffset = 0;
			Bundle state = CacheStore.instance().get("BOOKMARK_CACHE");
			if(state != null) {
				restorePos = state.getInt("position", 0);
				restoreOffset = state.getInt("offset", 0);
			}
			restoreScroll(restorePos, restoreOffset);
		}
	}

	private void updateEmptyState(Boolean isEmpty) {
		screenLayout.setEmpty(isEmpty);
	}

	/**
	 * The hint names the folder unless it is the root. After the first load, a folder change
	 * scrolls to the top; before it, onItemsLoaded restores the cached position instead.
	 */
	private void updateSearchHint(FolderEntry folder) {
		searchField.setHint(FolderEntry.isRoot(folder.getId()) ? getString(R.string.search_hint) : getString(R.string.search_in, folder.getName()));
		if(hasRestoredState) {
			restoreScroll(0, 0);
		}
	}

	private void updateBackCallback(Integer page) {
		// Back is handled here only while the bookmarks page is shown. On the other page the press
		// goes to other callbacks or the activity.
		backPressedCallback.setEnabled(page.intValue() == BookmarksPanel.PAGE_BOOKMARKS);
	}

	/**
	 * Returns quietly if the fragment is detached. The menu drops down from the more action,
	 * shifted left by its width, or shows as a plain dialog if that view can't be found.
	 */
	public final void showSortMenu() {
		if(getContext() == null) return;
		DialogBuilder menu = DialogBuilder.with(getContext())
				.setSingleChoiceItems(
						new String[]{
								getString(R.string.sort_custom),
								getString(R.string.sort_reversed),
								getString(R.string.sort_by_title)
						},
						viewModel.getSortMode(),
						(parent, itemView, position, id) -> onSortItem(parent, itemView, position, id)
				);
		View anchor = actionBar.findItemView(R.id.menu_more);
		if(anchor != null) {
			menu.showAsDropDown(anchor, -anchor.getWidth(), 0);
		}
		else {
			menu.show();
		}
	}

	public final void showProgress() {
		// A single progress dialog is reused. It can't be cancelled, so it stays up until
		// showExportMessage or showImportCount calls hideProgress.
		if(progressDialog != null) {
			progressDialog.show();
			return;
		}
		(progressDialog = DialogBuilder.with(requireContext())
				.setProgressMessage(R.string.please_wait)
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)).show();
	}

	/**
	 * Builds the ResultsPanel in code and creates the action items in their normal-mode state.
	 * Select all, move, delete and open start hidden, and delete and open also start disabled
	 * until a selection exists. editAction is set as the selection action rather than added with
	 * the others.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		ResultsPanel panel = new ViewBuilder<>(new ResultsPanel(requireContext()),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).build();

		recyclerView = panel.recyclerView;
		searchField = panel.searchInput;
		emptyView = panel.emptyView;
		actionBar = panel.footer;

// selection actions start hidden
		(selectAllAction = new ActionBarView.ActionItem(R.id.menu_select_all, getString(R.string.select_x))).setHidden(true);

		(deleteAction = new ActionBarView.ActionItem(R.id.menu_delete, getString(R.string.delete))).setWarning(true);
		// Stays disabled until onSelectionChanged sees at least one selected row.
		deleteAction.setDisabled(true);
		deleteAction.setHidden(true);

		editAction = new ActionBarView.ActionItem(R.id.menu_action, getString(R.string.suggestion_edit));

		menuAction = new ActionBarView.ActionItem(R.id.menu_more, getString(R.string.more));

		(moveAction = new ActionBarView.ActionItem(R.id.menu_move, getString(R.string.move))).setHidden(true);

		(openAction = new ActionBarView.ActionItem(R.id.menu_open, getString(R.string.open))).setDisabled(true);
		openAction.setHidden(true);

		actionBar.addAction(menuAction);
		actionBar.addAction(selectAllAction);
		actionBar.addAction(moveAction);
		actionBar.addAction(deleteAction);
		actionBar.addAction(openAction);
		actionBar.setSelectionAction(editAction);

		screenLayout = panel;
		return panel;
	}

	/**
	 * Saves the list state before super runs, while the RecyclerView and its layout manager can
	 * still be read.
	 */
	@Override
	public void onDestroyView() {
		saveListState();
		ClearDataUtils.hideKeyboard(searchField);
		super.onDestroyView();
	}

	/**
	 * The order matters. The selection controller must exist before the adapters use it. The
	 * adapters must exist before observers deliver items to onItemsLoaded. restoreListState then
	 * starts the first load.
	 */
	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		setupSelection();
		setupRecyclerView();
		observeViewModel();
		restoreListState();
	}

	/**
	 * Does nothing if no dialog is shown.
	 */
	public final void hideProgress() {
		if(progressDialog == null) return;
		progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Example: an app label "App", file name "bookmarks" and timestamp T give
	 * "App_bookmarks_T.html". The chosen location goes to writeHtmlExport.
	 */
	public final void exportHtml() {
		String timestamp = FileNames.timestamp();
		String fileName = requireContext().getResources().getString(R.string.app_label) + "_" + getString(R.string.bookmarks_file_name) + "_" + timestamp + ".html";
		htmlExportLauncher.save(fileName, (uri, name) -> writeHtmlExport(uri, name));
	}

	/**
	 * A null uri, as when saving is cancelled, does nothing. Otherwise progress stays up until
	 * showExportMessage hides it.
	 */
	public final void writeHtmlExport(Uri uri, String name) {
		if(uri == null) return;
		showProgress();
		viewModel.writeHtml(FileUtils.openOutputStream(requireContext(), uri), name);
	}

	public final void pickImportFile() {
		documentPicker.pick(new String[]{"text/html"}, uri -> importBookmarks(uri));
	}

	/**
	 * The listener keeps the action bar in step with the selection. Its callbacks reach the item
	 * adapter, which setupRecyclerView creates right after this.
	 */
	public final void setupSelection() {
		(selectionController = new SelectionController()).setOnChangeListener(new SelectionController.Listener() {
			@Override
			public void onSelectionChanged(int selectedCount) {
// true when every selectable item is selected
				boolean allSelected = selectedCount > 0 &&
						(!isSearchActive(BookmarkListFragment.this) && !FolderEntry.isRoot(getViewModel(BookmarkListFragment.this).getCurrentFolderId()) ?
								getListAdapter(BookmarkListFragment.this).getItemCount() - 1 == selectedCount :
								getListAdapter(BookmarkListFragment.this).getItemCount() == selectedCount);

				// Example: a subfolder with 6 rows and no search counts as all selected at 5,
				// because the parent row is excluded. A root folder with 6 rows needs all 6.
				getSelectAllAction(BookmarkListFragment.this).setTitle(getString(allSelected ? R.string.select_none : R.string.select_x));
// actions need a selection
				getMoveAction(BookmarkListFragment.this).setDisabled(selectedCount <= 0);
				getDeleteAction(BookmarkListFragment.this).setDisabled(selectedCount <= 0);
				getDeleteAction(BookmarkListFragment.this).setHighlighted(selectedCount > 0);
				getDeleteAction(BookmarkListFragment.this).setTitle(selectedCount == 0 ? getString(R.string.delete) : getString(R.string.delete_x_count, selectedCount));
				getOpenAction(BookmarkListFragment.this).setDisabled(selectedCount <= 0);
				getActionBar(BookmarkListFragment.this).updateActions(getSelectAllAction(BookmarkListFragment.this), getMoveAction(BookmarkListFragment.this), getDeleteAction(BookmarkListFragment.this), getOpenAction(BookmarkListFragment.this));
			}

			@Override
			public void onActiveChanged(boolean active) {
				// Edit mode changes every row's look, so the whole list is rebound after the
				// adapter flags change.
				getItemAdapter(BookmarkListFragment.this).setEditMode(active);
// no dragging while searching or with sort mode 2
				getItemAdapter(BookmarkListFragment.this).setDragEnabled(active && !isSearchActive(BookmarkListFragment.this) && getViewModel(BookmarkListFragment.this).getSortMode() != 2);
				getListAdapter(BookmarkListFragment.this).notifyDataSetChanged();
				applyEditMode(BookmarkListFragment.this, active);
				if(active) {
					// Entering edit mode refreshes the selection-dependent titles and enabled
					// states for the current count.
					onSelectionChanged(getSelectionController(BookmarkListFragment.this).getSelectedCount());
				}
			}
		});
	}

	public final void observeViewModel() {
		// Tied to the view lifecycle owner, so the callback is removed along with the view.
		requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

		sharedViewModel.currentPage.observe(getViewLifecycleOwner(), page -> updateBackCallback(page));

		viewModel.getItems().observe(getViewLifecycleOwner(), items -> onItemsLoaded(items));

		viewModel.getEmptyState().observe(getViewLifecycleOwner(), isEmpty -> updateEmptyState(isEmpty));

		viewModel.getCurrentFolder().observe(getViewLifecycleOwner(), folder -> updateSearchHint(folder));

		viewModel.getImportCount().observe(getViewLifecycleOwner(), this::showImportCount);

		viewModel.getExportResult().observe(getViewLifecycleOwner(), result -> showExportMessage(result));
	}

	/**
	 * Builds both adapters, wires drag, swipe selection, the action bar, the search icon, the
	 * search pipeline and keyboard dismissal. The search pipeline skips the first emission and
	 * debounces input by 100 ms. It delivers on the main thread, stops with the view lifecycle,
	 * and logs errors through Timber.
	 */
	public final void setupRecyclerView() {
// setup item drag
		(itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback())).attachToRecyclerView(recyclerView);

		// Starts empty; onItemsLoaded supplies the rows.
		listAdapter = new TypedAdapter(Collections.emptyList());

		(itemAdapter = new BookmarkItemAdapter()).setSelectionPredicate(position -> isItemSelected(position));
		itemAdapter.setOnItemClickListener((view, position, row) -> onItemClick(view, position, row));
		itemAdapter.setOnItemLongClickListener((view, position, row) -> onItemLongClick(view, position, row));
		itemAdapter.setOnStartDragListener(holder -> startItemDrag(holder));
		// Any saved value other than 1 is treated as layout mode 0.
		itemAdapter.setLayoutMode(viewModel.getLayoutMode() != 1 ? 0 : 1);

		listAdapter.register(ListRow.class, itemAdapter);
		recyclerView.setAdapter(listAdapter);

		SelectionCallbacks callbacks = new SelectionCallbacks() {
			@Override
			public boolean isItemSelected(int position) {
				// Swipe selection reads and writes the same SelectionController that taps use.
				return getSelectionController(BookmarkListFragment.this).isSelected(position);
			}

			@Override
			public void setItemSelected(int position, boolean checked) {
				if(getSelectionController(BookmarkListFragment.this).setSelected(position, checked)) {
					// A row is rebound only when setSelected reports a change.
					getListAdapter(BookmarkListFragment.this).notifyItemChanged(position, checked);
				}
			}

			@Override
			public boolean isItemSelectable(int position) {
				// The parent row is skipped by swipe selection.
				return !getViewModel(BookmarkListFragment.this).isParentRow(position);
			}
		};

// swipe direction depends on RTL
		(selectionHelper = new SwipeSelectionHelper(requireContext(), callbacks)).setThreshold(ViewUtils.dpToPx(requireContext(), LocaleUtils.isRtl(requireContext()) ? 48.0F : -48.0F));
		// The threshold is 48 dp, positive when the layout is right-to-left and negative
		// otherwise.
		selectionHelper.setListener(new SwipeSelectionHelper.Listener() {
			@Override
			public void onSelectingChanged(boolean selecting) {
				// Paging is disabled while a swipe selection is in progress.
				getSharedViewModel(BookmarkListFragment.this).setPagingEnabled(!selecting);
			}

			@Override
			public void onSwipeSelected(boolean swipeSelected) {}
		});
		recyclerView.addOnItemTouchListener(selectionHelper);

		actionBar.setOnActionClickListener((view, item) -> onActionClicked(view, item));

// search field icon
		Drawable drawable = DrawableUtils.getIcon(requireContext(), R.drawable.ic_search_magnify_white_24dp, R.string.menu_search);
		if(drawable != null) {
			Drawables.tint(drawable, ThemeUtils.resolveColor(requireContext(), R.attr.iconColor));
		}
		// When the icon can't be loaded, null is passed unchanged.
		ViewUtils.setStartDrawable(searchField, drawable);

// search handler
		TextChangeObservable.from(searchField)
// omit first change event
				.skip(1L)
				.debounce(100L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
				.subscribe(text -> onSearchTextChanged(text), Timber::e);

// dismiss keyboard
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// Only vertical scrolling while the search field has focus clears the focus and
				// hides the keyboard.
				if(dy != 0 && getSearchField(BookmarkListFragment.this) != null && getSearchField(BookmarkListFragment.this).hasFocus()) {
					getSearchField(BookmarkListFragment.this).clearFocus();
					ClearDataUtils.hideKeyboard(getSearchField(BookmarkListFragment.this));
				}
			}
		});
	}

	/**
	 * With no cached state, openFolder(null) is called. Otherwise the cached folder and query are
	 * reapplied. Keys missing from the cache fall back to an empty string.
	 */
	public final void restoreListState() {
		Bundle state = CacheStore.instance().get("BOOKMARK_CACHE");
		if(state == null) {
			viewModel.openFolder(null);
			return;
		}
		recyclerView.setScrollY(state.getInt("scrollY", 0));
		String folderId = state.getString("folder", "");
		String query = state.getString("query", "");
		if(!query.isEmpty()) {
			// Setting the text does not trigger a second search, because onSearchTextChanged
			// ignores changes until hasRestoredState is true.
			searchField.setText(query);
			viewModel.search(query, folderId);
		}
		else {
			viewModel.navigateTo(folderId);
		}
	}

	/**
	 * Many decisions depend on this: drag, select-all ranges, the all-selected count and clearing
	 * the query on folder open.
	 */
	public final boolean hasSearchText() {
		return searchField.getText().length() > 0;
	}

	/**
	 * The listener is registered on the parent fragment's parent manager with this fragment as
	 * lifecycle owner. The dialog gets the current folder id and true. onMoveResult handles the
	 * result.
	 */
	public final void showMoveDialog() {
		requireParentFragment().getParentFragmentManager().setFragmentResultListener(FolderDialog.REQUEST_KEY, this, (requestKey, result) -> onMoveResult(requestKey, result));
		FragmentUtils.show(requireParentFragment(), FolderDialog.class, FolderDialog.newInstance(viewModel.getCurrentFolderId(), true));
	}

	/**
	 * An empty or null bookmark id creates a new folder inside folderId; otherwise the given
	 * bookmark is edited. The listener here uses the view lifecycle owner.
	 */
	public final void openFolderDialog(String bookmarkId, String folderId) {
// results go through the parent fragment's manager when there is one
		Fragment parent;
		if(getParentFragment() == null) {
			parent = this;
		}
		else {
			parent = getParentFragment();
		}
		parent.getParentFragmentManager().setFragmentResultListener(FolderSelectDialog.REQUEST_KEY, getViewLifecycleOwner(), (requestKey, result) -> onFolderResult(requestKey, result));
		Bundle args = TextUtils.isEmpty(bookmarkId) ? FolderSelectDialog.newInstance(null, null, folderId, false) : FolderSelectDialog.newInstance(bookmarkId, false);
		FragmentUtils.show(parent, FolderSelectDialog.class, args);
	}

	/**
	 * A null id with a parent id creates a new bookmark; any non-null id opens the dialog in edit
	 * mode.
	 */
	public final void openBookmarkDialog(String id, String parentId) {
// results go through the parent fragment's manager when there is one
		Fragment target;
		if(getParentFragment() == null) {
			target = this;
		}
		else {
			target = getParentFragment();
		}
		target.getParentFragmentManager().setFragmentResultListener(BookmarkEditDialog.REQUEST_KEY, this, (requestKey, result) -> onBookmarkResult(requestKey, result));
		boolean isEdit = id != null;
		FragmentUtils.show(target, BookmarkEditDialog.class, BookmarkEditDialog.newInstance(id, parentId, isEdit));
	}

	/**
	 * Skipped when the view or its layout manager doesn't exist. The folder and query are written
	 * in every other case.
	 */
	public final void saveListState() {
		if(recyclerView != null && recyclerView.getLayoutManager() != null) {
			CacheStore.CacheEditor editor = CacheStore.edit()
					.named("BOOKMARK_CACHE")
					.expiresIn(180)
					.put("folder", viewModel.getCurrentFolderId())
					.put("query", searchField.getText().toString());
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			View view = layoutManager.getChildAt(0);
// position and offset of the first visible row
			if(view != null) {
				// Written only when a child row is laid out. Otherwise the first load after a
				// restore scrolls to position 0, offset 0.
				editor.put("scrollY", recyclerView.getScrollY())
						.put("position", layoutManager.getPosition(view))
						.put("offset", view.getTop());
			}
			editor.commit();
		}
	}

	/**
	 * Requires a LinearLayoutManager; the cast fails for any other layout manager. Does nothing
	 * before the view exists.
	 */
	public final void restoreScroll(int position, int offset) {
		if(recyclerView != null && recyclerView.getLayoutManager() != null) {
			((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
		}
	}

	/**
	 * Hides the more action in edit mode, relabels the edit action as done, and shows the four
	 * selection actions only in edit mode. All six are pushed to the bar in one update.
	 */
	public final void updateActionsForMode(boolean editMode) {
		menuAction.setHidden(editMode);
		editAction.setTitle(getString(editMode ? R.string.done : R.string.suggestion_edit));

// selection actions are shown only in edit mode
		selectAllAction.setHidden(!editMode);
		moveAction.setHidden(!editMode);
		deleteAction.setHidden(!editMode);
		openAction.setHidden(!editMode);

		actionBar.updateActions(menuAction, editAction, selectAllAction, moveAction, deleteAction, openAction);
	}

	/**
	 * The order of these labels defines the positions that onFolderMenuItem handles.
	 */
	public final void showFolderContextMenu(FolderEntry folder, View view, int position) {
		DialogBuilder.with(requireContext())
				.setItems(new String[]{getString(R.string.open_new_tab), getString(R.string.open_background), getString(R.string.suggestion_edit), getString(R.string.bookmark_pin), getString(R.string.delete)},
						(parent, itemView, index, id) -> onFolderMenuItem(folder, parent, itemView, index, id))
				.showAsDropDown(view);
	}

	/**
	 * Same first five labels as the folder menu, plus two copy entries at positions 5 and 6 for
	 * onBookmarkMenuItem.
	 */
	public final void showBookmarkContextMenu(BookmarkEntry bookmark, View view, int position) {
		DialogBuilder.with(requireContext())
				.setItems(new String[]{getString(R.string.open_new_tab), getString(R.string.open_background), getString(R.string.suggestion_edit), getString(R.string.bookmark_pin), getString(R.string.delete),
								getString(R.string.copy_link), getString(R.string.copy_address)},
						(parent, itemView, index, id) -> onBookmarkMenuItem(bookmark, parent, itemView, index, id))
				.showAsDropDown(view);
	}

	/**
	 * A null result reports failure and an empty one shows a short saved toast. Any other text is
	 * shown in an alert naming where the file was saved.
	 */
	public final void showExportMessage(String result) {
		hideProgress();
		int messageId;
		if(result == null) {
			messageId = R.string.export_failed;
		}
		else if(result.isEmpty()) {
			messageId = R.string.saved;
		}
		else {
			MessageUtils.showAlert(requireContext(), getString(R.string.tip), getString(R.string.saved_file, result));
			return;
		}
		MessageUtils.toast(requireContext(), messageId);
	}

	/**
	 * The shared view model is scoped to the parent fragment, so this fragment needs a parent
	 * fragment. The list view model is scoped to this fragment.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		sharedViewModel = new ViewModelProvider(requireParentFragment(), AppServices.viewModelFactory()).get(SharedBookmarkViewModel.class);
		viewModel = new ViewModelProvider(this, AppServices.viewModelFactory()).get(BookmarkListViewModel.class);
	}

	/**
	 * Hides the progress dialog and reports the count. A count of zero or less gets the
	 * no-bookmarks message.
	 */
	public void showImportCount(int importCount) {
		hideProgress();
		if(importCount > 0) {
			MessageUtils.toast(requireContext(), getString(R.string.bookmarks_imported, importCount));
		}
		else {
			MessageUtils.toast(requireContext(), R.string.no_bookmarks_imported);
		}
	}

	/**
	 * The item ids here are the ones onListMenuItem dispatches on. Only the layout option that
	 * switches away from the current mode is offered: id 6 from mode 1, id 7 otherwise.
	 */
	public final void showOverflowMenu() {
		DialogBuilder menu = DialogBuilder.with(requireContext());
		List<DialogBuilder.MenuItem> items = new ArrayList<>();
		items.add(new DialogBuilder.MenuItem(5, getString(R.string.new_folder)));
		items.add(new DialogBuilder.MenuItem(1, getString(R.string.new_bookmark)));
		items.add(new DialogBuilder.MenuItem(2, getString(R.string.sort)));
// toggle display mode based on current mode
		if(itemAdapter.getLayoutMode() == 1) {
			items.add(new DialogBuilder.MenuItem(6, getString(R.string.layout_with_address)));
		}
		else {
			items.add(new DialogBuilder.MenuItem(7, getString(R.string.layout_title_only)));
		}
// import and export only in the root folder
		if(FolderEntry.isRoot(viewModel.getCurrentFolderId())) {
			items.add(new DialogBuilder.MenuItem(3, getString(R.string.import_bookmarks)));
			items.add(new DialogBuilder.MenuItem(4, getString(R.string.export_bookmarks)));
		}
		menu.setItems(items, (parent, itemView, position, id) -> onListMenuItem(parent, itemView, position, id));

		View anchor = actionBar.findItemView(R.id.menu_more);
		if(anchor != null) {
			menu.showAsDropDown(anchor, -anchor.getWidth(), 0);
		}
		else {
			menu.show();
		}
	}

// vertical drag
	public class ItemMoveCallback extends ItemTouchHelper.SimpleCallback {
		/**
		 * dragFrom is the adapter position where the drag started, and dragTo is the last position
		 * reached, updated in onMoved.
		 */
		public int dragFrom;
		public int dragTo;
		public boolean dragging = false;

		public ItemMoveCallback() {
			// Rows can be dragged up or down, and swiping is turned off.
			super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder holder, int action) {
			super.onSelectedChanged(holder, action);
			// When a drag starts, both positions are reset to the picked row and the row is tinted
			// while it is held.
			if(action != ItemTouchHelper.ACTION_STATE_IDLE && holder != null) {
				dragging = action == ItemTouchHelper.ACTION_STATE_DRAG;
				dragTo = dragFrom = holder.getAdapterPosition();
				if(dragging) {
					holder.itemView.setBackgroundColor(requireContext().getColor(R.color.row_dragging));
				}
			}

// drag finished: persist the new order
			if(dragging && action == ItemTouchHelper.ACTION_STATE_IDLE) {
				// The selection is moved along with the row so selected flags stay with their
				// rows. The view model saves the single move from dragFrom to dragTo.
				dragging = false;
				if(dragFrom != dragTo) {
					ChangeTracker.getInstance().setBookmarksChanged(true);
					getSelectionController(BookmarkListFragment.this).moveItem(dragFrom, dragTo);
					getViewModel(BookmarkListFragment.this).saveOrder(dragFrom, dragTo);
				}
			}
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder source, int direction) {}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
			// The row's normal background replaces the dragging tint.
			super.clearView(recyclerView, holder);
			View view = holder.itemView;
			view.setBackground(view.getContext().getDrawable(R.drawable.bookmark_row_background));
		}

		@Override
		public boolean isLongPressDragEnabled() {
// dragging is started from the item adapter
			return false;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
			// Moves are refused when sort mode is 2 or search text is present. Example: in a
			// subfolder with getFolderCount() 3, rows 1 and 2 can swap. Row 4 can't move to 2, and
			// row 1 can't move to 0.
			if(getViewModel(BookmarkListFragment.this).getSortMode() != 2 && !isSearchActive(BookmarkListFragment.this)) {
				int from = source.getAdapterPosition();
				int to = target.getAdapterPosition();
// rows from getFolderCount() on can only move among themselves
				if(from >= getViewModel(BookmarkListFragment.this).getFolderCount()) {
					if(to < getViewModel(BookmarkListFragment.this).getFolderCount()) {
						return false;
					}
				}
				else {
// in a subfolder the first row stays in place
					if(!FolderEntry.isRoot(getViewModel(BookmarkListFragment.this).getCurrentFolderId()) && (from == 0 || to == 0)) {
						return false;
					}
					if(to >= getViewModel(BookmarkListFragment.this).getFolderCount()) {
						return false;
					}
				}
				// Moves the row on screen; the data follows in onMoved.
				getListAdapter(BookmarkListFragment.this).notifyItemMoved(from, to);
				return true;
			}
			return false;
		}

		@Override
		public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int srcPos, RecyclerView.ViewHolder target, int tgtPos, int x, int y) {
			super.onMoved(recyclerView, source, srcPos, target, tgtPos, x, y);
			// Each step updates the view model's rows, and dragTo records the latest target for
			// the save when the drag ends.
			getViewModel(BookmarkListFragment.this).moveRow(srcPos, tgtPos);
			dragTo = tgtPos;
		}
	}
}
