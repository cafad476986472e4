package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.core.AppServices;
import app.data.prefs.SettingsStore;
import app.ui.bars.PrivacyBar;
import app.ui.util.Favicons;
import download.progress.ProgressDispatcher;
import download.util.DownloadUtils;
import lib.common.android.util.MessageUtils;
import lib.kit.support.widget.PlayerController;
import mark.via.R;

/**
 * One tab: its WebView, the page's dialogs, the link menu on a long press, fullscreen video and
 * the page bridge {@code via.postMessage(secret, json)}. Shell binds each new tab through
 * BrowserTabHandler, which sets {@link #presenter} and {@link #settings}.
 */
public class BrowserTab {

    /** Handles the page messages of one action number. */
    public interface MessageHandler {
        void onMessage(BrowserTab tab, JSONObject message);
    }

    /**
     * The page messages by their "action" number (104 download, 109 and 110 autofill): the part
     * that owns an action puts its handler here.
     */
    public static final SparseArray<MessageHandler> messageHandlers = new SparseArray<>();

    public BrowserPresenter presenter;

    public SettingsStore settings;

    public final WebView webView;

    /** Scripts of this tab name it in each bridge message; messages with another are dropped. */
    public final String secret = UUID.randomUUID().toString();

    final UrlMessageHandler urlHandler = new UrlMessageHandler();

    private JsResult pendingResult;

    private String menuUrl;

    private PlayerController player;

    private WebChromeClient.CustomViewCallback playerCallback;

    private final BrowserPageView pageView;

    private final PrivacyBar privacyBar;

    /** The tab on screen (its WebView in the page view) shows its progress, title and security there. */
    public BrowserTab(Context context, BrowserPageView pageView, PrivacyBar privacyBar) {
        this.pageView = pageView;
        this.privacyBar = privacyBar;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Saved offline pages open as file: addresses.
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isShown()) {
                    privacyBar.updateSecureState(url != null && url.startsWith("https:"), false);
                }
                SettingsHolder.getSharedSettings().getScriptManager().runScripts(view, url, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(PageScripts.getDownloadScript(view.getContext(), secret), null);
                view.evaluateJavascript(AutofillScripts.buildAutoFillWatcherScript(view.getContext(), secret), null);
                SettingsHolder.getSharedSettings().getScriptManager().runScripts(view, url, false);
            }
        });
        webView.setWebChromeClient(new PageClient());
        webView.addJavascriptInterface(new Bridge(), "via");
        webView.setOnLongClickListener(v -> requestLink());
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, length) ->
                askFileName(url, DownloadUtils.guessFileName(url, contentDisposition, mimeType)));
        urlHandler.setListener(this::onUrlMessage);
    }

    /** Extra HTTP headers sent with each load. */
    public Map<String, String> headers = new HashMap<>();

    public void loadUrl(String url) {
        webView.loadUrl(url, headers);
    }

    private boolean isShown() {
        return webView.getParent() != null;
    }

    /** The page bridge; the WebView calls it on its own thread. */
    public class Bridge {
        @JavascriptInterface
        public void postMessage(String secret, String json) {
            if (BrowserTab.this.secret.equals(secret)) {
                urlHandler.post(() -> onPageMessage(json));
            }
        }
    }

    /** The one place where a page message goes to the handler of its action. */
    private void onPageMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            MessageHandler handler = messageHandlers.get(message.optInt("action"));
            if (handler != null) {
                handler.onMessage(this, message);
            }
        } catch (JSONException e) {
            Timber.w(e);
        }
    }

    private class PageClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (isShown()) {
                pageView.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (isShown()) {
                privacyBar.setTitle(title);
                ((Activity) view.getContext()).setTitle(title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            Favicons.save(view.getContext(), view.getUrl(), icon);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return showJsDialog(message, result, false);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return showJsDialog(message, result, true);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            pendingResult = result;
            EditText input = new EditText(view.getContext());
            input.setSingleLine();
            input.setText(defaultValue);
            TabMessageAction answer = new TabMessageAction(BrowserTab.this, url, message, defaultValue, 0);
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> answer.invoke(input.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> answer.invoke(null))
                    .setOnCancelListener(dialog -> answer.invoke(null))
                    .show();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showPlayer(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hidePlayer();
        }
    }

    /** A page's alert (OK only) or confirm (OK and Cancel). */
    private boolean showJsDialog(String message, JsResult result, boolean confirm) {
        pendingResult = result;
        BooleanForwarder answer = new BooleanForwarder(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> answer.invoke(true))
                .setOnCancelListener(dialog -> answer.invoke(false));
        if (confirm) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> answer.invoke(false));
        }
        builder.show();
        return true;
    }

    /** The answer to the page's alert or confirm. */
    public void onBooleanResult(Boolean confirmed) {
        if (confirmed) {
            pendingResult.confirm();
        } else {
            pendingResult.cancel();
        }
    }

    /** The answer to the page's prompt: the text, or null when cancelled. */
    public void onTextEntered(String url, String message, String defaultValue, int mode, String text) {
        if (text == null) {
            pendingResult.cancel();
        } else {
            ((JsPromptResult) pendingResult).confirm(text);
        }
    }

    /** Asks for the name of the download, prefilled; OK hands it to onTextSubmitted. */
    public void askFileName(String url, String name) {
        EditText input = new EditText(webView.getContext());
        input.setSingleLine();
        input.setText(name);
        MenuActionInvoker answer = new MenuActionInvoker(this, name, null, url, 0);
        new AlertDialog.Builder(webView.getContext())
                .setTitle(R.string.download_file_name)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> answer.invoke(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The name the user gave the download at url (a blank one gives way to the offered name): it
     * is saved under it in the download folder.
     */
    public void onTextSubmitted(String offeredName, String label, String url, int mode, String text) {
        ProgressDispatcher downloads = AppServices.downloadEngine();
        downloads.executor.start(url, settings.getDownloadPath(), text.trim().isEmpty() ? offeredName : text,
                downloads.taskRepository, downloads);
    }

    /** A long press on a link or an image asks the WebView for it; the answer comes to onUrlMessage. */
    private boolean requestLink() {
        WebView.HitTestResult hit = webView.getHitTestResult();
        int type = hit == null ? WebView.HitTestResult.UNKNOWN_TYPE : hit.getType();
        if (type != WebView.HitTestResult.SRC_ANCHOR_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                && type != WebView.HitTestResult.IMAGE_TYPE) {
            return false;
        }
        webView.requestFocusNodeHref(urlHandler.obtainMessage());
        return true;
    }

    private void onUrlMessage(String url, String src, String title) {
        menuUrl = url != null && !url.isEmpty() ? url : src;
        Context context = webView.getContext();
        String[] items = {
                context.getString(R.string.action_open_in_new_tab),
                context.getString(R.string.action_open_in_background_tab),
                context.getString(R.string.action_copy_link)};
        IndexInvoker choice = new IndexInvoker(this);
        new AlertDialog.Builder(context)
                .setTitle(menuUrl)
                .setItems(items, (dialog, which) -> choice.invoke(which))
                .show();
    }

    /** The link menu's choice. */
    public void onIndexSelected(Integer index) {
        switch (index) {
            case 0:
                presenter.openInNewTab(menuUrl, false);
                break;
            case 1:
                presenter.openInNewTab(menuUrl, true);
                break;
            default:
                MessageUtils.copyText(webView.getContext(), menuUrl, R.string.alert_url_copied);
        }
    }

    /** The fill script's answer (ForwardingIntCallback): 0 when the page has no login form. */
    public void onIntResult(Integer filled) {
        if (filled == 0) {
            MessageUtils.toast(webView.getContext(), R.string.no_login_form);
        }
    }

    /** The page's fullscreen video goes into the player over Shell's screen. */
    private void showPlayer(View video, WebChromeClient.CustomViewCallback callback) {
        Activity activity = (Activity) webView.getContext();
        player = new PlayerController(activity);
        player.addView(video);
        playerCallback = callback;
        ViewGroup overlay = activity.findViewById(R.id.overlay_container);
        overlay.addView(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        new PlayerSettingsApplier()
                .setWebView(webView)
                .setController(player)
                .setGestureEnabled(true)
                .setToolbarAllowed(true)
                .applyPlaybackSettings();
    }

    private void hidePlayer() {
        if (player != null) {
            ((ViewGroup) player.getParent()).removeView(player);
            player = null;
        }
    }

    /** Back while the video is fullscreen leaves it; false when there is none. */
    public boolean exitFullscreen() {
        if (player == null) {
            return false;
        }
        playerCallback.onCustomViewHidden();
        hidePlayer();
        return true;
    }
}
