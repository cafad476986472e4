/*
 * Robolectric tests for the suggestions sheet opened from the Shell menu. openStored points the
 * chat service at a local ChatStubServer, stores a suggestion with a unique title, opens the sheet
 * and taps that suggestion in the list page. The tests then poll with waitUntil for the detail
 * page, the answer text and, for a kept answer, the ArticleFragment in the overlay container. The
 * expected answers are the stub's reply text with the prompt's placeholders filled in.
 */
package app.article;

import static mark.via.PanelTests.findText;
import static mark.via.PanelTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.shown;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.core.AppServices;
import app.provider.api.model.ChatStubServer;
import app.provider.api.model.Provider;
import app.provider.data.store.Suggestion;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class SuggestionSheetFragmentTest {

    private Shell shell;

    /**
     * get() throws NoSuchElementException if tapping the entry didn't add a
     * SuggestionSheetFragment.
     */
    private SuggestionSheetFragment openSheet() throws Exception {
        tapMenuEntry(shell, "Suggestions");
        shadowOf(Looper.getMainLooper()).idle();
        return (SuggestionSheetFragment) shell.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SuggestionSheetFragment).findFirst().get();
    }

    /**
     * Only a child fragment that already has a view counts, so callers can poll until the pager
     * page exists; the result is null until then.
     */
    private static <T> T page(SuggestionSheetFragment sheet, Class<T> type) {
        return sheet.getChildFragmentManager().getFragments().stream().filter(type::isInstance)
                .filter(f -> f.getView() != null).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Points the first provider at the stub, stores the suggestion, loads a page, opens the sheet
     * from the menu and taps the suggestion.
     */
    private SuggestionSheetFragment openStored(ChatStubServer stub, Suggestion suggestion) throws Exception {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
        List<Provider> stored = AppServices.chatService().getProviders();
        // Reuses the first stored provider when there is one, else builds a new one that is added
        // with a random id below.
        Provider first = stored.isEmpty() ? new Provider() : stored.get(0);
        first.setBaseUrl(stub.baseUrl);
        first.setApiKey(ChatStubServer.KEY);
        first.setModels(Collections.singletonList("m1"));
        if (stored.isEmpty()) {
            first.setId(UUID.randomUUID().toString());
            AppServices.chatService().addProvider(first);
        } else {
            AppServices.chatService().updateProvider(first.getId(), first);
        }
        // A random id per call; the unique titles the tests pass let the row search below find
        // this suggestion.
        suggestion.setId(UUID.randomUUID().toString());
        AppServices.getSuggestionStore().insert(suggestion);
        shell.loadUrl("https://example.com/a");

        SuggestionSheetFragment sheet = openSheet();
        waitUntil(() -> page(sheet, SuggestionListFragment.class) != null
                && page(sheet, SuggestionListFragment.class).adapter.getCount() > 0);
        SuggestionListFragment list = page(sheet, SuggestionListFragment.class);
        int row = 0;
        // Scans by title for this suggestion's row; it relies on the row being present among the
        // loaded items.
        while (!suggestion.getTitle().equals(list.adapter.getItem(row).getTitle())) {
            row++;
        }
        // The ListView is the second child of the list page's root view.
        ListView rows = (ListView) ((android.view.ViewGroup) list.requireView()).getChildAt(1);
        rows.performItemClick(null, row, row);
        return sheet;
    }

    @Test
    public void theAnswerToTheOpenedPageIsKeptAndShownAsAPage() throws Exception {
        try (ChatStubServer stub = new ChatStubServer()) {
            SuggestionSheetFragment sheet = openStored(stub, Suggestion.createWebpage(
                    "Summary " + UUID.randomUUID(), "Summarise {{webpage_url}}: {{webpage_content}}"));

            // The webpage suggestion reads the page through evaluateJavascript; the test waits for
            // that call and answers with the JSON string value "Page text".
            waitUntil(() -> shadowOf(shell.tab.webView).getLastEvaluatedJavascriptCallback() != null);
            shadowOf(shell.tab.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Page text\"");
            // The prompt with {{webpage_url}} and {{webpage_content}} filled in, after the stub's
            // reply prefix.
            String answer = "Reply from m1 to: Summarise https://example.com/a: Page text";
            waitUntil(() -> page(sheet, SuggestionDetailFragment.class) != null
                    && answer.equals(page(sheet, SuggestionDetailFragment.class).answerView.getText().toString()));
            // Page 1 of the pager is the detail page; page 0 is the list.
            assertEquals(1, sheet.pager.getCurrentItem());
            findText(sheet.requireView(), "Keep as page").performClick();
            // Keeping the answer closes the sheet and shows an ArticleFragment whose text starts
            // with the prompt and ends with the answer.
            waitUntil(() -> shown(shell)
                    instanceof ArticleFragment && !sheet.isAdded());
            ArticleFragment article = (ArticleFragment) shell.getSupportFragmentManager()
                    .findFragmentById(R.id.overlay_container);
            waitUntil(() -> article.contentView.getText().toString().endsWith(answer));
            assertTrue(article.contentView.getText().toString().startsWith("Summarise https://example.com/a: Page text"));
            findText(article.requireView(), "Markdown").performClick();
            // In Markdown the prompt is quoted with "> " and split from the answer by a blank
            // line.
            assertEquals("> Summarise https://example.com/a: Page text\n\n" + answer, article.contentView.getText().toString());
        }
    }

    @Test
    public void anInputSuggestionWaitsForTheUsersTextAndSendsIt() throws Exception {
        try (ChatStubServer stub = new ChatStubServer()) {
            SuggestionSheetFragment sheet = openStored(stub,
                    Suggestion.createInput("Explain " + UUID.randomUUID(), "Explain {{input}}"));
            waitUntil(() -> page(sheet, SuggestionDetailFragment.class) != null
                    && page(sheet, SuggestionDetailFragment.class).inputField.getVisibility() == android.view.View.VISIBLE);
            SuggestionDetailFragment detail = page(sheet, SuggestionDetailFragment.class);
            // An input suggestion sends nothing until Send: the answer stays empty, and {{input}}
            // is then replaced by the typed text.
            assertEquals("", detail.answerView.getText().toString());
            detail.inputField.setText("tides");
            findText(detail.requireView(), "Send").performClick();
            waitUntil(() -> "Reply from m1 to: Explain tides".equals(detail.answerView.getText().toString()));
        }
    }

    @Test
    public void backGoesToTheListThenClosesAndAnUnknownPageIsNotFound() throws Exception {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
        SuggestionSheetFragment sheet = openSheet();
        // An unknown id still moves the pager to the detail page; the first back returns to the
        // list and the second closes the sheet.
        sheet.viewModel.openSuggestion("none");
        waitUntil(() -> sheet.pager.getCurrentItem() == 1);
        sheet.requireDialog().onBackPressed();
        waitUntil(() -> sheet.pager.getCurrentItem() == 0);
        sheet.requireDialog().onBackPressed();
        waitUntil(() -> !sheet.isAdded());

        // An article id with no stored page shows "Page not found".
        shell.openPanel(ArticleFragment.class, ArticleFragment.newArguments("missing"));
        waitUntil(() -> shown(shell) != null);
        ArticleFragment article = (ArticleFragment) shell.getSupportFragmentManager()
                .findFragmentById(R.id.overlay_container);
        waitUntil(() -> "Page not found".equals(article.contentView.getText().toString()));
    }
}
