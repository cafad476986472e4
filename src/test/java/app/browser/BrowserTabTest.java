/*
 * Robolectric tests that drive one tab of a freshly set-up Shell activity. They cover the tab bar
 * and its tab list, the page's JavaScript confirm and prompt dialogs, and the long-press menus for
 * links and images. They also cover the JavaScript bridge, the fullscreen video overlay and the
 * texts built into page scripts. The WebChromeClient and the listeners come from Robolectric's
 * WebView shadow and are called directly, the way the engine would call them. The test then idles
 * the main looper so posted work runs before the assertions. Page answers are collected in the
 * answers list, and JUnit gives each test a new instance, so the list starts empty in every test.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.ui.bars.TabBar;
import lib.kit.support.widget.PlayerController;
import mark.via.R;
import mark.via.Shell;

/**
 * Each test builds a new Shell, so tabs and dialogs left over from one test never reach the next.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabTest {

    private Shell shell;

    /** What the page got when it was answered: true, and the prompt's text (Robolectric records a cancel apart). */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so the tab bar, the first
        // tab and its WebView exist before any test runs.
        shell = Robolectric.buildActivity(Shell.class).setup().get();
    }

    private WebChromeClient chrome() {
        // The shadow remembers the client the tab gave to setWebChromeClient, so the tests call
        // the very callbacks the engine would.
        return shadowOf(shell.tab.webView).getWebChromeClient();
    }

    private JsPromptResult pageResult() {
        // On completion the receiver appends two entries, getResult() and then the prompt text, so
        // answers.get(0) is the boolean and answers.get(1) is the typed text.
        return new JsPromptResult(result -> {
            answers.add(result.getResult());
            answers.add(((JsPromptResult) result).getStringResult());
        });
    }

    private void click(int button) {
        // Idling afterwards lets anything the click posted to the main thread run before the test
        // checks the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowMainLooper().idle();
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        // The first URL loads in the existing tab, and the second opens a second tab that becomes
        // active at index 1. The counter then reads 2.
        shell.loadUrl("https://one.example/");
        shell.loadInNewTab("https://two.example/");
        assertEquals("2", shell.tabBar.counterView.getText().toString());
        assertEquals(1, shell.getActiveTabIndex());
        assertEquals("https://two.example/", shadowOf(shell.tab.webView).getLastLoadedUrl());

        // Tapping the tab counter opens the tab list as an AlertDialog, and tapping item 0
        // switches back to the first tab.
        shell.tabBar.counterView.performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(0);
        assertEquals(0, shell.getActiveTabIndex());
        // Switching must also put that tab's WebView into the page container as its first child.
        assertSame(shell.tab.webView, shell.pageView.webContainer.getChildAt(0));
        assertEquals("https://one.example/", shell.getCurrentTab().getUrl());
        // With canGoBack set on the shadow, the bar's back button is expected to call goBack on
        // the active WebView exactly once.
        shadowOf(shell.tab.webView).setCanGoBack(true);
        shell.tabBar.findViewById(TabBar.backButtonId).performClick();
        assertEquals(1, shadowOf(shell.tab.webView).getGoBackInvocations());

        shell.tabBar.counterView.performClick();
        list = ShadowAlertDialog.getLatestAlertDialog();
        // A long click on list position 1 closes the second tab, so the counter and the open-tab
        // list both drop to 1.
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 1, 1);
        assertEquals("1", shell.tabBar.counterView.getText().toString());
        assertEquals(1, shell.getOpenTabs().size());
    }

    private static boolean cancelled(JsResult result) {
        // ShadowJsResult keeps a flag set by cancel(), and the receiver built in pageResult is not
        // run on a cancel.
        return ((ShadowJsResult) Shadow.extract(result)).wasCancelled();
    }

    @Test
    public void confirmGivesThePageTheAnswer() {
        // onJsConfirm returning true means the client shows its own dialog and will answer the
        // result itself. The positive button then confirms it with true.
        assertTrue(chrome().onJsConfirm(shell.tab.webView, "https://one.example/", "x", pageResult()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(true, answers.get(0));
        JsResult result = pageResult();
        chrome().onJsConfirm(shell.tab.webView, "https://one.example/", "x", result);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled(result));
    }

    @Test
    public void promptGivesThePageTheText() {
        // The default text "a" fills the dialog's only view, an EditText. Editing it to "b" before
        // OK makes "b" the text the page gets back.
        chrome().onJsPrompt(shell.tab.webView, "https://one.example/", "name", "a", pageResult());
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("a", input.getText().toString());
        input.setText("b");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(true, answers.get(0));
        assertEquals("b", answers.get(1));
    }

    @Test
    public void cancelledPromptGivesNull() {
        JsPromptResult result = pageResult();
        chrome().onJsPrompt(shell.tab.webView, "https://one.example/", "name", "a", result);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled(result));
        // A cancelled prompt never reaches the receiver, so the page gets no text and answers
        // stays empty.
        assertTrue(answers.isEmpty());
    }

    /**
     * The WebView's engine hands a long press on the hit to the listener, then answers
     * requestFocusNodeHref with the link and the image source in the message's data; the menu shows.
     */
    private AlertDialog longPress(int hitType, String url, String src) {
        BrowserTab tab = shell.tab;
        // The hit test result's type picks which menu is built, and its extra carries the image
        // source.
        shadowOf(tab.webView).setHitTestResult(ShadowWebView.createHitTestResult(hitType, src));
        // Returning true shows the listener consumed the long press rather than leaving it to the
        // WebView.
        assertTrue(shadowOf(tab.webView).getOnLongClickListener().onLongClick(tab.webView));
        // The message goes to the tab's own urlHandler, with the data under the keys "url" and
        // "src".
        Message message = tab.urlHandler.obtainMessage();
        message.getData().putString("url", url);
        message.getData().putString("src", src);
        message.sendToTarget();
        // Delivering the message on the main looper is what builds and shows the menu.
        shadowMainLooper().idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void linkMenuOpensTheLinkInANewTab() {
        // For an anchor, menu item 0 opens the link in a new tab, so the tab count becomes 2 and
        // the new active tab loaded the link.
        shadowOf(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://link.example/", null)).clickOnItem(0);
        assertEquals(2, shell.getTabCount());
        assertEquals("https://link.example/", shadowOf(shell.tab.webView).getLastLoadedUrl());
    }

    @Test
    public void imageMenuOpensItsSource() {
        // The image case passes an empty link, so the menu title and item 0 both use the source.
        // Item 0 loads that source in the active tab.
        AlertDialog menu = longPress(WebView.HitTestResult.IMAGE_TYPE, "", "https://img.example/a.png");
        assertEquals("https://img.example/a.png", shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        assertEquals("https://img.example/a.png", shadowOf(shell.tab.webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeHandsTheMessageToItsAction() throws Exception {
        List<JSONObject> received = new ArrayList<>();
        // messageHandlers is static and keyed by the message's action number, so the handler is
        // removed in finally to keep it from outliving this test.
        BrowserTab.messageHandlers.put(1, (tab, message) -> received.add(message));
        try {
            // The bridge object is the one registered with addJavascriptInterface under the name
            // "via".
            BrowserTab.Bridge bridge = (BrowserTab.Bridge) shadowOf(shell.tab.webView).getJavascriptInterface("via");
            // The JSON's action 1 selects the handler registered above, and the handler receives
            // the parsed object with its other fields. Delivery is checked only after the main
            // looper idles.
            bridge.postMessage(shell.tab.secret, "{\"action\":1,\"url\":\"https://one.example/\"}");
            shadowMainLooper().idle();
            assertEquals(1, received.size());
            assertEquals("https://one.example/", received.get(0).getString("url"));
        } finally {
            BrowserTab.messageHandlers.remove(1);
        }
    }

    @Test
    public void bridgeDropsAWrongSecret() {
        List<JSONObject> received = new ArrayList<>();
        BrowserTab.messageHandlers.put(1, (tab, message) -> received.add(message));
        try {
            BrowserTab.Bridge bridge = (BrowserTab.Bridge) shadowOf(shell.tab.webView).getJavascriptInterface("via");
            // A call whose first argument is not the tab's secret reaches no handler, even with a
            // valid action.
            bridge.postMessage("not-the-secret", "{\"action\":1}");
            shadowMainLooper().idle();
            assertTrue(received.isEmpty());
        } finally {
            BrowserTab.messageHandlers.remove(1);
        }
    }

    /** Shows a video fullscreen; the page answers the values script with the given value. */
    private PlayerController showVideo(View video, String pageValue) {
        // The callback records "hidden" in answers, so a test can see that the page was told the
        // custom view went away.
        chrome().onShowCustomView(video, () -> answers.add("hidden"));
        ViewGroup overlay = shell.findViewById(R.id.overlay_container);
        // The client wraps the video in a PlayerController and puts that wrapper into the
        // activity's overlay container.
        PlayerController player = (PlayerController) video.getParent();
        assertSame(overlay, player.getParent());
        // evaluateJavascript hands back a JSON value, so a string arrives with its quotes, as in
        // "\"1.5,1,4,3\"", and a missing one arrives as "null".
        shadowOf(shell.tab.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(pageValue);
        return player;
    }

    /** The video's height when the player is measured 800 pixels square: the aspect's box. */
    private static int videoHeight(PlayerController player, View video) {
        // Measuring with EXACTLY 800 on both axes makes the player size the video. The video's
        // layout height then holds the height derived from the aspect.
        int square = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        player.measure(square, square);
        return video.getLayoutParams().height;
    }

    @Test
    public void fullscreenVideoPlaysInTheOverlay() {
        View video = new View(shell);
        // With the fields 1.5,1,4,3, the last two give a 4:3 box, so the height is 800 × 3 / 4 =
        // 600. The first field becomes the "1.5x" label in the player's first child.
        PlayerController player = showVideo(video, "\"1.5,1,4,3\"");
        assertEquals(600, videoHeight(player, video));
        assertEquals("1.5x", ((TextView) player.getChildAt(0)).getText().toString());

        // Hiding removes the player from the overlay. exitFullscreen then returns false because no
        // video is fullscreen any more.
        chrome().onHideCustomView();
        assertNull(player.getParent());
        assertFalse(shell.tab.exitFullscreen());
    }

    @Test
    public void threeFieldPlaybackValueKeepsSixteenToNine() {
        View video = new View(shell);
        // With only three fields the aspect falls back to 16:9, so the height is 800 × 9 / 16 =
        // 450.
        PlayerController player = showVideo(video, "\"1.5,1,4\"");
        assertEquals(450, videoHeight(player, video));
    }

    @Test
    public void backLeavesFullscreen() {
        // Even when the page answers null, back leaves fullscreen. It detaches the player and runs
        // the hide callback, which is why answers.get(0) is "hidden".
        PlayerController player = showVideo(new View(shell), "null");
        shell.onBackPressed();
        assertNull(player.getParent());
        assertEquals("hidden", answers.get(0));
    }

    @Test
    public void scriptsCarryTheirTextsAndInputs() {
        // The scripts embed resource strings and arguments as literal text. The no-images string
        // sits inside an alert call, and the clipboard text keeps its %DOMAIN% placeholder
        // unreplaced as the value of e.
        assertTrue(ImageViewerScripts.buildImageViewerScript(shell)
                .contains("alert(\"" + shell.getString(R.string.no_images) + "\")"));
        String confirm = shell.getString(R.string.clipboard_confirm);
        assertTrue(confirm.contains("%DOMAIN%"));
        assertTrue(ClipboardScripts.getFakeClipboardScript(shell).contains("var e=\"" + confirm + "\""));
        // The font path goes into a CSS src:url(...) unchanged, and the viewport number becomes
        // the value of f.
        assertTrue(FontScripts.getFontScript(shell, "/sdcard/a.ttf").contains("src:url(\"/sdcard/a.ttf\")"));
        assertTrue(ViewportScripts.buildViewportScript(shell, 1234).contains("var f=1234,"));
    }
}
