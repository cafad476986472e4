/*
 * Shows the stored userscripts as a list headed by a global enable switch, an optional auto-update
 * interval row and a group header, and lets the user add, edit, update, enable and delete scripts.
 * Scripts are read from the shared ScriptManager on an I/O thread into scriptList, which is the
 * single source for buildListItems. Each change edits scriptList and then pushes a freshly built
 * row list through refreshAdapter, which diffs it against the rows currently shown. Installs from
 * a URL or from a picked file follow one path: load the text, parse it and look up any existing
 * script, show an install dialog, save on confirm, then fetch dependencies. The toolbar must be
 * ready before the list is built, because buildListItems shows or hides the Update item that
 * onToolbarReady creates.
 */
package app.scripts;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import lib.core.net.UrlChecker;
import lib.core.script.store.ScriptManager;
import lib.core.script.store.model.ParsedScript;
import lib.core.data.scripts.model.ScriptInfo;
import lib.core.script.tools.ScriptDialogs;
import lib.core.script.tools.ScriptDownloader;
import toolkit.ui.lib.list.TypedAdapter;
import lib.core.ui.data.Result;
import lib.core.ui.dialog.DialogBuilder;
import lib.kit.ui.groups.GroupHeader;
import lib.kit.ui.groups.GroupHeaderBinder;
import app.main.settings.delegates.ItemClickListener;
import app.main.settings.delegates.BaseDelegate;
import kit.ui.core.rows.SwitchRow;
import kit.ui.core.rows.SwitchRowBinder;
import kit.ui.core.rows.ValueRow;
import kit.ui.core.rows.ValueRowBinder;
import lib.ui.kit.widget.OptionBar;
import lib.core.ui.util.FragmentNavigator;
import lib.core.ui.util.IoUtils;
import kit.ui.core.util.ThemeUtils;
import lib.common.android.util.MessageUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.browser.SettingsHolder;
import app.common.picker.DocumentPicker;
import app.core.common.rx.LifecycleTransformers;
import app.common.ui.BaseListFragment;
import app.ui.util.BrowserUtils;
import app.common.util.FileUtils;
import app.main.common.util.SnackbarUtils;
import app.main.graphics.DrawableUtils;
import app.core.AppServices;
import app.scripts.list.rows.ScriptEditorFragment;
import app.settings.store.ScriptPrefs;
import app.data.prefs.SettingsStore;

public class ScriptListFragment extends BaseListFragment
{
	/**
	 * Builds arguments whose "id" makes onScriptsLoaded scroll to that script, but only on the
	 * first load.
	 */
	public static Bundle createArgs(int scriptId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("id", scriptId);
		
		return bundle;
	}
	
	public TypedAdapter adapter;
	/**
	 * Scripts in display order. New entries are inserted at index 0, and indexOfScript searches
	 * this list by id.
	 */
	public List<ScriptInfo> scriptList;
	
	public ScriptManager scriptManager;
	
	public final DocumentPicker filePicker = new DocumentPicker(this);
	
	/**
	 * Set after the first load so that the "id" argument scrolls the list only once.
	 */
	public boolean loaded = false;
	/**
	 * Blocks overlapping batch updates. updateScripts sets it and onUpdatesFinished clears it.
	 */
	public boolean busy;
	
	public SettingsStore settings;
	
	/**
	 * The toolbar's Update view; buildListItems shows it only when some script has a download URL.
	 */
	public View updateItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		scriptManager = SettingsHolder.getSharedSettings().getScriptManager();
		settings = AppServices.getSettingsStore();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		scriptList = new ArrayList<>();
		
		// Starts empty; the real rows arrive through refreshAdapter once the asynchronous load
		// finishes.
		adapter = new TypedAdapter(Collections.emptyList());
		
		// The switch row and the value row get ids 1 and 2 in buildListItems; their click handlers
		// ignore any other id.
		BaseDelegate settingDelegate = new SwitchRowBinder();
		settingDelegate.setOnItemClickListener((ItemClickListener<SwitchRow>) this::onSettingToggled);
		adapter.register(SwitchRow.class, settingDelegate);
		
		BaseDelegate intervalDelegate = new ValueRowBinder();
		intervalDelegate.setOnItemClickListener((ItemClickListener<ValueRow>) this::onIntervalClick);
		adapter.register(ValueRow.class, intervalDelegate);
		
		GroupHeaderBinder headerDelegate = new GroupHeaderBinder();
		adapter.register(GroupHeader.class, headerDelegate);
		
		ScriptToggleDelegate scriptDelegate = new ScriptToggleDelegate();
		scriptDelegate.setListener(this::onScriptEnabledChanged);
		scriptDelegate.setOnItemClickListener(this::onScriptClick);
		scriptDelegate.setOnItemLongClickListener(this::showItemMenu);
		adapter.register(ScriptListItem.class, scriptDelegate);
		
		recyclerView.setAdapter(adapter);
		
		loadScriptList();
	}
	
	/**
	 * The menu ids 1 to 5 map to actions in onMenuItemSelected. The update and homepage entries
	 * are added only when their URLs are non-empty, so ids and row positions can differ, which is
	 * why dispatch uses the id.
	 */
	private boolean showItemMenu(View view, int position, ScriptListItem item)
	{
		ScriptInfo script = item.getItem();
		DialogBuilder builder = DialogBuilder.with(view.getContext());
		
		List<DialogBuilder.MenuItem> options = new ArrayList<>();
		options.add(new DialogBuilder.MenuItem(1, getString(R.string.suggestion_edit)));
		if(script.getDownloadUrl() != null && !script.getDownloadUrl().isEmpty())
		{
			options.add(new DialogBuilder.MenuItem(2, getString(R.string.script_update)));
		}
		if(script.getHomepage() != null && !script.getHomepage().isEmpty())
		{
			options.add(new DialogBuilder.MenuItem(3, getString(R.string.homepage)));
		}
		options.add(new DialogBuilder.MenuItem(4, getString(R.string.copy_link)));
		options.add(new DialogBuilder.MenuItem(5, getString(R.string.delete)));
		
		builder.setItems(options, (parent, v, which, id) -> this.onMenuItemSelected(script, position, parent, v, which, id));
		builder.showAsDropDown(view);
		return true;
	}
	
	@Override
	public void onToolbarReady(OptionBar toolbar)
	{
		super.onToolbarReady(toolbar);
		
		SnackbarUtils.setTitle(toolbar, getString(R.string.scripts_title));
		
		toolbar.addItem(OptionBar.Item.withIcon(DrawableUtils.getIcon(requireContext(), R.drawable.ic_add, R.string.icon_add), getString(R.string.new_script)), this::showAddMenu);
		
		// A generated id lets the Update item's view be looked up right after it is added, so
		// buildListItems can hide it.
		int toolbarItemId = View.generateViewId();
		toolbar.addItem(new OptionBar.Item(toolbarItemId, 0, null, getString(R.string.script_update)), this::onUpdateClick);
		updateItem = toolbar.findViewById(toolbarItemId);
	}
	
	private void showAddMenu(View anchor)
	{
		showAddDialog(anchor);
	}
	
	private void onUpdateClick(View anchor)
	{
		showUpdateDialog();
	}
	
	public final void loadScriptList()
	{
		// The database read runs on an I/O thread and the result is delivered on the main thread,
		// bound to the view lifecycle owner.
		Single.fromCallable(this::loadAllScripts)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
				.subscribe(this::onScriptsLoaded, Timber::e);
	}
	
	private void onSettingToggled(View anchor, int position, SwitchRow item)
	{
		if(item.getId() != 1)
		{
			return;
		}
		
		ScriptPrefs prefs = settings.getScriptPrefs();
		// The new state is the inverse of the row's current checked value. The prefs are written
		// back and the list is rebuilt, so every ScriptListItem carries the new global flag.
		boolean enabled = !item.isChecked();
		prefs.setEnabled(enabled);
		settings.setScriptPrefs(prefs);
		refreshAdapter(buildListItems());
	}
	
	private void onIntervalClick(View anchor, int position, ValueRow item)
	{
		if(item.getId() != 2)
		{
			return;
		}
		showIntervalPicker(item, position);
	}
	
	public final void showIntervalPicker(ValueRow item, int position)
	{
		// The dialog preselects the choice that getUpdateIntervalIndex derives from the stored
		// interval.
		DialogBuilder.with(requireContext()).setTitle(R.string.auto_update)
				.setSingleChoiceItems(R.array.script_update_intervals, getUpdateIntervalIndex(),
						(parent, view, which, id) -> setUpdateInterval(parent, view, which, id)).show();
	}
	
	private MaybeSource<Pair<ParsedScript, ScriptInfo>> loadScriptForUrl(String url, int scriptId, String source)
	{
		return createScriptLoader(source, url, scriptId);
	}
	
	private MaybeSource<Pair<ParsedScript, ScriptInfo>> loadScriptFromSource(String source)
	{
		return createScriptLoader(source, null, 0);
	}
	
	/**
	 * Parsing and the database lookup run only when the Maybe is subscribed, which callers do on
	 * an I/O thread. File sources pass a null url and id 0.
	 */
	public final Maybe<Pair<ParsedScript, ScriptInfo>> createScriptLoader(String source, String url, int scriptId)
	{
		return Maybe.fromCallable(() -> findScriptEntry(source, url, scriptId));
	}
	
	private Pair<ParsedScript, ScriptInfo> findScriptEntry(String source, String url, int scriptId)
	{
		// Text that doesn't parse gives a pair of two nulls, which still reaches
		// showInstallDialog. With scriptId > 0 the script is looked up by id, otherwise by the
		// parsed key, so installing a script that is already stored targets that stored entry.
		ParsedScript entry = ParsedScript.parse(source, url);
		if(entry == null)
		{
			return new Pair<>(null, null);
		}
		
		ScriptInfo script = scriptId > 0 ? scriptManager.getScript(scriptId) : scriptManager.findByKey(entry.getKey());
		return new Pair<>(entry, script);
	}
	
	private void onScriptRead(Pair<ParsedScript, ScriptInfo> result)
	{
		showInstallDialog(result.first, result.second);
	}
	
	public final void showInstallDialog(ParsedScript entry, ScriptInfo script)
	{
		// A null dialog from ScriptDialogs means nothing is shown and nothing is saved.
		DialogBuilder dialog = ScriptDialogs.createInstallDialog(requireContext(), entry, script);
		if(dialog == null)
		{
			return;
		}
		
		// Captured now so that confirming updates the existing script's id; with no existing
		// script, id 0 makes saveScriptEntry insert.
		final boolean isExisting = script != null;
		dialog.setPositiveButton(android.R.string.ok,
				(v, params) -> onInstallConfirmed(entry, isExisting, script, v, params));
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.show();
	}
	
	private List<ScriptInfo> loadAllScripts()
	{
		return scriptManager.getAll();
	}
	
	private void onScriptInstalled(String name, String key, Result<ScriptInfo> result)
	{
		if(!result.isPresent())
		{
			// Failure is reported with the name parsed from the header, since no saved row exists.
			MessageUtils.toast(requireContext(), getString(R.string.script_install_failed, name));
			return;
		}
		
		MessageUtils.toast(requireContext(), getString(R.string.script_installed, name));
		updateScriptById(result.get().getId());
		// Dependencies are fetched only after a successful save.
		requestDependencies(key, name);
	}
	
	public final void editScript(ScriptInfo script)
	{
		if(script == null)
		{
			return;
		}
		
		openEditor(script.getId());
	}
	
	public final void openScriptUrl(ScriptInfo script)
	{
		String url = script.getHomepage();
		if(url == null || url.isEmpty())
		{
			return;
		}
		
		BrowserUtils.openUrl(requireContext(), url);
	}
	
	public final void redownloadScript(ScriptInfo script)
	{
		String url = script.getDownloadUrl();
		if(url == null || url.isEmpty())
		{
			return;
		}
		downloadScript(url, script.getId());
	}
	
	public final void confirmDeleteScript(int index, ScriptInfo script)
	{
		DialogBuilder.with(requireContext()).setTitle(R.string.delete)
				.setMessage(getString(R.string.delete_x, script.getName()))
				.setPositiveButton(android.R.string.ok, (v, params) -> deleteScript(script, v, params))
				.setNegativeButton(android.R.string.cancel, null).show();
	}
	
	private void deleteScript(ScriptInfo script, View view, DialogBuilder.DialogResult params)
	{
		// The row is removed from the list at once while the database delete runs on an I/O
		// thread. It is found by id, not by the position the menu passed.
		Schedulers.io().scheduleDirect(() -> deleteStoredScript(script));
		
		int index = indexOfScript(script.getId());
		if(index >= 0)
		{
			scriptList.remove(index);
			refreshAdapter(buildListItems());
		}
	}
	
	private void setUpdateInterval(AdapterView parent, View view, int which, long id)
	{
		// Update interval choices, in days
		final int[] values = new int[]{0, 1, 3, 7, 15};
		// Example: which = 2 selects 3 days, so 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms is
		// stored. The largest choice, 15 days, gives 1,296,000,000, which still fits in int
		// arithmetic.
		settings.setUpdateInterval("scripts", values[which] * 24 * 60 * 60 * 1000);
		refreshAdapter(buildListItems());
	}
	
	private void onRedownloadConfirmed(ScriptListItem item, View view, DialogBuilder.DialogResult params)
	{
		downloadScript(item.getItem().getDownloadUrl(), item.getItem().getId());
	}
	
	private void onMenuItemSelected(ScriptInfo script, int position, AdapterView parent, View view, int index, long id)
	{
		// Dispatches on the menu item id set in showItemMenu.
		if(id == 1)
		{
			editScript(script);
		}
		else if(id == 2)
		{
			redownloadScript(script);
		}
		else if(id == 3)
		{
			openScriptUrl(script);
		}
		else if(id == 4)
		{
			MessageUtils.copyText(requireContext(), script.getDownloadUrl(), R.string.copied);
		}
		else if(id == 5)
		{
			confirmDeleteScript(position, script);
		}
	}
	
	private void onScriptClick(View view, int position, ScriptListItem item)
	{
		// Scripts flagged missing (from hasMissingFiles) offer a redownload of their download URL
		// instead of opening the editor.
		if(item.getItem().isMissing())
		{
			DialogBuilder.with(requireContext()).setTitle(item.getItem().getName())
					.setMessage(getString(R.string.script_invalid))
					.setPositiveButton(android.R.string.ok, (v, params) -> onRedownloadConfirmed(item, v, params))
					.setNegativeButton(android.R.string.cancel, null).show();
		}
		else
		{
			editScript(item.getItem());
		}
	}
	
	public final void completeInstallFromStream(InputStream stream)
	{
		MessageUtils.toast(requireContext(), getString(R.string.script_installing));
		
		// If the stream is null, readStream returns null, so the Maybe completes empty and no
		// dialog appears.
		readStream(stream)
				.flatMap(this::loadScriptFromSource)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
				.subscribe(this::onScriptRead, Timber::w);
	}
	
	private void onScriptDownloaded(Pair<ParsedScript, ScriptInfo> result)
	{
		showInstallDialog(result.first, result.second);
	}
	
	private void onAddOptionSelected(AdapterView parent, View view, int which, long id)
	{
		// The positions match the entry order in showAddDialog. A new script opens the settings
		// screen with id -1.
		switch(which)
		{
			case 0:
				openScriptSettings(-1);
				break;
			case 1:
				showUrlDialog();
				break;
			case 2:
				pickFile();
				break;
		}
	}
	
	private void onScriptEnabledChanged(View view, int position, boolean enabled, ScriptListItem item)
	{
		// Updates the cached entry, the row's own script object and the stored flag. The list is
		// not rebuilt, because the row's toggle already shows the new state.
		int index = indexOfScript(item.getItem().getId());
		if(index >= 0)
		{
			scriptList.get(index).setEnabled(enabled);
		}
		
		item.getItem().setEnabled(enabled);
		scriptManager.setEnabled(item.getItem().getId(), enabled);
	}
	
	private void onUrlEntered(View dialog, DialogBuilder.DialogResult parameters)
	{
		if(parameters.values == null || parameters.values.length < 1)
		{
			return;
		}
		
		// The first dialog input holds the URL; only text that UrlChecker accepts as an http URL
		// goes on to download.
		String url = parameters.values[0].trim();
		if(!UrlChecker.INSTANCE.isHttpUrl(url))
		{
			MessageUtils.toast(requireContext(), R.string.invalid_url);
			return;
		}
		completeInstallFromUrl(url);
	}
	
	private void reloadScripts()
	{
		scriptManager.reload();
	}
	
	private void onScriptSaved(Result<ScriptInfo> result)
	{
		// Receives each result emitted during updateScripts. Failed downloads arrive as empty
		// Results and are skipped.
		if(!result.isPresent())
		{
			return;
		}
		
		ScriptInfo script = result.get();
		int index = indexOfScript(script.getId());
		// An unknown id is prepended; a known id replaces the entry in place, keeping its
		// position.
		if(index < 0)
		{
			scriptList.add(0, script);
		}
		else
		{
			scriptList.set(index, script);
		}
		
		refreshAdapter(buildListItems());
	}
	
	private Result<ScriptInfo> saveScriptEntry(int scriptId, ParsedScript entry)
	{
		// update reports success as a boolean, which maps to scriptId or to 0; insert returns the
		// new id. Any id <= 0 yields an empty Result.
		int id = scriptId > 0 ? (scriptManager.update(scriptId, entry) ?
				scriptId :
				0) : scriptManager.insert(entry);
		return Result.of(id > 0 ? scriptManager.getScript(id) : null);
	}
	
	public final Observable<Result<ScriptInfo>> createEntryLoader(ScriptInfo script)
	{
		// The URL, enabled flag and id are read now, so the background work does not read the
		// ScriptInfo object later.
		String url = script.getDownloadUrl();
		boolean enabled = script.isEnabled();
		int scriptId = script.getId();
		
		// Downloads, parses and saves on an I/O thread, emitting one Result per script. An empty
		// Result means the download, the parse or the save failed.
		return Observable.fromCallable(() -> Result.of(ScriptDownloader.download(url))).map(result -> resolveScript(url, enabled, scriptId, result))
				.subscribeOn(Schedulers.io());
	}
	
	private Result<ScriptInfo> resolveScript(String url, boolean enabled, int scriptId, Result<String> result)
	{
		if(!result.isPresent())
		{
			return Result.of(null);
		}
		
		ParsedScript entry = ParsedScript.parse(result.get(), url);
		if(entry == null)
		{
			return Result.of(null);
		}
		
		// Keeps the user's enabled state across the redownload.
		entry.setEnabled(enabled);
		int id = scriptId > 0 ? (scriptManager.update(scriptId, entry) ? scriptId : 0) : scriptManager.insert(entry);
		if(id <= 0)
		{
			return Result.of(null);
		}
		
		ScriptInfo script = scriptManager.getScript(id);
		if(script != null)
		{
			// The missing-files flag is recomputed after the save, since the new version may need
			// other files.
			script.setMissing(scriptManager.hasMissingFiles(id));
		}
		return Result.of(script);
	}
	
	/**
	 * Updates in the background, as the toolbar's Update does, the enabled scripts with a download
	 * URL that were last updated longer ago than the stored interval; "never" (0) updates none.
	 */
	public static void updateOutdatedScripts()
	{
		long interval = AppServices.getSettingsStore().getUpdateInterval("scripts");
		// A stored interval of 0 means "never".
		if(interval <= 0)
		{
			return;
		}
		// This fragment is never attached; it only holds scriptManager, which is all
		// loadAllScripts and createEntryLoader use, so no view or context is touched.
		ScriptListFragment updater = new ScriptListFragment();
		updater.scriptManager = SettingsHolder.getSharedSettings().getScriptManager();
		// Example: with a 1-day interval (86,400,000 ms), a script modified 2 days ago
		// (172,800,000 ms) passes the filter and is downloaded again. The results are discarded.
		Observable.fromCallable(updater::loadAllScripts).flatMapIterable(list -> list)
				.filter(script -> script.isEnabled() && UrlChecker.INSTANCE.isHttpUrl(script.getDownloadUrl())
						&& System.currentTimeMillis() - script.getModified() > interval)
				.flatMap(updater::createEntryLoader).subscribeOn(Schedulers.io()).subscribe(result -> {}, Timber::w);
	}
	
	private void onUpdatesFinished()
	{
		// Runs when the whole update stream completes; the manager reloads on an I/O thread and
		// busy is cleared so another update can start.
		MessageUtils.toast(requireContext(), R.string.update_finished);
		Schedulers.io().scheduleDirect(this::reloadScripts);
		busy = false;
	}
	
	public final void requestDependencies(String key, String name)
	{
		// A script without a key has no dependencies to request.
		if(TextUtils.isEmpty(key))
		{
			return;
		}
		Single.fromCallable(() -> downloadDependencies(name, key))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
				.subscribe(result -> onDependencyResult(name, key, result), Timber::w);
	}
	
	private void onDependencyResult(String name, String key, Boolean result)
	{
		Timber.d("download dependencies for %s, result: %s", name, result);
		// A failed dependency download offers an action that opens the script's page; a
		// successful one shows the script (the one with this key) as complete.
		ScriptInfo script = result ? scriptManager.findByKey(key) : null;
		if(!result)
		{
			MessageUtils.showWithAction(requireContext(), getString(R.string.script_dependencies_failed, name),
					getString(R.string.view_details), view -> openScriptPage(key, view));
		}
		else if(script != null)
		{
			updateScriptById(script.getId());
		}
	}
	
	private Boolean downloadDependencies(String name, String key)
	{
		Timber.d("download dependencies for %s", name);
		return scriptManager.downloadDependencies(key);
	}
	
	public final void refreshAdapter(List<Object> items)
	{
		// The diff is computed against the old rows before they are replaced, then dispatched
		// after setItems, so rebinds read the new rows.
		DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ScriptRowDiffCallback(adapter.getItems(), items));
		adapter.setItems(items);
		result.dispatchUpdatesTo(adapter);
		
		showEmptyState(items.isEmpty());
	}
	
	public final List<Object> buildListItems()
	{
		// With no scripts there are no rows at all, not even the switch, so the empty state is
		// shown and updateItem is left as it was.
		if(scriptList.isEmpty())
		{
			return Collections.emptyList();
		}
		
		List<Object> list = new ArrayList<>();
		boolean anyDownloadUrl = false;
		for(ScriptInfo script : scriptList)
		{
			// Only null counts as having no URL here; an empty string still shows the update
			// controls.
			if(script.getDownloadUrl() != null)
			{
				anyDownloadUrl = true;
				break;
			}
		}
		boolean enabled = settings.getScriptPrefs().isEnabled();
		list.add(new SwitchRow(1, getString(R.string.enable_scripts), enabled));
		
		// updateItem is assigned in onToolbarReady, so this needs the toolbar set up first. It is
		// shown only when some script has a download URL.
		updateItem.setVisibility(anyDownloadUrl ? View.VISIBLE : View.GONE);
		if(anyDownloadUrl)
		{
			list.add(new ValueRow(2, getString(R.string.auto_update),
					ThemeUtils.arrayItem(requireContext(), R.array.script_update_intervals,
							getUpdateIntervalIndex())));
		}
		
		list.add(new GroupHeader(getString(R.string.scripts_title)));
		for(ScriptInfo script : scriptList)
		{
			// Each script row carries the global enabled flag along with its script.
			list.add(new ScriptListItem(script, enabled));
		}
		return list;
	}
	
	private void onScriptResult(String requestKey, Bundle bundle)
	{
		if(bundle != null && bundle.containsKey("id"))
		{
			updateScriptById(bundle.getInt("id"));
		}
		// The stored result is cleared after handling so that it is not delivered again.
		getParentFragmentManager().clearFragmentResult("script_result_v2");
	}
	
	private void onEditorResult(String requestKey, Bundle bundle)
	{
		if(bundle != null && bundle.containsKey("id"))
		{
			updateScriptById(bundle.getInt("id"));
		}
		getParentFragmentManager().clearFragmentResult("editor_result");
	}
	
	private void refreshDependencies(int id)
	{
		// Called on an I/O thread from updateScriptById. It looks up the key for the id and
		// ignores the download result.
		scriptManager.downloadDependencies(scriptManager.getKeyForId(id));
	}
	
	/**
	 * Picks the largest choice not above the stored interval. For example, a stored 5 days
	 * (432,000,000 ms) passes 0, 1 and 3 days but not 7, giving index 2. Anything under 1 day
	 * gives index 0.
	 */
	public final int getUpdateIntervalIndex()
	{
		long updateInterval = settings.getUpdateInterval("scripts");
		final int[] values = new int[]{0, 1, 3, 7, 15};
		int index = 0;
		for(int i = 0; i < values.length; i++)
		{
			int value = values[i];
			if(updateInterval >= value * 24 * 60 * 60 * 1000)
			{
				index = i;
			}
		}
		
		return index;
	}
	
	public final void showUpdateDialog()
	{
		if(busy)
		{
			return;
		}
		
		List<ScriptInfo> updatable = new ArrayList<>();
		for(ScriptInfo script : scriptList)
		{
			// Only enabled scripts with an http download URL are offered.
			if(script.isEnabled() && UrlChecker.INSTANCE.isHttpUrl(script.getDownloadUrl()))
			{
				updatable.add(script);
			}
		}
		
		if(updatable.size() <= 0)
		{
			return;
		}
		
		DialogBuilder builder = DialogBuilder.with(requireContext());
		builder.setTitle(R.string.script_update);
		// A single candidate gets a plain confirmation. Several candidates get a multi-choice list
		// with every entry preselected, since selected holds 0 to n-1.
		if(updatable.size() == 1)
		{
			builder.setMessage(getString(R.string.update_script_x,
					updatable.get(0).getName()));
		}
		else
		{
			String[] entries = new String[updatable.size()];
			int[] selected = new int[updatable.size()];
			int i = 0;
			for(ScriptInfo script : updatable)
			{
				entries[i] = script.getName();
				selected[i] = i;
				i++;
			}
			builder.setMultiChoiceItems(entries, selected);
		}
		
		builder.setPositiveButton(android.R.string.ok, (v, params) -> updateSelectedScripts(updatable, v, params));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	private void updateSelectedScripts(List<ScriptInfo> updatable, View view, DialogBuilder.DialogResult params)
	{
		if(updatable.size() == 1)
		{
			updateScripts(updatable);
		}
		else
		{
			// checkedItems index into updatable. With nothing checked, no update starts.
			if(params.checkedItems != null && params.checkedItems.length > 0)
			{
				List<ScriptInfo> selectedScripts = new ArrayList<>();
				for(int index : params.checkedItems)
				{
					selectedScripts.add(updatable.get(index));
				}
				updateScripts(selectedScripts);
			}
		}
	}
	
	/**
	 * Results reach onScriptSaved one by one and completion reaches onUpdatesFinished. Unlike the
	 * other chains, this one is bound to the fragment rather than to its view lifecycle.
	 */
	public final void updateScripts(List<ScriptInfo> list)
	{
		if(busy)
		{
			return;
		}
		
		if(list == null || list.size() <= 0)
		{
			return;
		}
		busy = true;
		
		MessageUtils.toast(requireContext(), R.string.updating_scripts);
		
		final Observable<Result<ScriptInfo>> loader;
		if(list.size() == 1)
		{
			loader = createEntryLoader(list.get(0));
		}
		else
		{
			// flatMap runs the per-script downloads concurrently, so results may arrive in any
			// order.
			loader = Observable.fromIterable(list).flatMap(this::createEntryLoader);
		}
		
		loader.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.compose(LifecycleTransformers.bind(this)).subscribe(this::onScriptSaved, Timber::e, this::onUpdatesFinished);
	}
	
	public final void showAddDialog(View anchor)
	{
		String[] entries =
				new String[]{getString(R.string.new_script), getString(R.string.script_from_url), getString(R.string.script_from_file)};
		DialogBuilder.with(requireContext()).setItems(entries, (parent, v, which, id) -> onAddOptionSelected(parent, v, which, id)).showAsDropDown(anchor);
	}
	
	public final void showUrlDialog()
	{
		DialogBuilder.with(requireContext()).setTitle(R.string.script_from_url)
				.addInput("", getString(R.string.script_url_hint), 1)
				.setPositiveButton(android.R.string.ok, (v, params) -> onUrlEntered(v, params)).show();
	}
	
	public final void pickFile()
	{
		// Only plain text and JavaScript documents can be picked.
		filePicker.pick(new String[]{"text/plain", "application/javascript"}, this::onFilePicked);
	}
	
	private void onFilePicked(Uri uri)
	{
		if(uri == null)
		{
			return;
		}
		
		completeInstallFromStream(FileUtils.openInputStream(requireContext(), uri));
	}
	
	public final void openScriptSettings(int scriptId)
	{
		// The listener is registered before navigating, so the id that the settings screen returns
		// refreshes that script through onScriptResult.
		getParentFragmentManager().setFragmentResultListener("script_result_v2", this, (key, bundle) -> onScriptResult(key, bundle));
		FragmentNavigator.open(this, ScriptSettingsFragment.class, ScriptSettingsFragment.createArgs(scriptId));
	}
	
	private void deleteStoredScript(ScriptInfo script)
	{
		scriptManager.delete(script.getId());
		// prune runs after the delete, on the same I/O thread.
		scriptManager.prune();
	}
	
	private void onInstallConfirmed(ParsedScript entry, boolean isExisting, ScriptInfo script, View view,
	                                DialogBuilder.DialogResult params)
	{
		int scriptId = isExisting ? script.getId() : 0;
		saveScript(entry, scriptId);
	}
	
	public final Maybe<String> loadScriptSource(String url)
	{
		return Maybe.fromCallable(() -> ScriptDownloader.download(url));
	}
	
	public final int indexOfScript(int scriptId)
	{
		int count = scriptList.size();
		for(int i = 0; i < count; i++)
		{
			ScriptInfo script = scriptList.get(i);
			if(script.getId() == scriptId)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public final void saveScript(ParsedScript entry, int scriptId)
	{
		// The key and name are read before the background save because onScriptInstalled needs
		// them for the toast and the dependency fetch.
		String key = entry.getKey();
		String name = entry.getHeader().getName();
		Single.fromCallable(() -> saveScriptEntry(scriptId, entry))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
				.subscribe(result -> onScriptInstalled(name, key, result), Timber::e);
	}
	
	public final void openEditor(int scriptId)
	{
		// Ids <= 0 are ignored, so only stored scripts can be opened in the editor.
		if(scriptId <= 0)
		{
			return;
		}
		
		getParentFragmentManager().setFragmentResultListener("editor_result", this, (key, bundle) -> onEditorResult(key, bundle));
		FragmentNavigator.open(this, ScriptEditorFragment.class, ScriptEditorFragment.argsForId(scriptId));
	}
	
	public final void completeInstallFromUrl(String url)
	{
		downloadScript(url, 0);
	}
	
	public final void downloadScript(String url, int scriptId)
	{
		MessageUtils.toast(requireContext(), getString(R.string.script_installing));
		
		// Download, then parse and look up, all on an I/O thread. If the download returns null,
		// the Maybe completes empty and no install dialog appears.
		loadScriptSource(url).flatMap(source -> loadScriptForUrl(url, scriptId, source))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
				.subscribe(this::onScriptDownloaded, Timber::w);
	}
	
	private void openScriptPage(String key, View view)
	{
		FragmentNavigator.open(this, ScriptEditorFragment.class, ScriptEditorFragment.argsForScript(key, true));
	}
	
	// Returns the text only if a userscript header shows up within the first 32 lines
	public final Maybe<String> readStream(InputStream stream)
	{
		return Maybe.fromCallable(() -> {
			if(stream == null)
			{
				return null;
			}
			
			StringBuilder text = new StringBuilder();
			boolean userScript = false;
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(stream)))
			{
				String line;
				int count = 0;
				while((line = reader.readLine()) != null)
				{
					count++;
					if(!userScript)
					{
						if(line.startsWith("// ==UserScript=="))
						{
							userScript = true;
						}
						
						if(!userScript && count > 32)
						{
							break;
						}
					}
					
					text.append(line);
					text.append("\n");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The stream is closed in finally as well, so it is released even if the reader
				// could not be created.
				IoUtils.closeQuietly(stream);
			}
			return userScript ? text.toString() : "";
		});
	}
	
	public final void updateScriptById(int scriptId)
	{
		// The script is re-read from the database so the list reflects what was actually saved.
		ScriptInfo script = scriptManager.getScript(scriptId);
		if(script == null)
		{
			return;
		}
		
		script.setMissing(scriptManager.hasMissingFiles(scriptId));
		int index = indexOfScript(scriptId);
		// A new script is prepended and the list scrolls to the top so it is visible; a known one
		// is replaced in place.
		if(index < 0)
		{
			scriptList.add(0, script);
			refreshAdapter(buildListItems());
			if(recyclerView.getLayoutManager() != null)
			{
				recyclerView.getLayoutManager().scrollToPosition(0);
			}
		}
		else
		{
			scriptList.set(index, script);
			refreshAdapter(buildListItems());
		}
		// Dependencies are refreshed in the background after each update.
		Schedulers.io().scheduleDirect(() -> refreshDependencies(scriptId));
	}
	
	private void onScriptsLoaded(List<ScriptInfo> scripts)
	{
		// The "id" argument is used only before the first load, so later reloads keep the scroll
		// position.
		int selectedId = !loaded && getArguments() != null ? getArguments().getInt("id", 0) : 0;
		int selectedIndex = -1;
		
		int count = scripts.size();
		for(int i = 0; i < count; i++)
		{
			ScriptInfo script = scripts.get(i);
			script.setMissing(scriptManager.hasMissingFiles(script.getId()));
			if(script.getId() == selectedId)
			{
				selectedIndex = i;
			}
		}
		scriptList.clear();
		scriptList.addAll(scripts);
		
		List<Object> list = buildListItems();
		refreshAdapter(list);
		
		if(selectedIndex >= 0)
		{
			// offset counts the rows above the first script row. With the interval row present
			// that is 3, so the script at index 4 scrolls to adapter position 7.
			int offset = 0;
			for(Object item : list)
			{
				if(!(item instanceof ScriptListItem))
				{
					offset++;
				}
				else
				{
					break;
				}
			}
			recyclerView.scrollToPosition(offset + selectedIndex);
		}
		loaded = true;
	}
}
