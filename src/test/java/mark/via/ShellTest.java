/*
 * Robolectric tests that drive the Shell activity as a user would, through its address field, tab
 * bar buttons, back key, incoming intents and the main menu, and then check what the tab's WebView
 * was asked to load and what the privacy bar and progress bar show. Most tests build a fresh
 * activity with start(). The main looper is idled wherever the asserted result comes from posted
 * work, such as fragment transactions, intent handling or animations.
 */
package mark.via;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.core.AppServices;
import app.ui.bars.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static Shell start() {
        // setup() takes the activity through create, start, resume and visible, so the views exist
        // before any test touches them.
        return Robolectric.buildActivity(Shell.class).setup().get();
    }

    private static void type(Shell shell, String text) {
        shell.addressField.setText(text);
        // Fires the Go editor action, as the keyboard's Go key would, so the text is submitted
        // without a key event.
        shell.addressField.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void addressLoadsWithSchemeAndShowsTitleAndSecureState() {
        Shell shell = start();
        ShadowWebView web = shadowOf(shell.tab.webView);
        // This must be set before typing so that the load which follows runs the page-started and
        // page-finished callbacks. The later checks on the secure state and the hidden bar rely on
        // those callbacks having run.
        web.performSuccessfulPageLoadClientCallbacks();
        type(shell, "example.org");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org", web.getLastLoadedUrl());
        assertTrue(shell.privacyBar.secureConnection);
        assertEquals(View.GONE, shell.pageView.progressBar.getVisibility());
        shell.tab.webView.getWebChromeClient().onReceivedTitle(shell.tab.webView, "Example Domain");
        assertEquals("Example Domain", shell.privacyBar.titleView.getText().toString());
    }

    @Test
    public void enterSearchesOtherTextWithTheFirstEngine() {
        Shell shell = start();
        shell.addressField.setText("two words");
        // Only the key-down event is sent, and it is enough to submit the text.
        shell.addressField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The space in "two words" is encoded as %20 in the query of the first engine's address.
        assertEquals("https://duckduckgo.com/?q=two%20words",
                shadowOf(shell.tab.webView).getLastLoadedUrl());
    }

    @Test
    public void emptyAddressLoadsNothing() {
        Shell shell = start();
        // This may be null if nothing was loaded at startup. Either way, the text made only of
        // spaces must leave it unchanged.
        String before = shadowOf(shell.tab.webView).getLastLoadedUrl();
        type(shell, "   ");
        assertEquals(before, shadowOf(shell.tab.webView).getLastLoadedUrl());
    }

    @Test
    public void searchActionFocusesWhenAlreadyRunning() {
        ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class).setup();
        assertFalse(controller.get().addressField.hasFocus());
        // newIntent delivers the action to the already-running activity. Focus is expected only
        // after the looper has been idled.
        controller.newIntent(new Intent(Shell.ACTION_SEARCH));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().addressField.hasFocus());
    }

    @Test
    public void barButtonsGoBackAndForward() {
        Shell shell = start();
        ShadowWebView web = shadowOf(shell.tab.webView);
        web.pushEntryToHistory("https://a.org");
        web.pushEntryToHistory("https://b.org");
        // With a.org and then b.org in the history, back lands on a.org and forward returns to
        // b.org.
        shell.tabBar.findViewById(TabBar.backButtonId).performClick();
        assertEquals("https://a.org", shell.tab.webView.getUrl());
        shell.tabBar.findViewById(TabBar.forwardButtonId).performClick();
        assertEquals("https://b.org", shell.tab.webView.getUrl());
    }

    @Test
    public void backClosesThePanelThenGoesBackInThePageThenFinishes() {
        Shell shell = start();
        // This leaves c.example as the current page, with a.example and b.example behind it in the
        // history.
        for (String address : new String[]{"a.example", "b.example", "c.example"}) {
            type(shell, address);
            // Robolectric's WebView keeps no history of its loads: the test records each one.
            shadowOf(shell.tab.webView).pushEntryToHistory(shadowOf(shell.tab.webView).getLastLoadedUrl());
        }
        PanelTests.tapMenuEntry(shell, shell.getString(R.string.bookmarks_title));
        shadowOf(Looper.getMainLooper()).idle();
        // The first back only closes the bookmarks panel, so the page stays on c.example.
        shell.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PanelTests.shown(shell));
        assertEquals("https://c.example", shell.tab.webView.getUrl());
        // Two backs step c to b to a. A fourth back, with no history left, finishes the activity.
        shell.onBackPressed();
        shell.onBackPressed();
        assertEquals("https://a.example", shell.tab.webView.getUrl());
        assertFalse(shell.isFinishing());
        shell.onBackPressed();
        assertTrue(shell.isFinishing());
    }

    @Test
    public void closingTheLastTabOpensTheHomepage() {
        Shell shell = start();
        AppServices.getSettingsStore().setHomePage("https://home.example/");
        shell.loadUrl("https://one.example/");
        // Index 0 is the only tab. Removing it still leaves one tab, which shows the homepage.
        shell.removeTab(0);
        assertEquals(1, shell.getTabCount());
        assertEquals("https://home.example/", shadowOf(shell.tab.webView).getLastLoadedUrl());
    }

    @Test
    public void homeButtonShowsTheHomepageOfTheSettings() {
        Shell shell = start();
        shell.tabBar.findViewById(TabBar.homeButtonId).performClick();
        // With no homepage set, home loads about:blank.
        assertEquals("about:blank", shadowOf(shell.tab.webView).getLastLoadedUrl());
        AppServices.getSettingsStore().setHomePage("https://home.example/");
        shell.tabBar.findViewById(TabBar.homeButtonId).performClick();
        assertEquals("https://home.example/", shadowOf(shell.tab.webView).getLastLoadedUrl());
        // This homepage opens the bookmarks panel in the overlay instead of loading a page, and
        // idle() lets the fragment transaction run.
        AppServices.getSettingsStore().setHomePage("about:bookmarks");
        shell.tabBar.findViewById(TabBar.homeButtonId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.overlay_container)
                instanceof app.browser.main.BookmarksPanel);
    }

    @Test
    public void menuButtonOpensTheMainMenu() {
        Shell shell = start();
        shell.tabBar.findViewById(TabBar.menuButtonId).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theIncognitoIconShownWithoutAFadeIsWholeAfterAFadeOut() {
        Shell shell = start();
        View icon = shell.privacyBar.incognitoIcon;
        shell.privacyBar.animateIncognitoIcon(false, false);
        shell.privacyBar.animateIncognitoIcon(true, true);
        // One second lets the fade-out finish and leaves the icon GONE.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, icon.getVisibility());
        // Showing the icon without a fade must put alpha back to 1 and translation back to 0,
        // whatever the earlier fade-out left behind.
        shell.privacyBar.animateIncognitoIcon(false, false);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(1f, icon.getAlpha(), 0f);
        assertEquals(0f, icon.getTranslationX(), 0f);
    }
}
