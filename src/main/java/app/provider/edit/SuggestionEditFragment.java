/*
 * Creates or edits a stored suggestion through a title field, a fixed-height content field and a
 * list of placeholder templates that can be copied. onCreateView builds the views, and
 * onViewCreated then either makes a blank suggestion from the "type" argument or loads one by "id"
 * on the io scheduler and binds it on the main thread. save compares a signature of the trimmed
 * title and normalized content with savedSignature to decide whether to close, to prompt, or to
 * validate and write. A successful write posts the id as a "sug_result" fragment result and closes
 * the page through the activity's back dispatch.
 */
package app.provider.edit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kit.ui.core.util.ThemeUtils;
import lib.common.android.util.MessageUtils;
import lib.core.ui.data.Result;
import lib.core.ui.dialog.DialogBuilder;
import lib.core.ui.util.StringUtils;
import lib.kit.ui.groups.GroupHeader;
import lib.kit.ui.groups.GroupHeaderBinder;
import lib.ui.kit.util.ViewUtils;
import lib.ui.kit.widget.OptionBar;
import toolkit.ui.lib.builder.ViewBuilder;
import toolkit.ui.lib.list.TypedAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.provider.data.store.PageStore;
import app.provider.data.store.Signatures;
import app.provider.data.store.Suggestion;
import app.provider.edit.item.TemplateItem;
import app.provider.edit.item.TemplateItemBinder;
import app.core.AppServices;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.text.TextStyler;
import app.core.common.utils.ClearDataUtils;
import app.main.common.fragment.ToolbarFragment;
import app.main.common.util.SnackbarUtils;
import app.main.settings.delegates.BaseDelegate;
import app.main.settings.delegates.ItemClickListener;
import app.main.ui.helper.ScrollUtils;
import app.provider.ui.bars.StyledInputLayout;
import app.provider.ui.util.KeyUtils;
import app.ui.theme.TextTheme;
import timber.log.Timber;

public class SuggestionEditFragment extends ToolbarFragment {

    /**
     * Enabled from construction, so back presses go through save(true), which closes when nothing
     * changed and otherwise asks before saving; closePage disables it so its own back dispatch is
     * not caught here again.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Force to check and perform backwards
            SuggestionEditFragment.this.save(true);
        }
    };
    public PageStore store;
    public OptionBar toolbar;
    public EditText titleInput;
    public EditText contentInput;
    public RecyclerView templateList;
    // State
    public Suggestion suggestion;
    /**
     * Null for a new item; set from the loaded title and content in bindSuggestion and compared in
     * save to detect edits.
     */
    public String savedSignature;
    public TypedAdapter templateAdapter;

    /**
     * Without an args bundle, onViewCreated creates a webpage suggestion, because type defaults to
     * TYPE_WEBPAGE.
     */
    public static Bundle createTypeArgs(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        return args;
    }

    /**
     * Returns null for a null or empty id, so the caller opens the page in create mode instead of
     * edit mode.
     */
    public static Bundle createIdArgs(String id) {
        if (TextUtils.isEmpty(id)) return null;
        Bundle args = new Bundle();
        args.putString("id", id);
        return args;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup back press call back
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), backCallback);

        store = AppServices.getSuggestionStore();
        templateList.setItemAnimator(new DefaultItemAnimator());

        // Init recycler view
        templateList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Starts empty; setupTemplates fills it once the suggestion type is known, at once for a
        // new item and after loading for an existing one.
        templateAdapter = new TypedAdapter(Collections.emptyList());
        // Binders
        BaseDelegate templateBinder = new TemplateItemBinder();
        templateBinder.setOnItemClickListener((ItemClickListener<TemplateItem>) this::showTemplateTip);
        templateAdapter.register(TemplateItem.class, templateBinder);
        templateAdapter.register(GroupHeader.class, new GroupHeaderBinder());
        // Apply
        templateList.setAdapter(templateAdapter);

        // ID in args, means edit
        String id = getArguments() == null ? null : getArguments().getString("id");
        if (id == null) {
            // Create by type
            int type = getArguments() == null ? Suggestion.TYPE_WEBPAGE : getArguments().getInt("type", Suggestion.TYPE_WEBPAGE);
            if (type == Suggestion.TYPE_WEBPAGE) {
                suggestion = Suggestion.createWebpage("", "");
            } else {
                suggestion = Suggestion.createInput("", "");
            }

            // No id, clean generate a new one, later
            suggestion.setId(null);
            setupTemplates(suggestion.getType());
        } else {
            // Load and output to views
            Single
                    .fromCallable(() -> this.loadSuggestion(id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                    .subscribe(this::bindSuggestion, Timber::d);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .padding(ViewUtils.dpToPx(requireContext(), 12.0F))
                .apply(v -> v.setOrientation(LinearLayout.VERTICAL))
                .build();
        // Title layout, for title
        StyledInputLayout titleLayout =
                new ViewBuilder<>(
                        new StyledInputLayout(requireContext()),
                        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                        .marginTop(ViewUtils.dpToPx(requireContext(), 12.0F))
                        .marginBottom(ViewUtils.dpToPx(requireContext(), 8.0F))
                        .paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16.0F))
                        .background(requireContext().getDrawable(R.drawable.bg_input))
                        .apply(this::styleTitleField)
                        .build();
        titleInput = titleLayout.getEditText();
        // Content
        contentInput =
                new ViewBuilder<>(
                        new EditText(requireContext()),
                        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                        .marginBottom(ViewUtils.dpToPx(requireContext(), 8.0F))
                        .paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16.0F))
                        .background(requireContext().getDrawable(R.drawable.bg_input))
                        .apply(this::styleContentField)
                        .build();
        // Templates
        templateList =
                new ViewBuilder<>(
                        new RecyclerView(requireContext()),
                        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                        .margin(TypedValue.COMPLEX_UNIT_DIP, 18)
                        .apply(ScrollUtils::setupList)
                        .build();

        root.addView(titleLayout);
        root.addView(contentInput);
        root.addView(templateList);
        return root;
    }

    @Override
    public void onCreateToolbar(@NonNull OptionBar toolbar) {
        super.onCreateToolbar(toolbar);
        SnackbarUtils.setTitle(toolbar, R.string.suggestion_add);
        // Action item
        toolbar.addItem(new OptionBar.Item(1, 1, null, getString(R.string.save)), this::onSaveClicked);
        // Apply
        this.toolbar = toolbar;
    }

    private void onSaveClicked(View view) {
        save(false);
    }

    private void styleTitleField(StyledInputLayout layout) {
        EditText editText = layout.getEditText();
        // Change inputType to single line
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Change color to theme
        editText.setTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.colorTextPrimary));
        editText.setHintTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.colorTextHint));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.getTextSize(requireContext()));
        // Title to hint
        editText.setHint(R.string.suggestion_title_hint);
    }

    private void styleContentField(EditText editText) {
        // Override style
        TextStyler.applyEditorStyle(editText);
        // Change input type to multi line
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Setting lines, max and min all to 7 fixes the field at seven rows whatever its content
        // length.
        editText.setLines(7);
        editText.setMaxLines(7);
        editText.setMinLines(7);
        editText.setTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.colorTextPrimary));
        editText.setHintTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.colorTextHint));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.getTextSize(requireContext()));
        // Content to hint
        editText.setHint(R.string.suggestion_content_hint);
        editText.setHorizontallyScrolling(false);
        editText.setGravity(Gravity.TOP);
        ViewCompat.setNestedScrollingEnabled(editText, false);
    }

    /**
     * Webpage items get a header, three webpage placeholders and {{time}}, which makes five rows;
     * any other type gets a header, {{input}} and {{time}}, which makes three.
     */
    public final void setupTemplates(int type) {
        List items = new ArrayList<>();
        items.add(new GroupHeader(getString(R.string.placeholders)));
        if (type == Suggestion.TYPE_WEBPAGE) {
            items.add(new TemplateItem("{{webpage_url}}", getString(R.string.placeholder_webpage_url)));
            items.add(new TemplateItem("{{webpage_title}}", getString(R.string.placeholder_webpage_title)));
            items.add(new TemplateItem("{{webpage_content}}", getString(R.string.placeholder_webpage_content)));
        } else {
            items.add(new TemplateItem("{{input}}", getString(R.string.placeholder_input)));
        }
        items.add(new TemplateItem("{{time}}", getString(R.string.placeholder_time)));
        // Apply items
        templateAdapter.setItems(items);
        // The whole list is replaced, so a full data-set refresh is used.
        templateAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the tapped item's placeholder string to MessageUtils.copyText together with the
     * alert_copied message; the view and position are not used.
     */
    private void showTemplateTip(View v, int position, TemplateItem item) {
        MessageUtils.copyText(
                requireContext(),
                item.getPlaceholder(),
                R.string.alert_copied);
    }

    private Result<Suggestion> loadSuggestion(String id) {
        // Runs on the io scheduler from onViewCreated.
        return Result.of(store.findById(id));
    }

    /**
     * A found item fills both fields, sets savedSignature from its stored title and content, and
     * retitles the toolbar. A missing one starts a new webpage item with no id and a null
     * savedSignature.
     */
    private void bindSuggestion(Result<Suggestion> result) {
        if (result.isPresent()) {
            suggestion = result.get();
            titleInput.setText(result.get().getTitle());
            contentInput.setText(result.get().getContent());
            // Update saved signature
            savedSignature = KeyUtils.join(result.get().getTitle(), result.get().getContent());
            toolbar.setTitle(getString(R.string.suggestion_edit));
        } else {
            // Not found, start a new item without ID
            suggestion = Suggestion.createWebpage("", "");
            suggestion.setId(null);
        }
        setupTemplates(suggestion.getType());
    }

    /**
     * check is true for back presses and false for the toolbar and dialog save. The order is:
     * no-change close, then the prompt, then title and content validation, then the write.
     */
    public final void save(boolean check) {
        // Validate
        String title = StringUtils.nullToEmpty(titleInput.getText().toString()).trim();
        String content = StringUtils.normalize(contentInput.getText().toString());
        // Compute signature and check savable
        String currentSignature = KeyUtils.join(title, content);
        // Closes without saving when a new page's joined signature is empty, or when the joined
        // signature matches the one loaded.
        if ((savedSignature == null && currentSignature.isEmpty())
                || currentSignature.equals(savedSignature)) {
            // Content not changed, close self directly
            closePage();
            return;
        }
        // Has content or changed
        if (check) {
            // Show prompt
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.tip)
                    .setMessage(R.string.content_changed_save)
                    .setPositiveButton(R.string.save, this::onConfirmSave)
                    .setNegativeButton(android.R.string.cancel, this::onCancelClicked)
                    .show();
            return;
        }

        // Not empty
        if (title.isEmpty()) {
            titleInput.requestFocus();
            ViewUtils.shake(titleInput);
            return;
        }

        if (content.isEmpty()) {
            contentInput.requestFocus();
            ViewUtils.shake(contentInput);
            return;
        }

        // Fill attributes
        suggestion.setTitle(title);
        suggestion.setContent(content);
        // Parsed data is derived from content and type first, because the signature is computed
        // from that parsed value.
        suggestion.setParsed(Signatures.parse(content, suggestion.getType()));
        suggestion.setSignature(Signatures.of(suggestion.getParsed()));
        // Save to store in asynchronous mode
        Single
                .fromCallable(this::saveToStore)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(
                        result -> onSaveResult(result),
                        error -> {
                            Timber.e(error);
                        });
    }

    private void onConfirmSave(View view, DialogBuilder.DialogResult result) {
        // Save without prompting again
        save(false);
    }

    private void onCancelClicked(View view) {
        // Close self without saving
        closePage();
    }

    /**
     * A new item gets the same timestamp for created and updated and a random UUID. If the insert
     * fails, the id goes back to null so the next attempt inserts again instead of updating a row
     * that does not exist. An existing item only refreshes updatedAt and returns the store's
     * update result.
     */
    private Boolean saveToStore() {
        // No ID yet means a new item
        if (suggestion.getId() == null) {
            // New item
            long now = System.currentTimeMillis();
            suggestion.setUpdatedAt(now);
            suggestion.setCreatedAt(now);
            // Mark create
            suggestion.setId(UUID.randomUUID().toString());
            if (store.insert(suggestion)) {
                return true;
            }
            // Reset state while failed
            suggestion.setId(null);
            return false;
        }
        // Just update
        suggestion.setUpdatedAt(System.currentTimeMillis());
        return store.update(suggestion.getId(), suggestion);
    }

    private void onSaveResult(Boolean saved) {
        // A failed write keeps the page open with the edits
        if (!saved) {
            return;
        }
        // Form result in bundle
        Bundle result = new Bundle();
        // The id is the stored one, or the UUID assigned in saveToStore for a new item; the same
        // key names both the request and the bundle entry.
        result.putString("sug_result", suggestion.getId());
        getParentFragmentManager().setFragmentResult("sug_result", result);
        // Close page
        closePage();
    }

    public final void closePage() {
        // Close self
        backCallback.setEnabled(false);
        requireActivity().onBackPressed();
    }

    @Override
    public void onPause() {
        // Clean up
        ClearDataUtils.clear(contentInput);
        super.onPause();
    }
}
