/*
 * Robolectric tests for the suggestion editor: adding from the suggestion sheet, the empty-title
 * check, editing after a long press, and a save the store rejects. openList opens the sheet from
 * Shell's menu and waits until its child list fragment has a view. shown() returns the editor in
 * the overlay container, or null. Tests write to AppServices.getSuggestionStore() directly and put
 * random UUIDs in titles and ids so their rows can be told apart.
 */
package app.provider.edit;

import static mark.via.PanelTests.findText;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mark.via.PanelTests.tapMenuEntry;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.UUID;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.article.SuggestionListFragment;
import app.article.SuggestionSheetFragment;
import app.core.AppServices;
import app.provider.data.store.Suggestion;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class SuggestionEditFragmentTest {

    private Shell shell;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
    }

    private SuggestionEditFragment shown() {
        Object page = shell.getSupportFragmentManager().findFragmentById(R.id.overlay_container);
        return page instanceof SuggestionEditFragment ? (SuggestionEditFragment) page : null;
    }

    /** Opens the suggestion sheet from Shell's menu and waits for its list. */
    private SuggestionListFragment openList() throws Exception {
        tapMenuEntry(shell, "Suggestions");
        idle();
        // The sheet is found by type among Shell's fragments rather than by id.
        SuggestionSheetFragment sheet = (SuggestionSheetFragment) shell.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof SuggestionSheetFragment).findFirst().get();
        waitUntil(() -> sheet.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SuggestionListFragment && f.getView() != null));
        return (SuggestionListFragment) sheet.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void addFromTheSheetSavesAndTheListReloads() throws Exception {
        String title = "Summary " + UUID.randomUUID();
        SuggestionListFragment list = openList();
        SuggestionSheetFragment sheet = (SuggestionSheetFragment) list.requireParentFragment();
        // "+ Page" opens the editor for a webpage suggestion and hides the sheet's dialog. Saving
        // shows the dialog again.
        findText(list.requireView(), "+ Page").performClick();
        idle();
        SuggestionEditFragment editor = shown();
        assertFalse(sheet.requireDialog().isShowing());

        editor.titleInput.setText(title);
        // The placeholder {{webpage_title}} is parsed to the name webpage_title, and the type
        // becomes TYPE_WEBPAGE.
        editor.contentInput.setText("Summarise {{webpage_title}}");
        findText(editor.requireView(), "Save").performClick();
        waitUntil(() -> shown() == null && sheet.requireDialog().isShowing());
        // The new suggestion is expected as the last row once the list reloads.
        waitUntil(() -> list.adapter.getCount() > 0 && title.equals(
                list.adapter.getItem(list.adapter.getCount() - 1).getTitle()));
        Suggestion saved = list.adapter.getItem(list.adapter.getCount() - 1);
        assertEquals(Suggestion.TYPE_WEBPAGE, saved.getType());
        assertEquals(Arrays.asList("webpage_title"), saved.getParsed());
    }

    @Test
    public void anEmptyTitleIsShakenAndAnUntouchedPageClosesWithoutAsking() {
        int before = AppServices.getSuggestionStore().getAll().size();
        // Opened directly with the input type. Template rows 1 and 2 offer {{input}} and {{time}}.
        shell.openPanel(SuggestionEditFragment.class, SuggestionEditFragment.createTypeArgs(Suggestion.TYPE_INPUT));
        idle();
        SuggestionEditFragment editor = shown();
        assertEquals(Arrays.asList("{{input}}", "{{time}}"), Arrays.asList(
                placeholder(editor, 1), placeholder(editor, 2)));
        editor.contentInput.setText("Explain {{input}}");
        // With an empty title, Save starts an animation on the title field and stores nothing, so
        // the store's count is unchanged.
        findText(editor.requireView(), "Save").performClick();
        assertNotNull(editor.titleInput.getAnimation());
        idle();
        assertTrue(editor.isAdded());
        assertEquals(before, AppServices.getSuggestionStore().getAll().size());

        // Clearing the content back to empty counts as untouched, so back closes the page without
        // asking.
        editor.contentInput.setText("");
        shell.onBackPressed();
        idle();
        assertNull(shown());
    }

    private static String placeholder(SuggestionEditFragment editor, int row) {
        return ((app.provider.edit.item.TemplateItem) editor.templateAdapter.getItems().get(row)).getPlaceholder();
    }

    @Test
    public void aLongPressInTheSheetEditsTheSuggestionAndBackSavesAfterAsking() throws Exception {
        Suggestion stored = Suggestion.createInput("Old " + UUID.randomUUID(), "Explain {{input}}");
        stored.setId(UUID.randomUUID().toString());
        stored.setCreatedAt(System.currentTimeMillis());
        AppServices.getSuggestionStore().insert(stored);
        SuggestionListFragment list = openList();
        waitUntil(() -> list.adapter.getCount() > 0);
        int row = list.adapter.getCount() - 1;
        // The suggestion ListView is child 1 of the fragment's root. Its long-click listener is
        // called directly with a null view.
        ListView rows = (ListView) ((ViewGroup) list.requireView()).getChildAt(1);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
        waitUntil(() -> shown() != null && stored.getTitle().equals(shown().titleInput.getText().toString()));
        assertEquals("Edit", shown().toolbar.getTitle().toString());
        shown().titleInput.setText("New");
        shell.onBackPressed();
        idle();
        // The positive button of the back dialog saves. The same adapter row then shows the title
        // "New".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown() == null && "New".equals(list.adapter.getItem(row).getTitle()));
    }

    @Test
    public void aSaveThatTheStoreRefusesKeepsThePageOpen() throws Exception {
        Suggestion stored = Suggestion.createInput("Gone " + UUID.randomUUID(), "Explain {{input}}");
        stored.setId(UUID.randomUUID().toString());
        AppServices.getSuggestionStore().insert(stored);
        shell.openPanel(SuggestionEditFragment.class, SuggestionEditFragment.createIdArgs(stored.getId()));
        waitUntil(() -> shown() != null && stored.getTitle().equals(shown().titleInput.getText().toString()));
        // Removed meanwhile, so the update changes no row.
        AppServices.database(shell).delete("suggestions", "id = ?", new String[]{stored.getId()});
        shown().titleInput.setText("New");
        // Swapping the IO scheduler for the trampoline runs the save's IO work inside the click.
        // The reset in finally restores the normal scheduler for later code.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            findText(shown().requireView(), "Save").performClick();
            idle();
        } finally {
            RxJavaPlugins.reset();
        }
        // The update changed no row, so the page is still shown and keeps the edited title.
        assertEquals("New", shown().titleInput.getText().toString());
    }
}
