/*
 * Main-looper Handler that unpacks url, src and title from a message's data and passes them to the
 * listener on the UI thread.
 */
package app.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UrlMessageHandler extends Handler {

    public interface UrlListener {
        void onUrlMessage(String url, String src, String title);
    }

    public UrlListener listener;

    public UrlMessageHandler() {
        super(Looper.getMainLooper());
    }

    public void setListener(UrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages with empty data, or arriving while no listener is set, are dropped; a missing
        // key reaches the listener as null.
        if ((listener != null) && !msg.getData().isEmpty()) {
            String url = msg.getData().getString("url");
            String src = msg.getData().getString("src");
            String title = msg.getData().getString("title");
            listener.onUrlMessage(url, src, title);
        }
    }
}
