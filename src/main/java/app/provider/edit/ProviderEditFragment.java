/*
 * Provides a screen for creating or editing a chat provider, which holds a name, a base URL, an
 * API key and a list of model names. onCreateView builds every view in code and stores the input
 * fields. onViewCreated then wires the model list and, when an "id" argument is present, loads
 * that provider off the main thread and binds it into the fields. Saving, from the toolbar or the
 * back button, compares the current text with a snapshot taken at bind time, checks the required
 * fields, and persists on an io thread. On success it posts the id as a fragment result and
 * closes. The test action sends one prompt with the unsaved values, and only the newest test shows
 * its result.
 */
package app.provider.edit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.provider.api.model.ChatService;
import app.provider.api.model.ModelInfo;
import app.provider.api.model.Provider;
import app.provider.api.model.ProviderRegistry;
import app.provider.api.model.TestCallback;
import app.provider.api.model.TestResult;
import app.provider.edit.binder.ModelItemBinder;
import app.core.AppServices;
import app.main.graphics.DrawableUtils;
import app.provider.ui.bars.StyledInputLayout;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.text.TextStyler;
import app.core.common.utils.ClearDataUtils;
import app.main.common.fragment.ToolbarFragment;
import app.main.common.util.SnackbarUtils;
import app.main.ui.helper.ScrollUtils;
import app.ui.theme.TextTheme;
import app.ui.util.BrowserUtils;
import app.provider.ui.util.KeyUtils;
import app.provider.ui.util.RunUtils;

import lib.common.android.util.FragmentUtils;
import lib.common.android.util.MessageUtils;
import lib.core.ui.dialog.DialogBuilder;
import lib.core.ui.util.StringUtils;
import lib.ui.kit.util.ViewUtils;
import lib.ui.kit.widget.OptionBar;
import mark.via.R;
import timber.log.Timber;

import toolkit.ui.lib.builder.ViewBuilder;
import toolkit.ui.lib.list.TypedAdapter;

public class ProviderEditFragment extends ToolbarFragment {

    /**
     * Null while creating a new provider. bindProvider sets it for an existing one, and
     * saveProvider sets it to the new provider so onProviderSaved can report its id.
     */
    public Provider editingProvider;
    public ChatService client;
    public EditText nameField;
    public EditText baseUrlField;
    public EditText apiKeyField;
    public EditText modelField;
    public TextView helpLinkView;
    public RecyclerView modelList;

    public TypedAdapter modelAdapter;
    public OptionBar toolbar;

    /**
     * The adapter is built over this list, and each add or remove here is followed by the matching
     * notify call, so the rows stay in step with it.
     */
    public final List<String> models = new ArrayList<>();
    /**
     * Joined name, URL, key and an empty model-field slot as they were at bind time. It stays null
     * when no provider was loaded, and saveProvider compares against it to decide whether anything
     * was edited.
     */
    public String originalState;
    /**
     * Set by adding or removing a model and cleared by bindProvider. List edits are tracked here
     * because the snapshot string does not include the list.
     */
    public boolean modelsChanged = false;
    /**
     * Blocks a second save while one is still in flight. onProviderSaved and onSaveFailed reset
     * it.
     */
    public boolean isSaving = false;
    /**
     * Raised once per connection test. A callback whose captured id no longer matches belongs to
     * an older test, and its result is dropped.
     */
    public int requestCounter;

    /**
     * Routes back presses through saveProvider(true), so unsaved edits prompt a dialog instead of
     * being lost silently.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            saveProvider(true);
        }
    };

    /**
     * A null or empty id yields no arguments at all, so the screen opens in create mode.
     */
    public static Bundle createArguments(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        return bundle;
    }

    /**
     * This runs after onCreateView, which must already have assigned modelList and the input
     * fields used below.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registering with the view lifecycle owner removes the callback when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), backCallback);

        client = AppServices.chatService();
        editingProvider = null;

        TextStyler.applyTheme(view);

        modelList.setItemAnimator(new DefaultItemAnimator());

        modelList.setLayoutManager(new LinearLayoutManager(requireContext()));

        modelAdapter = new TypedAdapter(models);
        ModelItemBinder binder = new ModelItemBinder();
        // The binder supplies the row position. The backing list entry and the adapter
        // notification are changed together so the positions stay valid.
        binder.setOnRemoveListener(new ModelItemBinder.OnRemoveListener() {
            @Override
            public void onRemove(View itemView, String model, int position) {
                modelsChanged = true;
                models.remove(position);
                modelAdapter.notifyItemRemoved(position);
            }
        });
        modelAdapter.register(String.class, binder);
        modelList.setAdapter(modelAdapter);

        // Same key that createArguments writes.
        String id = getArguments() != null ? getArguments().getString("id") : null;

        if (id != null && !id.isEmpty()) {
            loadProviderAsync(id);
        }
    }

    /**
     * Presets are checked before the client's stored providers, so a preset id wins. This runs on
     * an io thread. A null result reaches the error consumer in loadProviderAsync, because an
     * RxJava 3 Single cannot emit null.
     */
    private Provider loadProvider(String id) {
        Provider provider = ProviderRegistry.findPreset(id);
        if (provider == null) {
            provider = client.findProvider(id);
        }
        return provider;
    }

    /**
     * Only a provider with an id switches the title to edit, and it relies on toolbar having been
     * set by onCreateToolbar. The help link is shown only when ProviderRegistry maps the loaded
     * base URL to a non-empty help URL.
     */
    private void bindProvider(Provider provider) {
        editingProvider = provider;
        if (editingProvider.getId() != null) {
            toolbar.setTitle(getString(R.string.provider_edit));
        }
        nameField.setText(editingProvider.getName());
        baseUrlField.setText(editingProvider.getBaseUrl());
        String resolved = ProviderRegistry.helpUrl(baseUrlField.getText().toString());
        helpLinkView.setVisibility(resolved == null || resolved.isEmpty() ? View.GONE : View.VISIBLE);
        apiKeyField.setText(editingProvider.getApiKey());
        models.clear();
        models.addAll(editingProvider.getModels());
        modelAdapter.notifyDataSetChanged();
        // The fourth slot is "" to match an empty model entry field. If the user changes nothing
        // and types no model, saveProvider's joined text equals this and the screen just closes.
        originalState = KeyUtils.join(
                editingProvider.getName(),
                editingProvider.getBaseUrl(),
                StringUtils.normalize(editingProvider.getApiKey()),
                "");
        modelsChanged = false;
    }

    /**
     * Both the down and the up event of Enter are consumed, so the key never reaches default
     * handling. The model is added only on the up event, so each press adds at most once.
     */
    private boolean onEnterKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            addModel();
        }
        return true;
    }

    /**
     * Passing false skips the dialog, but validation and persistence still run.
     */
    private void onSaveConfirmed(View view, DialogBuilder.DialogResult result) {
        saveProvider(false);
    }

    /**
     * Cancel discards the edits and leaves the screen.
     */
    private void onDialogCancel(View view) {
        closeScreen();
    }

    /**
     * Runs on an io thread. An update is keyed by editingProvider's id, because providerToSave
     * carries no id in the update path.
     */
    private Boolean persistProvider(boolean isNew, Provider providerToSave) {
        return isNew
                ? client.addProvider(providerToSave)
                : client.updateProvider(editingProvider.getId(), providerToSave);
    }

    /**
     * On success editingProvider holds the saved id, which is the fresh UUID for a new provider,
     * and the parent receives it under "result". A failed new save clears editingProvider, so the
     * next attempt is again treated as new and gets a new UUID.
     */
    private void onProviderSaved(boolean isNew, Boolean success) {
        if (success) {
            Bundle result = new Bundle();
            result.putString("id", editingProvider.getId());
            getParentFragmentManager().setFragmentResult("result", result);
            closeScreen();
        } else if (isNew) {
            editingProvider = null;
        }
        isSaving = false;
    }

    /**
     * Only logs and unlocks saving. The form keeps its values so the user can retry.
     */
    private void onSaveFailed(Throwable e) {
        Timber.e(e);
        isSaving = false;
    }

    /**
     * The lifecycle binding ties delivery to the view, so a load that finishes after the view is
     * gone does not touch the fields.
     */
    public final void loadProviderAsync(String providerId) {
        Single.fromCallable(() -> loadProvider(providerId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(
                        this::bindProvider,
                        Timber::e);
    }

    /**
     * Called with true from the back button and with false from the save button and the
     * confirmation dialog. It runs three stages in order: a change check, an optional prompt, then
     * validation before saving.
     */
    public final void saveProvider(boolean checkChanges) {
        if (isSaving) {
            return;
        }

        EditText[] fields = new EditText[]{nameField, baseUrlField, apiKeyField, modelField};
        String[] values = new String[fields.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = fields[i].getText().toString().trim();
        }

        String currentState = KeyUtils.join(values[0], values[1], values[2], values[3]);
        // Closes without saving when nothing differs. In create mode that means the joined text is
        // empty. In edit mode it means the text equals the bind-time snapshot. In both cases no
        // model may have been added or removed.
        if ((originalState == null && currentState.isEmpty() || currentState.equals(originalState)) && !modelsChanged) {
            closeScreen();
            return;
        }

        // The confirmation dialog comes before validation, so even invalid edits trigger the
        // prompt on back.
        if (checkChanges) {
            DialogBuilder.with(requireContext()).setTitle(R.string.ic_warning)
                    .setMessage(R.string.save_hint)
                    .setPositiveButton(R.string.ic_save, (view, result) -> onSaveConfirmed(view, result))
                    .setNegativeButton(android.R.string.cancel, view -> onDialogCancel(view))
                    .show();
            return;
        }

        // Name, URL and key are required. The model field may stay empty only while the list holds
        // at least one model. The first failing field is marked, gets the keyboard, and the save
        // stops there.
        for (int i = 0; i < values.length; i++) {
            if (i == 3) {
                if (values[i].isEmpty() && modelAdapter.getItemCount() == 0) {
                    ViewUtils.markError(fields[i]);
                    ClearDataUtils.showKeyboard(modelField);
                    return;
                }
            } else if (values[i].isEmpty()) {
                ViewUtils.markError(fields[i]);
                ClearDataUtils.showKeyboard(fields[i]);
                return;
            }
        }

        isSaving = true;

        // A bound provider whose id is null is also saved as new.
        boolean isNew = editingProvider == null || editingProvider.getId() == null;
        Provider providerToSave = new Provider();
        if (isNew) {
            providerToSave.setId(UUID.randomUUID().toString());
            providerToSave.setCreatedAt(System.currentTimeMillis());
            editingProvider = providerToSave;
        } else {
            // An update keeps the stored internal id and the original creation time and replaces
            // everything else.
            providerToSave.setInternalId(editingProvider.getInternalId());
            providerToSave.setCreatedAt(editingProvider.getCreatedAt());
        }

        providerToSave.setName(values[0]);
        String base = values[1];
        // Keep only the base URL when the full completions endpoint was entered
        if (base.endsWith("/chat/completions")) {
            base = base.substring(0, base.length() - 17);
        }
        providerToSave.setBaseUrl(base);
        providerToSave.setApiKey(values[2]);

        // A model still typed in the entry field is added to the saved list unless it is already
        // there. So typing a name without pressing add is enough to save it.
        List<String> target = modelAdapter.getItems();
        String input = modelField.getText().toString().trim();
        if (!input.isEmpty() && !target.contains(input)) {
            target.add(input);
        }
        providerToSave.setModels(target);
        providerToSave.setUpdatedAt(System.currentTimeMillis());

        // Persistence runs on io, and the result is observed on the main thread only while the
        // view lives.
        Single.fromCallable(() -> persistProvider(isNew, providerToSave))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(
                        saved -> onProviderSaved(isNew, saved),
                        error -> onSaveFailed(error));
    }

    /**
     * A result that arrives after the fragment becomes inactive is ignored, because requireContext
     * would fail. A failed test shows a generic hint rather than the details.
     */
    public final void showTestResult(TestResult result) {
        if (FragmentUtils.isInactive(this)) {
            return;
        }

        (result.isSuccess()
                ? DialogBuilder.with(requireContext())
                        .setTitle(R.string.test_success)
                        .setMessage(ProviderRegistry.describe(requireContext(), result))
                : DialogBuilder.with(requireContext())
                        .setTitle(R.string.test)
                        .setMessage(R.string.test_error_hint))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Unlike saving, the test needs a model already in the list, because text left in the model
     * field is not picked up. The base URL is also sent as typed, without removing a completions
     * suffix.
     */
    public final void runConnectionTest() {
        EditText[] fields = new EditText[]{nameField, baseUrlField, apiKeyField};
        String[] values = new String[fields.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = fields[i].getText().toString().trim();
            if (values[i].isEmpty()) {
                ViewUtils.markError(fields[i]);
                ClearDataUtils.showKeyboard(fields[i]);
                return;
            }
        }

        if (modelAdapter.getItemCount() == 0) {
            ClearDataUtils.showKeyboard(modelField);
            return;
        }

        // The temporary provider gets a random id and is never stored. It exists only to carry the
        // current form values into client.send.
        Provider testProvider = new Provider();
        testProvider.setId(UUID.randomUUID().toString());
        testProvider.setName(values[0]);
        testProvider.setBaseUrl(values[1]);
        testProvider.setApiKey(values[2]);
        testProvider.setModels(models);
        testProvider.setCreatedAt(System.currentTimeMillis());
        testProvider.setUpdatedAt(System.currentTimeMillis());

        // The first listed model is used for the test. The list is never empty at this point
        // because of the earlier check.
        String testModel = models.isEmpty() ? null : models.get(0);

        MessageUtils.toast(requireContext(), R.string.test_tip);

        List<ModelInfo> messages = new ArrayList<>();
        messages.add(ModelInfo.of("Say 'test'"));

        // Pre-increment makes this test the newest. Any callback still pending from an earlier
        // test now fails the equality check below.
        int requestId = ++requestCounter;
        client.send(messages, testProvider, testModel, new TestCallback() {
            // Guards against a second onResult from the same request. Only the first one stops the
            // client and may show a dialog.
            public boolean finished = false;

            private void deliver(TestResult result) {
                showTestResult(result);
            }

            @Override
            public void onResult(TestResult result) {
                if (finished) {
                    return;
                }
                finished = true;
                client.stop();
                // Only the most recent test shows its result
                if (requestId == requestCounter) {
                    RunUtils.runIfActive(ProviderEditFragment.this, () -> deliver(result));
                }
            }
        });
    }

    /**
     * The title starts as "add". bindProvider later retitles to edit through the toolbar reference
     * stored here.
     */
    @Override
    public void onCreateToolbar(OptionBar optionBar) {
        SnackbarUtils.setTitle(optionBar, R.string.provider_add);
        optionBar.addItem(
                new OptionBar.Item(View.generateViewId(), 0, null, getString(R.string.test)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runConnectionTest();
                    }
                });

        optionBar.addItem(
                new OptionBar.Item(View.generateViewId(), 0, null, getString(R.string.ic_save)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveProvider(false);
                    }
                });
        toolbar = optionBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        ClearDataUtils.clear(nameField);
        super.onPause();
    }

    /**
     * The entry field is cleared even when the model is a duplicate. Only a real insertion at the
     * end of the list marks the models as changed.
     */
    public final void addModel() {
        String modelText = modelField.getText().toString().trim();
        if (modelText.isEmpty()) {
            return;
        }

        modelField.setText("");

        if (models.contains(modelText)) {
            return;
        }

        modelsChanged = true;

        int insert = models.size();
        models.add(insert, modelText);
        modelAdapter.notifyItemInserted(insert);
    }

    /**
     * The callback is disabled first so the dispatched back press skips it. Otherwise it would
     * call saveProvider again and never leave the screen.
     */
    public final void closeScreen() {
        backCallback.setEnabled(false);
        requireActivity().onBackPressed();
    }

    /**
     * Builds a vertical column of the name, URL and key inputs, the help link, a models label, an
     * entry row with an add button, and the model list. The fields assigned here are the ones
     * onViewCreated, saveProvider and runConnectionTest read later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .paddingTop(ViewUtils.dpToPx(requireContext(), 12.0f))
                .apply(v -> v.setOrientation(LinearLayout.VERTICAL))
                .build();

        StyledInputLayout nameLayout = new ViewBuilder<>(
                new StyledInputLayout(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .padding(ViewUtils.dpToPx(requireContext(), 10.0f))
                .marginHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f))
                .marginTop(ViewUtils.dpToPx(requireContext(), 12.0f))
                .background(R.drawable.bg_input)
                .apply(this::styleNameField)
                .build();
        nameField = nameLayout.getEditText();

        StyledInputLayout urlLayout = new ViewBuilder<>(
                new StyledInputLayout(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .padding(ViewUtils.dpToPx(requireContext(), 10.0f))
                .marginHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f))
                .marginTop(ViewUtils.dpToPx(requireContext(), 12.0f))
                .background(R.drawable.bg_input)
                .apply(this::styleUrlField)
                .build();
        baseUrlField = urlLayout.getEditText();

        apiKeyField = new ViewBuilder<>(
                new EditText(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .padding(ViewUtils.dpToPx(requireContext(), 10.0f))
                .marginHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f))
                .marginTop(ViewUtils.dpToPx(requireContext(), 12.0f))
                .background(R.drawable.bg_input)
                .apply(this::styleApiKeyField)
                .build();

        helpLinkView = new ViewBuilder<>(
                new TextView(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .marginHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f))
                .marginTop(ViewUtils.dpToPx(requireContext(), 12.0f))
                .apply(this::styleHelpLink)
                .build();

        TextView modelsLabel = new ViewBuilder<>(
                new TextView(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f))
                .paddingTop(ViewUtils.dpToPx(requireContext(), 12.0f))
                .paddingBottom(ViewUtils.dpToPx(requireContext(), 4.0f))
                .apply(new ViewBuilder.Configurer<TextView>() {
                    @Override
                    public void configure(TextView label) {
                        label.setTextColor(TextTheme.labelColor(requireContext()));
                        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, requireContext().getResources().getDimension(R.dimen.text_normal));
                        label.setTypeface(Typeface.DEFAULT_BOLD);
                        ScrollUtils.setupLabel(label);
                        label.setText(R.string.models);
                    }
                })
                .build();

        LinearLayout addRow = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .apply(v -> v.setOrientation(LinearLayout.HORIZONTAL))
                .marginTop(ViewUtils.dpToPx(requireContext(), 6.0f))
                .build();

        // Width 0 with weight 1 lets the model input take all the row width left beside the fixed
        // 48dp add button.
        StyledInputLayout modelLayout = new ViewBuilder<>(
                new StyledInputLayout(requireContext()),
                new LinearLayout.LayoutParams(0, WRAP_CONTENT))
                .padding(ViewUtils.dpToPx(requireContext(), 10.0f))
                .marginStart(TypedValue.COMPLEX_UNIT_DIP, 16)
                .background(R.drawable.bg_input)
                .weight(1.0f)
                .apply(this::styleModelField)
                .build();

        ImageView addButton = new ViewBuilder<>(
                new ImageView(requireContext()),
                new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .width(TypedValue.COMPLEX_UNIT_DIP, 48)
                .height(TypedValue.COMPLEX_UNIT_DIP, 40)
                .padding(TypedValue.COMPLEX_UNIT_DIP, 13)
                .marginEnd(TypedValue.COMPLEX_UNIT_DIP, 6)
                .gravity(Gravity.CENTER_VERTICAL)
                .contentDescription(R.string.add)
                .background(R.drawable.bg_ripple)
                .apply(this::styleAddButton)
                .build();

        // The list is filled in onViewCreated, which attaches its layout manager and adapter.
        modelList = new ViewBuilder<>(
                new RecyclerView(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .apply(ScrollUtils::setupList)
                .build();

        modelField = modelLayout.getEditText();

        root.addView(nameLayout);
        root.addView(urlLayout);
        root.addView(apiKeyField);
        root.addView(helpLinkView);
        addRow.addView(modelLayout);
        addRow.addView(addButton);
        root.addView(modelsLabel);
        root.addView(addRow);
        root.addView(modelList);
        return root;
    }

    private void styleNameField(StyledInputLayout layout) {
        EditText input = layout.getEditText();
        TextStyler.styleInput(input);
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setHint(R.string.name);
        input.setGravity(Gravity.CENTER_VERTICAL);
        ScrollUtils.setupInput(input);
        TextStyler.applyTextStyle(input, TextTheme.inputTextStyle(requireContext()));
    }

    private void styleUrlField(StyledInputLayout layout) {
        EditText input = layout.getEditText();
        TextStyler.styleInput(input);
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setHint(R.string.provider_url);
        input.setGravity(Gravity.CENTER_VERTICAL);
        ScrollUtils.setupInput(input);
        TextStyler.applyTextStyle(input, TextTheme.inputTextStyle(requireContext()));
    }

    /**
     * Password input type masks the key, and the added toggle lets the user reveal it.
     * setAutofillHints exists only from API 26, hence the version check.
     */
    private void styleApiKeyField(EditText input) {
        TextStyler.styleInput(input);
        input.setLines(1);
        input.setMinLines(1);
        input.setMaxLines(1);
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            input.setAutofillHints("password");
        }
        input.setHint(R.string.key);
        input.setGravity(Gravity.CENTER_VERTICAL);
        ScrollUtils.setupInput(input);
        TextStyler.applyTextStyle(input, TextTheme.inputTextStyle(requireContext()));
        ViewUtils.addPasswordToggle(input);
    }

    /**
     * Starts hidden, and only bindProvider can make it visible. The underline span covers the
     * whole label so it reads as a link.
     */
    private void styleHelpLink(TextView link) {
        link.setVisibility(View.GONE);
        SpannableString content = new SpannableString(getString(R.string.provider_help));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        link.setText(content);
        link.setTextColor(TextTheme.linkColor(requireContext()));
        TextStyler.applyTextStyle(link, TextTheme.linkTextStyle(requireContext()));
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBaseUrlAction();
            }
        });
    }

    /**
     * Enter is handled by onEnterKey, which adds the typed model instead of moving to another
     * field.
     */
    private void styleModelField(StyledInputLayout layout) {
        EditText input = layout.getEditText();
        TextStyler.styleInput(input);
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setHint(R.string.models);
        input.setGravity(Gravity.CENTER_VERTICAL);
        ScrollUtils.setupInput(input);
        TextStyler.applyTextStyle(input, TextTheme.inputTextStyle(requireContext()));
        input.setOnKeyListener((v, keyCode, event) -> onEnterKey(v, keyCode, event));
    }

    private void styleAddButton(ImageView button) {
        ScrollUtils.applyIconStyle(button);
        button.setImageDrawable(DrawableUtils.getIcon(button.getContext(), R.drawable.ic_add, R.string.ic_add));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addModel();
            }
        });
    }

    /**
     * Resolves the help URL from the URL field's current text, so it follows any edits made after
     * binding. Nothing opens when no help URL matches.
     */
    public final void openBaseUrlAction() {
        String url = ProviderRegistry.helpUrl(baseUrlField.getText().toString());
        if (url == null || url.isEmpty()) {
            return;
        }
        BrowserUtils.openUrl(requireContext(), url);
    }
}
