/*
 * Hosts a full-height multi-line text editor inside a scroll view and returns the edited text to
 * the parent fragment manager as the "edit_text_result" fragment result. Callers build its
 * arguments with createArguments. onCreateView builds the views, onCreateToolbar keeps the
 * toolbar, and onViewCreated then fills both from the arguments and records a normalized copy of
 * the starting text. Done, dialog save and back all go through saveText, which compares the
 * current text against that copy. closeEditor disables the back callback and then pops the back
 * stack.
 */
package app.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;

import kit.ui.widget.scroll.ThemedScrollView;
import toolkit.ui.lib.builder.ViewBuilder;
import lib.core.ui.dialog.DialogBuilder;
import kit.ui.core.util.ThemeUtils;
import lib.ui.kit.util.ViewUtils;
import lib.ui.kit.widget.OptionBar;

import app.main.common.fragment.ToolbarFragment;
import app.core.common.text.TextStyler;
import app.ui.theme.TextTheme;
import app.core.common.utils.ClearDataUtils;
import app.main.ui.helper.ScrollUtils;
import app.main.common.util.SnackbarUtils;
import lib.core.ui.util.StringUtils;

public class EditTextFragment extends ToolbarFragment {

	/**
	 * Null or empty strings and a false flag are left out of the bundle, so onViewCreated reads
	 * them back as null and false; for example, createArguments("", "x", null, false) gives a
	 * bundle holding only "text".
	 */
	public static Bundle createArguments(
		String title,
		String text,
		String placeholder,
		boolean isCode
	) {
		Bundle bundle = new Bundle();
		if (title != null && !title.isEmpty()) {
			bundle.putString("title", title);
		}
		if (text != null && !text.isEmpty()) {
			bundle.putString("text", text);
		}
		if (placeholder != null && !placeholder.isEmpty()) {
			bundle.putString("placeholder", placeholder);
		}
		if (isCode) {
			bundle.putBoolean("code", true);
		}
		return bundle;
	}

	public EditText editText;
	public OptionBar toolbar;
	/**
	 * The normalized starting text that saveText compares against; it is "" when the fragment has
	 * no arguments.
	 */
	public String originalText;

	/**
	 * Positive button of the unsaved-changes dialog; passing false publishes the edited text
	 * without asking again.
	 */
	private void onSaveClicked(View v, DialogBuilder.DialogResult result) {
		saveText(false);
	}

	/**
	 * Closes without setting a fragment result, so the edits are dropped.
	 */
	private void onCancelClicked(View v) {
		closeEditor();
	}

	/**
	 * Enabled from the start so that back presses reach saveText(true) instead of popping
	 * directly; closeEditor turns it off.
	 */
	public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			attemptClose(EditTextFragment.this, true);
		}
	};

	public static void attemptClose(EditTextFragment fragment, boolean showDiscardDialog) {
		fragment.saveText(showDiscardDialog);
	}

	private void onDoneClicked(View v) {
		saveText(false);
	}

	@Override
	public void onPause() {
		// editText is assigned only in onCreateView, so it can still be null here.
		if (editText != null) {
			ClearDataUtils.clear(editText);
		}
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tying the callback to the view lifecycle owner removes it when the view is destroyed.
		requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

		boolean isCode = false;
		Bundle arguments = getArguments();
		if (arguments != null) {
			String title = arguments.getString("title");
			// Relies on onCreateToolbar having already stored toolbar; otherwise this call fails
			// on a null field.
			toolbar.setTitle(title);
			String text = arguments.getString("text");
			String placeholder = arguments.getString("placeholder");

			editText.setText(text);
			editText.setHint(placeholder);

			// Normalized here so that saveText applies the same normalization to both sides of its
			// comparison.
			originalText = StringUtils.normalize(text);

			isCode = arguments.getBoolean("code", false);
		} else {
			originalText = "";
		}

		ScrollUtils.applyCodeMode(editText, isCode);

		if (isCode) {
			int inputType = editText.getInputType();
			// OR-ing the flag keeps the text class and multi-line flags set in onCreateView.
			editText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.setTypeface(Typeface.MONOSPACE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		Context context = requireContext();

		editText = new ViewBuilder<EditText>(
			new EditText(context),
			new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			)
		)
			.gravity(Gravity.NO_GRAVITY)
			.paddingHorizontal(ViewUtils.dpToPx(context, 16f))
			.paddingVertical(ViewUtils.dpToPx(context, 16f))
			.apply(v -> {
				TextStyler.applyEditorStyle(v);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					v.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
				}
				v.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				v.setTextColor(ThemeUtils.resolveColor(context, R.attr.colorTextPrimary));
				v.setHintTextColor(ThemeUtils.resolveColor(context, R.attr.colorTextHint));
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.getTextSize(context));
				v.setGravity(Gravity.TOP);
			})
			.build();

		ScrollView scrollContainer = new ViewBuilder<ThemedScrollView>(
			new ThemedScrollView(context),
			new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		)
			.apply(sv -> {
				// Stretches the wrap-content editor to the full viewport height even when the text
				// is short.
				sv.setFillViewport(true);
				ScrollUtils.styleOverScroll(sv);
				ScrollUtils.styleScrollbar(sv);
			})
			.build();
		scrollContainer.addView(editText);

		return scrollContainer;
	}

	@Override
	public void onCreateToolbar(OptionBar toolbar) {
		super.onCreateToolbar(toolbar);
		SnackbarUtils.setTitle(toolbar, getString(R.string.edit_text_title));
		toolbar.addItem(
			new OptionBar.Item(1, 1, null, getString(R.string.save)),
			this::onDoneClicked
		);
		this.toolbar = toolbar;
	}

	public final void closeEditor() {
		// Disabled before popping so that the dispatcher stops routing back presses to this
		// fragment.
		backCallback.setEnabled(false);
		getParentFragmentManager().popBackStackImmediate();
	}

	/**
	 * verify is true only on the back-press path; there, changed text opens a save-or-discard
	 * dialog, while done and dialog save pass false and publish at once.
	 */
	public final void saveText(boolean verify) {
		String text = editText.getText().toString();
		if (StringUtils.normalize(text).equals(originalText)) {
			// An unchanged back press closes without a result; an unchanged done still publishes
			// the text.
			if (!verify) {
				Bundle result = new Bundle();
				result.putString("text", text);
				getParentFragmentManager().setFragmentResult("edit_text_result", result);
			}
			closeEditor();
			return;
		}

		if (verify) {
			DialogBuilder.with(requireContext())
						  .setTitle(R.string.tip)
						  .setMessage(R.string.content_changed_save)
						  .setPositiveButton(R.string.save, this::onSaveClicked)
						  .setNegativeButton(android.R.string.cancel, this::onCancelClicked)
						  .show();
		} else {
			Bundle result = new Bundle();
			result.putString("text", text);
			getParentFragmentManager().setFragmentResult("edit_text_result", result);
			closeEditor();
		}
	}
}
