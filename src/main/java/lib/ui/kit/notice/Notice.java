/*
 * Notice.Builder creates a padded, white-on-dark TextView holding the message. show() adds it to
 * the parent with bottom gravity and removes it three seconds later. The removal is posted on the
 * view itself, so it runs on that view's UI thread. The parent must be set before show(), since it
 * is used without a null check, and the bottom placement takes effect only in a parent that
 * honours FrameLayout params.
 */
package lib.ui.kit.notice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown at the bottom of a view for a few seconds.
 */
public class Notice {

    private final ViewGroup parent;
    private final TextView view;

    private Notice(ViewGroup parent, TextView view) {
        this.parent = parent;
        this.view = view;
    }

    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        parent.addView(view, params);
        // Removes the view from the same parent 3000 ms after it was added.
        view.postDelayed(() -> parent.removeView(view), 3000);
    }

    public static class Builder {

        private final Context context;
        private ViewGroup parent;
        private CharSequence message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder parent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Notice build() {
            TextView view = new TextView(context);
            // 16dp rounded to px, e.g. 48 at density 3, used on all four sides.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setBackgroundColor(0xE0323232);
            view.setTextColor(Color.WHITE);
            view.setText(message);
            return new Notice(parent, view);
        }
    }
}
