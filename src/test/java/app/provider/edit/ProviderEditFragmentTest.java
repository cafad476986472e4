/*
 * Robolectric tests for the provider editor, reached through Shell's "Chat providers" menu entry.
 * They cover the connection test against a local stub server, save and reopen by id, validation,
 * back handling, picking a saved provider, and the help link. openFromMenu presses the entry
 * dialog's positive button to get a blank page. openSaved picks a stored provider by name from
 * that dialog's items. shown() returns null when the overlay container holds anything else, which
 * tests use to detect the page closing. Providers live in AppServices.chatService() across tests,
 * so names carry random UUIDs to keep them apart.
 */
package app.provider.edit;

import static mark.via.PanelTests.findText;
import static mark.via.PanelTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.tapMenuEntry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.UUID;

import app.core.AppServices;
import app.provider.api.model.ChatStubServer;
import app.provider.api.model.Provider;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class ProviderEditFragmentTest {

    private Shell shell;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
    }

    private ProviderEditFragment openFromMenu() {
        tapMenuEntry(shell, "Chat providers");
        // The positive button of the entry's dialog opens an empty editor. Idling runs the
        // fragment transaction before shown() is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    /**
     * Adds a provider with a random id, a name built from that id, the given base URL, the stub's
     * key and the single model m1. No server is started for it.
     */
    private static Provider store(String baseUrl) {
        Provider provider = new Provider();
        provider.setId(UUID.randomUUID().toString());
        provider.setName("Stub " + provider.getId());
        provider.setBaseUrl(baseUrl);
        provider.setApiKey(ChatStubServer.KEY);
        provider.setModels(Arrays.asList("m1"));
        AppServices.chatService().addProvider(provider);
        return provider;
    }

    /** Picks the provider in Shell's providers entry and waits until its page shows it. */
    private ProviderEditFragment openSaved(Provider provider) throws Exception {
        tapMenuEntry(shell, "Chat providers");
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog item is found by provider name. A missing name gives index -1.
        list.clickOnItem(Arrays.asList(list.getItems()).indexOf(provider.getName()));
        // The page fills its fields after loading the provider, so the name showing in the field
        // marks the load as done.
        waitUntil(() -> shown() != null && provider.getName().equals(shown().nameField.getText().toString()));
        return shown();
    }

    private ProviderEditFragment shown() {
        Object page = shell.getSupportFragmentManager().findFragmentById(R.id.overlay_container);
        return page instanceof ProviderEditFragment ? (ProviderEditFragment) page : null;
    }

    /**
     * After the fields are set, an Enter down and up in the model field adds the typed model to
     * the list and clears the field, as the duplicate test shows.
     */
    private void fill(ProviderEditFragment page, String name, String url, String key, String model) {
        page.nameField.setText(name);
        page.baseUrlField.setText(url);
        page.apiKeyField.setText(key);
        page.modelField.setText(model);
        page.modelField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        page.modelField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Finds the button by its visible text and idles only the main looper. Work the click sends to
     * other threads still needs waitUntil.
     */
    private void click(ProviderEditFragment page, String text) {
        findText(page.requireView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the latest dialog is not an AlertDialog. String.valueOf turns that null
     * into "null", so title comparisons fail instead of throwing.
     */
    private static CharSequence dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : null;
    }

    @Test
    public void testShowsTheAnswerOrTheErrorForAWrongKey() throws Exception {
        try (ChatStubServer stub = new ChatStubServer()) {
            ProviderEditFragment page = openFromMenu();
            fill(page, "Stub", stub.baseUrl, ChatStubServer.KEY, "m1");
            click(page, "Test");
            // The stub answers with the model name and the prompt, which the dialog shows under
            // the title "Test succeeded".
            waitUntil(() -> "Test succeeded".contentEquals(String.valueOf(dialogTitle())));
            assertEquals("Reply from m1 to: Say 'test'",
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

            // With a key the stub rejects, the dialog title is just "Test" and the message is the
            // test_error_hint string.
            page.apiKeyField.setText("wrong-key");
            click(page, "Test");
            waitUntil(() -> "Test".contentEquals(String.valueOf(dialogTitle())));
            assertEquals(shell.getString(R.string.test_error_hint),
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        }
    }

    @Test
    public void saveStoresTheProviderAndReopensItById() throws Exception {
        String name = "Stub " + UUID.randomUUID();
        ProviderEditFragment page = openFromMenu();
        fill(page, name, "http://127.0.0.1:1/v1/chat/completions", "k", "m1");
        // m2 is typed without pressing Enter, yet saving still appends it after m1.
        page.modelField.setText("m2");
        click(page, "Save");
        waitUntil(() -> shown() == null);
        Provider saved = AppServices.chatService().getProviders().stream()
                .filter(p -> name.equals(p.getName())).findFirst().get();
        assertEquals("http://127.0.0.1:1/v1", saved.getBaseUrl());
        assertEquals(Arrays.asList("m1", "m2"), saved.getModels());

        // Reopening goes through createArguments with the saved id. The page reloads every field,
        // and its title becomes "Edit provider".
        shell.openPanel(ProviderEditFragment.class, ProviderEditFragment.createArguments(saved.getId()));
        waitUntil(() -> shown() != null && name.equals(shown().nameField.getText().toString()));
        assertEquals("k", shown().apiKeyField.getText().toString());
        assertEquals(Arrays.asList("m1", "m2"), shown().models);
        assertEquals("Edit provider", shown().toolbar.getTitle().toString());
    }

    @Test
    public void anEmptyNameIsMarkedAndADuplicateModelIsNotAdded() {
        int before = AppServices.chatService().getProviders().size();
        ProviderEditFragment page = openFromMenu();
        // The second fill repeats m1. The list stays [m1] while the field is still cleared. A
        // blank name of one space then fails on save: only the name field is marked, the page
        // stays open, and the provider count is unchanged.
        fill(page, " ", "http://127.0.0.1:1/v1", "k", "m1");
        fill(page, " ", "http://127.0.0.1:1/v1", "k", "m1");
        assertEquals(Arrays.asList("m1"), page.models);
        assertEquals("", page.modelField.getText().toString());
        click(page, "Save");
        assertNotNull(page.nameField.getError());
        assertNull(page.baseUrlField.getError());
        assertTrue(page.isAdded());
        assertEquals(before, AppServices.chatService().getProviders().size());
    }

    @Test
    public void backClosesAnUntouchedPageAndAsksBeforeDroppingChanges() {
        openFromMenu();
        // With nothing changed, back closes the page without a dialog.
        shell.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown());

        ProviderEditFragment page = openFromMenu();
        // An edited name makes back show a "Notice" dialog. The negative button drops the changes,
        // so the page closes and nothing named "changed" is stored.
        page.nameField.setText("changed");
        shell.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notice", String.valueOf(dialogTitle()));
        assertTrue(page.isAdded());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown());
        assertFalse(AppServices.chatService().getProviders().stream().anyMatch(p -> "changed".equals(p.getName())));
    }

    @Test
    public void theProvidersEntryListsTheSavedOnesAndSavesAChangeToThePickedOne() throws Exception {
        Provider first = store("http://127.0.0.1:1/v1");
        Provider second = store("http://127.0.0.1:2/v1");
        ProviderEditFragment page = openSaved(second);
        // The entry's dialog is still the latest one after the pick, so its items can be checked
        // for the other stored provider.
        assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains(first.getName()));
        page.modelField.setText("m2");
        click(page, "Save");
        waitUntil(() -> shown() == null);
        // The change lands on the picked provider by id, with m2 appended after m1, instead of
        // creating a new provider.
        assertEquals(Arrays.asList("m1", "m2"), AppServices.chatService().findProvider(second.getId()).getModels());
    }

    @Test
    public void theHelpLinkOpensTheSiteOfAWebBaseUrl() throws Exception {
        ProviderEditFragment page = openSaved(store("https://api.example.net/v1"));
        assertEquals(View.VISIBLE, page.helpLinkView.getVisibility());
        page.helpLinkView.performClick();
        assertEquals("https://api.example.net", shadowOf(shell).getNextStartedActivity().getDataString());
        // Without a scheme, clicking the link starts no activity.
        page.baseUrlField.setText("api.example.net/v1");
        page.helpLinkView.performClick();
        assertNull(shadowOf(shell).getNextStartedActivity());
    }
}
