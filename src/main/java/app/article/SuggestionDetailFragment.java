/*
 * Shows one stored suggestion, chosen by the id the shared sheet view model publishes, turns it
 * into a prompt, sends it through the chat service, and lets a successful answer be stored as a
 * page. onViewCreated takes the view model and client and observes the id. load reads the
 * suggestion and bind shows it, then either waits for the user's input or calls send at once. send
 * may first read the page text from the first WebView in the window, and request fills the
 * placeholders and sends. showAnswer and keep then use the prompt and answer fields that request
 * and showAnswer leave behind.
 */
package app.article;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.browser.BrowserView;
import app.core.AppServices;
import app.core.common.rx.LifecycleTransformers;
import app.core.data.page.Page;
import app.provider.api.model.ChatService;
import app.provider.api.model.ModelInfo;
import app.provider.api.model.Provider;
import app.provider.api.model.TestCallback;
import app.provider.api.model.TestResult;
import app.provider.data.store.Signatures;
import app.provider.data.store.Suggestion;
import app.provider.ui.util.RunUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import lib.core.ui.data.Result;
import lib.core.ui.util.FragmentNavigator;
import lib.ui.kit.util.ViewUtils;
import mark.via.R;
import timber.log.Timber;
import toolkit.ui.lib.builder.ViewBuilder;
import web.model.tabs.TabEntry;

/**
 * The sheet's second page: the opened suggestion, filled in from the current tab or from the
 * user's text, sent to the first provider with its first model, and its answer, which can be kept
 * as a page.
 */
public class SuggestionDetailFragment extends Fragment {

    public SuggestionSheetViewModel viewModel;
    public ChatService client;
    public Suggestion suggestion;
    /**
     * request sets prompt and showAnswer sets answer; keep reads both. A failed result sets answer
     * to null.
     */
    public String prompt;
    public String answer;
    public TextView titleView;
    public EditText inputField;
    public TextView answerView;
    public Button keepButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 dp converted to pixels for the current density, used as padding on every side.
        int padding = ViewUtils.dpToPx(requireContext(), 16);
        LinearLayout root = new ViewBuilder<>(new LinearLayout(requireContext()),
                new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .padding(padding)
                .apply(v -> v.setOrientation(LinearLayout.VERTICAL))
                .build();
        titleView = new TextView(requireContext());
        titleView.setTextSize(18);
        root.addView(titleView);
        inputField = new EditText(requireContext());
        // Stays hidden until bind finds an input key in the suggestion.
        inputField.setVisibility(View.GONE);
        root.addView(inputField);
        LinearLayout buttons = new LinearLayout(requireContext());
        Button sendButton = new Button(requireContext());
        sendButton.setText(R.string.suggestion_send);
        sendButton.setOnClickListener(v -> send());
        buttons.addView(sendButton);
        keepButton = new Button(requireContext());
        keepButton.setText(R.string.suggestion_keep);
        // Stays disabled until showAnswer gets a successful result, so keep cannot be pressed
        // before an answer exists.
        keepButton.setEnabled(false);
        keepButton.setOnClickListener(v -> keep());
        buttons.addView(keepButton);
        root.addView(buttons);
        ScrollView scroll = new ScrollView(requireContext());
        answerView = new TextView(requireContext());
        answerView.setTextIsSelectable(true);
        scroll.addView(answerView);
        // A height of 0 with weight 1 gives the answer area whatever space the title, input and
        // buttons leave.
        root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent must be the SuggestionSheetFragment, or the cast throws; the list page takes
        // its view model the same way, so both pages share it.
        viewModel = SuggestionSheetFragment.viewModelOf((SuggestionSheetFragment) requireParentFragment());
        client = AppServices.chatService();
        // LiveData hands its last value to a new observer, so a recreated view binds the current
        // id again.
        viewModel.getSuggestionId().observe(getViewLifecycleOwner(), this::load);
    }

    @Override
    public void onDestroyView() {
        // Stops the request this page may still have running before its views go away.
        client.stop();
        super.onDestroyView();
    }

    private void load(String id) {
        // The store is read on the io scheduler and the result is bound on the main thread; the
        // subscription is bound to the view lifecycle and errors are only logged.
        Single.fromCallable(() -> Result.of(AppServices.getSuggestionStore().findById(id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(this::bind, Timber::e);
    }

    private void bind(Result<Suggestion> result) {
        // An id that finds nothing leaves whatever was shown before.
        if (!result.isPresent()) {
            return;
        }
        suggestion = result.get();
        titleView.setText(suggestion.getTitle());
        answerView.setText("");
        keepButton.setEnabled(false);
        // getParsed is checked against the same keys that values fills in. With an input key the
        // user must type and press send; without one the request goes out at once.
        boolean input = suggestion.getParsed().contains("input");
        inputField.setVisibility(input ? View.VISIBLE : View.GONE);
        // Fills the field in advance when the sheet was opened with an attachment.
        if (input && viewModel.getAttachment() != null) {
            inputField.setText(viewModel.getAttachment().getText());
        }
        if (!input) {
            send();
        }
    }

    /** The placeholders' values: the current tab's address, title and text, the input, the time. */
    private Map<String, String> values(String pageText) {
        Map<String, String> values = new HashMap<>();
        values.put("webpage_content", pageText);
        // The tab title and address are only added when the host activity is a BrowserView;
        // otherwise those keys are missing from the map.
        if (requireActivity() instanceof BrowserView) {
            TabEntry tab = ((BrowserView) requireActivity()).getCurrentTab();
            values.put("webpage_title", tab.getTitle());
            values.put("webpage_url", tab.getUrl());
        }
        values.put("input", inputField.getText().toString());
        // The time of sending, in the default locale's date and time style.
        values.put("time", DateFormat.getDateTimeInstance().format(new Date()));
        return values;
    }

    public final void send() {
        // A press before bind has loaded a suggestion does nothing.
        if (suggestion == null) {
            return;
        }
        List<Provider> providers = client.getProviders();
        // Only the first provider and its first model are ever used; if either is missing, a
        // message goes through the view model and nothing is sent.
        if (providers.isEmpty() || providers.get(0).getModels().isEmpty()) {
            viewModel.showMessage(getString(R.string.no_provider));
            return;
        }
        answerView.setText(R.string.suggestion_waiting);
        keepButton.setEnabled(false);
        // Searches the whole window depth-first and takes the first WebView it finds as the page
        // to read.
        WebView tab = findWebView(requireActivity().getWindow().getDecorView());
        // The page text is read only when the suggestion uses it. evaluateJavascript answers later
        // through its callback; otherwise request runs at once with empty text.
        if (tab != null && suggestion.getParsed().contains("webpage_content")) {
            // The value comes back as a JSON string.
            tab.evaluateJavascript("document.body ? document.body.innerText : ''",
                    json -> request(providers.get(0), unquote(json)));
        } else {
            request(providers.get(0), "");
        }
    }

    /**
     * Wrapping the value in brackets lets JSONArray parse a bare JSON string: the literal "a\nb"
     * becomes a, a newline, then b. Text that does not parse gives an empty string.
     */
    private static String unquote(String json) {
        try {
            return new JSONArray("[" + json + "]").optString(0);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Returns the view if it is a WebView, else searches each child of a ViewGroup in order. For a
     * plain View the loop condition fails at once and the result is null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void request(Provider provider, String pageText) {
        // The JavaScript callback can arrive after the fragment was detached, when requireActivity
        // inside values would throw.
        if (!isAdded()) {
            return;
        }
        // When the page was not read, the page text is empty here.
        prompt = Signatures.fill(suggestion.getContent(), suggestion.getParsed(), values(pageText));
        // Stops any earlier request before starting this one, since send can be pressed again
        // while waiting.
        client.stop();
        client.send(Collections.singletonList(ModelInfo.of(prompt)), provider,
                provider.getModels().get(0), new TestCallback() {
                    @Override
                    public void onResult(TestResult result) {
                        // showAnswer is reached through RunUtils.runIfActive with this fragment,
                        // not called straight from the callback.
                        RunUtils.runIfActive(SuggestionDetailFragment.this, () -> showAnswer(result));
                    }
                });
    }

    private void showAnswer(TestResult result) {
        // The content is shown whether or not the result succeeded, but only a success is kept as
        // answer and enables keep.
        answerView.setText(result.getContent());
        answer = result.isSuccess() ? result.getContent() : null;
        keepButton.setEnabled(result.isSuccess());
    }

    /** Keeps the answer, with the text it answers as its quote, and opens it as a page. */
    public final void keep() {
        // Each press makes a new random id, so pressing keep twice stores two pages.
        Page page = new Page(UUID.randomUUID().toString(), answer, prompt);
        // The insert runs on the io scheduler. The article opens and the sheet's result is set
        // only when insert returns true; errors are only logged.
        Single.fromCallable(() -> AppServices.getPageStore().insert(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(saved -> {
                    if (saved) {
                        FragmentNavigator.open(requireActivity().getSupportFragmentManager(),
                                ArticleFragment.class, ArticleFragment.newArguments(page.getId()));
                        // Tells the sheet's observers that the answer became a page.
                        viewModel.setResult(SuggestionSheetViewModel.ACTION_KEPT);
                    }
                }, Timber::e);
    }
}
