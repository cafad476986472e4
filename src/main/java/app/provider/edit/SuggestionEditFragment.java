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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.g_2;

import lib.ui.kit.adapter.ItemAdapter;
import lib.ui.kit.bar.OptionBar;
import lib.ui.kit.builder.ViewBuilder;
import lib.ui.kit.data.Result;
import lib.ui.kit.dialog.DialogBuilder;
import lib.ui.kit.items.TitleBinder;
import lib.ui.kit.items.TitleItem;
import lib.ui.kit.util.Drawables;
import lib.ui.kit.util.Interactions;
import lib.ui.kit.util.Strings;
import lib.ui.kit.util.ThemeColors;
import lib.ui.kit.util.ViewUtils;

import g.b.a.a.d.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.provider.data.store.PageStore;
import app.provider.data.store.Signatures;
import app.provider.data.store.Suggestion;
import app.provider.edit.item.TemplateItem;
import app.provider.edit.item.TemplateItemBinder;
import app.provider.inject.AppServices;
import app.provider.settings.list.ItemBinder;
import app.provider.settings.list.OnItemClick;
import app.provider.ui.bars.InputBar;
import app.provider.ui.base.ToolbarFragment;
import app.provider.ui.rx.LifecycleTransformers;
import app.provider.ui.text.TextStyler;
import app.provider.ui.text.TextTheme;
import app.provider.ui.util.ClearDataUtils;
import app.provider.ui.util.ContentSignature;
import app.provider.ui.util.ScrollUtils;
import app.provider.ui.util.SnackbarUtils;
import app.provider.ui.util.TextUtils2;

public class SuggestionEditFragment extends ToolbarFragment {

    /**
     * Enabled from construction, so every back press goes through save(true) until closePage
     * disables it.
     */
    public final g_2 backCallback = new g_2(true) {
        @Override
        public void b() {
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
    public String savedSignature;
    public ItemAdapter templateAdapter;

    public static Bundle createTypeArgs(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        return args;
    }

    public static Bundle createIdArgs(String id) {
        // An empty or null ID gives no bundle at all, which opens the editor in create mode with
        // the default type.
        if (TextUtils.isEmpty(id)) return null;
        Bundle args = new Bundle();
        args.putString("id", id);
        return args;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup back press call back
        l0()
                .o()
                .a(d1(), backCallback);

        store = AppServices.getPageStore();
        templateList.setItemAnimator(new c.l.e.e_2());

        // Init recycler view
        templateList.setLayoutManager(new LinearLayoutManager(i0()));
        // Starts empty. setupTemplates fills it once the suggestion type is known.
        templateAdapter = new ItemAdapter(Collections.emptyList());
        // Binders
        ItemBinder templateBinder = new TemplateItemBinder();
        templateBinder.setOnItemClick((OnItemClick<TemplateItem>) this::showTemplateTip);
        templateAdapter.register(TemplateItem.class, templateBinder);
        templateAdapter.register(TitleItem.class, new TitleBinder());
        // Apply
        templateList.setAdapter(templateAdapter);

        // ID in args, means edit
        String id = y0() == null ? null : y0().getString("id");
        // An ID means edit mode. It is loaded asynchronously and the fields are filled in
        // bindSuggestion.
        if (id == null) {
            // Create by type
            int type = y0() == null ? 1 : y0().getInt("type", 1);
            // A missing bundle or type defaults to 1, a webpage. Any other value creates an input
            // suggestion.
            if (type == 1) {
                suggestion = Suggestion.createWebpage("", "");
            } else {
                suggestion = Suggestion.createInput("", "");
            }

            // No id, clean generate a new one, later
            suggestion.setId(null);
            // The ID stays null so saveToStore generates one on first save.
            setupTemplates(suggestion.getType());
        } else {
            // Load and output to views
            g.b.a.b.r
                    .g(() -> this.loadSuggestion(id))
                    .l(g.b.a.i.a.b())
                    .j(b_2.b())
                    .m(LifecycleTransformers.bindTo(d1()))
                    .a(this::bindSuggestion, o.a.a::d);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new ViewBuilder<>(
                new LinearLayout(i0()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .padding(ViewUtils.dp(i0(), 12.0F))
                .apply(u -> u.setOrientation(LinearLayout.VERTICAL))
                .build();
        // Title layout, for title
        InputBar titleBar =
                new ViewBuilder<>(
                        new InputBar(i0()),
                        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                        .marginTop(ViewUtils.dp(i0(), 12.0F))
                        .marginBottom(ViewUtils.dp(i0(), 8.0F))
                        .paddingHorizontal(ViewUtils.dp(i0(), 16.0F))
                        .background(Drawables.get(i0(), 2131230742))
                        .apply(this::styleTitleField)
                        .build();
        titleInput = titleBar.getEditText();
        // Content
        contentInput =
                new ViewBuilder<>(
                        new EditText(i0()),
                        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                        .marginBottom(ViewUtils.dp(i0(), 8.0F))
                        .paddingHorizontal(ViewUtils.dp(i0(), 16.0F))
                        .background(Drawables.get(i0(), 2131230742))
                        .apply(this::styleContentField)
                        .build();
        // Templates
        templateList =
                new ViewBuilder<>(
                        new RecyclerView(i0()),
                        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                        .margins(1, 18)
                        .apply(ScrollUtils::applyListDefaults)
                        .build();

        root.addView(titleBar);
        root.addView(contentInput);
        root.addView(templateList);
        return root;
    }

    @Override
    public void onCreateToolbar(@NonNull OptionBar toolbar) {
        super.onCreateToolbar(toolbar);
        SnackbarUtils.setTitle(toolbar, 2131689506);
        // Action item
        OptionBar.Item item = new OptionBar.Item(1, 1, null, Z0(2131689518));
        toolbar.addItem(item, this::onSaveClicked);
        // Apply
        this.toolbar = toolbar;
    }

    private void onSaveClicked(View view) {
        save(false);
    }

    private void styleTitleField(InputBar bar) {
        EditText editText = bar.getEditText();
        // Change inputType to single line
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The keyboard action moves focus on to the content field.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Change color to theme
        editText.setTextColor(ThemeColors.resolve(i0(), 2130968614));
        editText.setHintTextColor(ThemeColors.resolve(i0(), 2130968615));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.getTextSize(i0()));
        // Title to hint
        editText.setHint(2131689870);
    }

    private void styleContentField(EditText editText) {
        // Override style
        TextStyler.applyEditorStyle(editText);
        // Change input type to multi line
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Lines, max and min are all 7, so the field keeps a fixed height whatever the text
        // length.
        editText.setLines(7);
        editText.setMaxLines(7);
        editText.setMinLines(7);
        editText.setTextColor(ThemeColors.resolve(i0(), 2130968614));
        editText.setHintTextColor(ThemeColors.resolve(i0(), 2130968615));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.getTextSize(i0()));
        // Content to hint
        editText.setHint(2131689656);
        editText.setHorizontallyScrolling(false);
        // Text starts at the top of the fixed-height box instead of being vertically centred.
        editText.setGravity(Gravity.TOP);
        ScrollUtils.setNestedScrolling(editText, false);
    }

    /**
     * A title row first, then the placeholders for the type. "{{time}}" is offered for every type.
     */
    public final void setupTemplates(int type) {
        List items = new ArrayList<>();
        items.add(new TitleItem(Z0(2131689587)));
        if (type == 1) {
            items.add(new TemplateItem("{{webpage_url}}", Z0(2131690470)));
            items.add(new TemplateItem("{{webpage_title}}", Z0(2131690469)));
            items.add(new TemplateItem("{{webpage_content}}", Z0(2131690468)));
        } else {
            items.add(new TemplateItem("{{input}}", Z0(2131690466)));
        }
        items.add(new TemplateItem("{{time}}", Z0(2131690467)));
        // Apply items
        templateAdapter.setItems(items);
        // The whole list is replaced, so a full refresh is used.
        templateAdapter.notifyDataSetChanged();
    }

    private void showTemplateTip(View v, int position, TemplateItem t) {
        // Tapping a template copies its placeholder text for pasting into the content.
        String placeholder = t.getPlaceholder();
        Interactions.copyText(
                i0(),
                placeholder,
                2131690400);
    }

    private Result loadSuggestion(String id) {
        return Result.of(store.findById(id));
    }

    private void bindSuggestion(Result result) {
        if (result.isPresent()) {
            suggestion = (Suggestion) result.get();
            titleInput.setText(((Suggestion) result.get()).getTitle());
            contentInput.setText(((Suggestion) result.get()).getContent());
            // Update saved signature
            savedSignature = ContentSignature.of(((Suggestion) result.get()).getTitle(), ((Suggestion) result.get()).getContent());
            toolbar.setTitle(Z0(2131689496));
        } else {
            // Not found, start a new item without ID
            suggestion = Suggestion.createWebpage("", "");
            // An ID that is not found falls back to a new webpage item. The saved signature stays
            // null, so empty fields close without a prompt.
            suggestion.setId(null);
        }
        setupTemplates(suggestion.getType());
    }

    /**
     * Back presses call this with check true, and any change opens a confirm dialog. The save
     * button and the dialog's confirm call it with check false, and only that path validates and
     * writes to the store.
     */
    public final void save(boolean check) {
        // Validate
        String title = Strings.nullToEmpty(titleInput.getText().toString()).trim();
        String content = TextUtils2.normalize(contentInput.getText().toString());
        // Compute signature and check savable
        String currentSignature = ContentSignature.of(title, content);
        // Closes without saving or prompting when nothing was ever saved and the current signature
        // is empty, or when it equals the one taken at load time. The title is trimmed and the
        // content normalized before the signature is built, so whitespace-only edits to the title
        // count as unchanged.
        if ((savedSignature == null && currentSignature.isEmpty())
                || currentSignature.equals(savedSignature)) {
            // Content not changed, close self directly
            closePage();
            return;
        }
        // Has content or changed
        if (check) {
            // Show prompt
            DialogBuilder.with(i0())
                    .title(2131689720)
                    .message(2131689991)
                    .positive(2131689518, this::onConfirmSave)
                    .negative(android.R.string.cancel, this::onCancelClicked)
                    .show();
            return;
        }

        // Not empty
        if (title.isEmpty()) {
            // The title is checked before the content. Only the first empty field gets focus and a
            // shake, and nothing is stored.
            ViewUtils.requestFocus(titleInput);
            Interactions.shake(titleInput);
            return;
        }

        if (content.isEmpty()) {
            ViewUtils.requestFocus(contentInput);
            Interactions.shake(contentInput);
            return;
        }

        // Fill attributes
        suggestion.setTitle(title);
        suggestion.setContent(content);
        // The parsed form comes from content and type, and the signature is built from the parsed
        // form, so the two calls must keep this order.
        suggestion.setParsed(Signatures.parse(content, suggestion.getType()));
        suggestion.setSignature(Signatures.of(suggestion.getParsed()));
        // Save to store in asynchronous mode
        g.b.a.b.r
                .g(this::saveToStore)
                .l(g.b.a.i.a.b())
                .j(b_2.b())
                .m(LifecycleTransformers.bindTo(d1()))
                .a(
                        result -> onSaveResult(result),
                        error -> {
                            o.a.a.j(error);
                        });
    }

    private void onConfirmSave(View view, DialogBuilder.Controller controller) {
        // Save without prompting again
        save(false);
    }

    private void onCancelClicked(View view) {
        // Close self without saving
        closePage();
    }

    /**
     * A null ID means a new item. The new ID is set before insert and put back to null if insert
     * fails, so a retry is still handled as an insert and not an update. Created and updated times
     * share one timestamp.
     */
    private Boolean saveToStore() {
        // No ID yet means a new item
        if (suggestion.getId() == null) {
            // New item
            long now = System.currentTimeMillis();
            suggestion.setUpdatedAt(now);
            suggestion.setCreatedAt(now);
            // Mark create
            String id = UUID.randomUUID().toString();
            suggestion.setId(id);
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

    private void onSaveResult(Boolean r) {
        // Form result in bundle
        Bundle result = new Bundle();
        // The item ID is posted under "sug_result", both as the request key and as the bundle key.
        result.putString("sug_result", suggestion.getId());
        N0().w1("sug_result", result);
        // Close page
        closePage();
    }

    /**
     * The back callback is disabled first so the following back press reaches the host. While it
     * is still enabled, the press would come straight back into save(true).
     */
    public final void closePage() {
        // Close self
        backCallback.f(false);
        l0().onBackPressed();
    }

    @Override
    public void O1() {
        // Clean up
        ClearDataUtils.clear(contentInput);
        super.O1();
    }
}
