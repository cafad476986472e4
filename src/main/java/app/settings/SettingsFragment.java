/*
 * Shows display settings as a RecyclerView list: a preview item followed by value and switch rows,
 * all built from SettingsStore by buildRows and diffed into the adapter by submitRows. Row clicks
 * are dispatched by row id. Ids 1, 2 and 4 open the mode, theme and delay pickers, and ids 3 and 5
 * toggle full refresh and overlay. Every picker and toggle handler writes to prefs and then calls
 * refreshRows, so the list is always redrawn from stored values rather than from the clicked row
 * objects.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import toolkit.ui.lib.list.TypedAdapter;
import lib.core.ui.dialog.DialogBuilder;
import lib.kit.ui.groups.GroupHeader;
import lib.kit.ui.groups.GroupHeaderBinder;
import kit.ui.core.rows.SwitchRow;
import kit.ui.core.rows.SwitchRowBinder;
import kit.ui.core.rows.ValueRow;
import kit.ui.core.rows.ValueRowBinder;
import kit.ui.core.util.ThemeUtils;
import lib.ui.kit.util.ViewUtils;
import ui.kit.view.widget.IconSelector;
import lib.ui.kit.widget.OptionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.ui.BaseListFragment;
import app.ui.theme.TextTheme;
import app.main.common.util.SnackbarUtils;
import app.data.prefs.DisplayOptions;
import app.data.prefs.SettingsStore;
import app.core.AppServices;
import app.main.settings.rows.PreviewBinder;
import app.main.settings.rows.PreviewItem;
import app.main.settings.rows.RowsDiffCallback;

public class SettingsFragment extends BaseListFragment {

	/**
	 * Assigned in onViewCreated; handlers that read it assume that has already happened.
	 */
	public SettingsStore prefs;
	/**
	 * Stays null until onViewCreated, which is why submitRows returns early when it is null.
	 */
	public TypedAdapter adapter;
	/**
	 * Built on the first showThemePicker call and reused by every later theme dialog.
	 */
	public IconSelector themePicker = null;

	/**
	 * Full refresh may stay enabled only in modes 1 and 2. Choosing any other mode switches it off
	 * before the rows are rebuilt.
	 */
	private void onModeSelected(AdapterView parent, View clicked, int which, long id) {
		// The list index is stored as the mode, which is why it can be compared directly with 1
		// and 2.
		prefs.setDisplayMode(which);
		DisplayOptions state = prefs.getDisplayOptions();
		boolean modeAllows = which == 2 || which == 1;
		if (state.isFullRefresh() && !modeAllows) {
			state.setFullRefresh(false);
			// Example: with full refresh on, choosing index 0 saves full refresh as off, and the
			// rebuilt switch row shows it as off.
			prefs.setDisplayOptions(state);
		}
		refreshRows();
	}

	/**
	 * Choice index 0 maps to mode 1 and index 1 to mode 2, the two modes in which full refresh may
	 * be on.
	 */
	private void onFullRefreshModeChosen(DisplayOptions state, AdapterView parent, View clicked, int which, long id) {
		prefs.setDisplayMode(which + 1);
		// state is the DisplayOptions read when the switch was tapped, captured by the dialog
		// lambda.
		state.setFullRefresh(true);
		prefs.setDisplayOptions(state);
		refreshRows();
	}

	/**
	 * Runs from the picker's highlight listener, so highlighting an icon saves the theme and
	 * closes the dialog at once.
	 */
	private void onThemePicked(DialogBuilder dialog, int value) {
		prefs.setTheme(value);
		refreshRows();
		dialog.dismiss();
	}

	private void onRowClick(View view, int position, ValueRow valueRow) {
		handleRowClick(valueRow, position);
	}

	private void onSwitchRowClick(View view, int position, SwitchRow switchRow) {
		handleSwitchClick(switchRow, position);
	}

	private void onDelayChosen(AdapterView parent, View clicked, int which, long id) {
		// The delay choice index is stored as the delay value and used again to pick its label in
		// buildRows.
		prefs.setDelay(which);
		refreshRows();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prefs = AppServices.getSettingsStore();

		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Starts empty; the refreshRows call below fills it, so the first diff consists only of
		// insertions.
		adapter = new TypedAdapter(Collections.emptyList());
		ValueRowBinder valueRowBinder = new ValueRowBinder();
		valueRowBinder.setOnItemClickListener((v, pos, item) -> onRowClick(v, pos, item));
		adapter.register(ValueRow.class, valueRowBinder);
		SwitchRowBinder switchRowBinder = new SwitchRowBinder();
		switchRowBinder.setOnItemClickListener((v, pos, item) -> onSwitchRowClick(v, pos, item));
		adapter.register(SwitchRow.class, switchRowBinder);
		adapter.register(GroupHeader.class, new GroupHeaderBinder());
		adapter.register(PreviewItem.class, new PreviewBinder());
		recyclerView.setAdapter(adapter);

		refreshRows();
	}

	@Override
	public void onToolbarReady(OptionBar toolbar) {
		super.onToolbarReady(toolbar);
		SnackbarUtils.setTitle(toolbar, R.string.display_page);
	}

	public final void showModeDialog() {
		// The stored mode doubles as the preselected index in the display_modes array.
		DialogBuilder.with(requireContext())
			.setTitle(R.string.display_mode)
			.setSingleChoiceItems(R.array.display_modes, prefs.getDisplayMode(), (parent, view, index, id) -> onModeSelected(parent, view, index, id))
			.show();
	}

	/**
	 * Order here is display order. The preview comes first and takes the same mode, full refresh
	 * flag and delay as the rows below it.
	 */
	public final List<Object> buildRows() {
		List<Object> items = new ArrayList<Object>();
		int modeSelection = prefs.getDisplayMode();
		// The switch shows as on only when full refresh is enabled and the mode also allows it.
		boolean fullRefreshOn = (modeSelection == 2 || modeSelection == 1) && prefs.getDisplayOptions().isFullRefresh();
		int delayIndex = prefs.getDelay();
		items.add(new PreviewItem(modeSelection, fullRefreshOn, delayIndex));
		// Row ids 1 to 5 must match the ids tested in handleRowClick and handleSwitchClick; each
		// value label comes from an array at the stored index.
		items.add(new ValueRow(1, getString(R.string.display_mode), ThemeUtils.arrayItem(requireContext(), R.array.display_modes, modeSelection)));
		items.add(new ValueRow(2, getString(R.string.theme), ThemeUtils.arrayItem(requireContext(), R.array.themes, prefs.getTheme())));
		items.add(new SwitchRow(3, getString(R.string.full_refresh), fullRefreshOn));
		items.add(new ValueRow(4, getString(R.string.delay), ThemeUtils.arrayItem(requireContext(), R.array.delays, delayIndex)));
		items.add(new SwitchRow(5, getString(R.string.overlay), getString(R.string.overlay_summary), prefs.isOverlayEnabled()));
		return items;
	}

	/**
	 * Turning full refresh on outside modes 1 and 2 first asks which of those modes to use. Turning
	 * it off, or on in an allowed mode, applies at once.
	 */
	public final void toggleFullRefresh() {
		int modeSelection = prefs.getDisplayMode();
		boolean modeAllows = modeSelection == 2 || modeSelection == 1;
		DisplayOptions state = prefs.getDisplayOptions();
		boolean targetState = !state.isFullRefresh();
		// Example: in mode 0 with full refresh off, a tap opens the chooser; picking the second
		// entry stores mode 2 and turns full refresh on. If nothing is picked, prefs are left
		// unchanged.
		if (targetState && !modeAllows) {
			DialogBuilder.with(requireContext())
						  .setTitle(R.string.display_mode)
						  .setMessage(R.string.full_refresh_needs_mode)
						  .setChoiceMode(1)
						  .setItems(new String[] {
							  getString(R.string.display_mode_compact),
							  getString(R.string.display_mode_wide)
						  }, -1, (parent, view, which, id) -> onFullRefreshModeChosen(state, parent, view, which, id))
						  .show();
		} else {
			// Covers turning full refresh off in any mode and turning it on in mode 1 or 2.
			state.setFullRefresh(targetState);
			prefs.setDisplayOptions(state);
			refreshRows();
		}
	}

	public final void showThemePicker() {
		boolean hasExistingPicker = themePicker != null;
		if (!hasExistingPicker) {
			themePicker = new IconSelector(requireContext());
			int[] icons = new int[] {
				R.drawable.ic_mode_default,
				R.drawable.ic_theme_dark,
				R.drawable.ic_theme_system
			};
			themePicker.setItemTextColor(TextTheme.textColor(requireContext()));
			themePicker.setItemHighlightColor(TextTheme.highlightColor(requireContext()));
			themePicker.setItemDrawableTint(TextTheme.iconTint(requireContext()));
			themePicker.setItemDrawaleHeight(ViewUtils.dpToPx(requireContext(), 90f));
			themePicker.setItemDrawableWidth(ViewUtils.dpToPx(requireContext(), 50f));
			themePicker.setItemTextSize(TextTheme.getTextSize(requireContext()));
			themePicker.setItemBackground(requireContext().getDrawable(R.drawable.bar_button_background));
			themePicker.setItems(R.array.themes, icons, prefs.getTheme());
		} else {
			// A reused picker still sits in the earlier dialog's container, and Android refuses to
			// add a view that already has a parent, so that container is emptied first.
			ViewGroup parent = (ViewGroup) themePicker.getParent();
			parent.removeAllViews();
		}

		DialogBuilder dialog = DialogBuilder.with(requireContext())
										.setTitle(R.string.theme)
										.setView(themePicker);
		dialog.show();
		// Set after show and replaced on every call, so the listener always dismisses the dialog
		// that is currently open.
		themePicker.setHighlightChangedListener((selected) -> onThemePicked(dialog, selected));
	}

	public final void refreshRows() {
		submitRows(buildRows());
	}

	public final void handleSwitchClick(SwitchRow switchRow, int position) {
		int type = switchRow.getId();
		if (type == 3) {
			toggleFullRefresh();
		} else if (type == 5) {
			// The new value is the opposite of what the row showed, not a fresh read from prefs.
			prefs.setOverlayEnabled(!switchRow.isChecked());
			refreshRows();
		}
	}

	public final void handleRowClick(ValueRow valueRow, int position) {
		int type = valueRow.getId();
		if (type == 1) {
			showModeDialog();
		} else if (type == 2) {
			showThemePicker();
		} else if (type == 4) {
			showDelayDialog();
		}
	}

	public final void submitRows(List<Object> rows) {
		if (adapter == null) {
			return;
		}
		// The diff is computed against the adapter's old items before setItems replaces them, then
		// dispatched so that only changed rows rebind.
		DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new RowsDiffCallback(adapter.getItems(), rows));
		adapter.setItems(rows);
		diff.dispatchUpdatesTo(adapter);
	}

	public final void showDelayDialog() {
		DialogBuilder.with(requireContext())
						 .setTitle(R.string.delay)
						 .setSingleChoiceItems(R.array.delays, prefs.getDelay(), (parent, view, index, id) -> onDelayChosen(parent, view, index, id))
						 .show();
	}
}
