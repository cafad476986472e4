/*
 * Robolectric tests for saving and filling logins. Each test opens a Shell whose tab loads a login
 * page on its own host. The test drives the tab the way page script would, posting JSON messages
 * with an action number through the "via" JavaScript interface. Action 110 saves a login, and
 * action 109 with show 1 opens the AccountPickerDialog. A picked site is filled into the picker
 * only after the search confirmation dialog is accepted, and the OK button then evaluates a fill
 * script in the page.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.idle;
import static mark.via.PanelTests.waitUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppServices;
import app.core.data.sites.SiteItem;
import app.sites.SiteSearchDialog;
import lib.kit.ui.groups.GroupHeader;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class AutofillTest {

    /** The app database outlives a test here, so each test has hosts of its own. */
    private final String a = "a" + System.nanoTime() + ".example";
    private final String page = "https://" + a + "/login";

    private Shell shell;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
        shell.tab.loadUrl(page);
    }

    /**
     * Passes the tab's secret along with the message, as the bridge's postMessage takes it, then
     * drains pending work so the effect is visible.
     */
    private void post(String json) {
        ((BrowserTab.Bridge) shadowOf(shell.tab.webView).getJavascriptInterface("via")).postMessage(shell.tab.secret, json);
        idle();
    }

    private AccountPickerDialog picker() {
        return (AccountPickerDialog) shell.getSupportFragmentManager().findFragmentByTag("accounts");
    }

    /**
     * Checks that the latest alert is the sites_search confirmation and accepts it; picking a site
     * in either test is followed by this dialog.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sites_search), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aSubmittedLoginIsSavedAndFilledBackFromThePicker() throws Exception {
        // Finishing the page load injects script whose text carries action:110, the message a
        // submitted login posts back.
        shell.tab.webView.getWebViewClient().onPageFinished(shell.tab.webView, page);
        assertTrue(shadowOf(shell.tab.webView).getLastEvaluatedJavascript().contains("action:110"));
        post("{\"action\":110,\"user\":\"ann\",\"pass\":\"pw1\",\"url\":\"" + page + "\"}");
        SiteItem saved = AppServices.getSiteRepository().findByUrl(page).get(0);
        // The saved site's group is the page's host, a, and its secret is the password.
        assertEquals(a, saved.getGroup());
        assertEquals("pw1", saved.getSecret());

        // A subdomain's site is not the page's: the picker lists ann alone.
        AppServices.getSiteRepository().save(new SiteItem(null, "login." + a, "sub", "2"));
        post("{\"action\":109,\"show\":1}");
        AccountPickerDialog picker = picker();
        waitUntil(() -> picker.accountAdapter.getItemCount() == 1);
        RecyclerView chips = picker.accountList;
        // Measure and layout make the RecyclerView create its child views; without them
        // getChildAt(0) has nothing to click.
        chips.measure(0, 0);
        chips.layout(0, 0, 1000, 100);
        chips.getChildAt(0).performClick();
        idle();
        confirm();
        waitUntil(() -> "pw1".contentEquals(picker.passwordField.getText()));
        assertEquals("ann", picker.usernameField.getText().toString());

        picker.requireView().findViewById(R.id.button_ok).performClick();
        idle();
        String fill = shadowOf(shell.tab.webView).getLastEvaluatedJavascript();
        // The fill script carries the picked username and password as call arguments.
        assertTrue(fill.contains("(\"ann\",\"pw1\")"));
        // The page answers 0: it has no login form to fill.
        shadowOf(shell.tab.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertEquals(shell.getString(R.string.no_login_form), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theKeyButtonJumpsToThePagesGroupAndSearchFindsTheSiteToPick() throws Exception {
        String b = "b" + a;
        // Eight sites under a give a's group enough rows that the list must scroll to reach b's
        // header.
        for (String name : new String[]{"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8"}) {
            AppServices.getSiteRepository().save(new SiteItem(null, a, name, "pw1"));
        }
        AppServices.getSiteRepository().save(new SiteItem(null, b, "bob", "pw2"));
        shell.tab.loadUrl("https://www." + b + "/login");
        post("{\"action\":109,\"show\":1}");
        AccountPickerDialog picker = picker();
        waitUntil(() -> picker.accountAdapter.getItemCount() == 1);
        // The key button opens SiteSearchDialog, which scrolls so the page's group header is on
        // screen.
        picker.authButton.performClick();
        idle();
        SiteSearchDialog search = (SiteSearchDialog) shell.getSupportFragmentManager()
                .findFragmentByTag(SiteSearchDialog.class.getSimpleName());
        waitUntil(() -> search.loaded);
        RecyclerView list = search.recycler;
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        int header = search.adapter.getItems().indexOf(search.adapter.getItems().stream()
                .filter(o -> o instanceof GroupHeader && b.equals(((GroupHeader) o).getTitle())).findFirst().get());
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        assertTrue(header >= rows.findFirstVisibleItemPosition() && header < rows.findLastVisibleItemPosition());

        // The search box narrows the list to the sites that match.
        search.searchToggle.performClick();
        search.searchBox.setText(b);
        // Searching for b leaves two rows: b's group header, and bob's site at position 1.
        waitUntil(() -> search.adapter.getItemCount() == 2 && rows.findViewByPosition(1) != null);
        rows.findViewByPosition(1).performClick();
        idle();
        // Picking a site closes the search dialog before the confirmation.
        assertNull(shell.getSupportFragmentManager().findFragmentByTag(SiteSearchDialog.class.getSimpleName()));
        confirm();
        waitUntil(() -> "pw2".contentEquals(picker.passwordField.getText()));
        assertEquals("bob", picker.usernameField.getText().toString());
    }
}
