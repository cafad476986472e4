package lib.common.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal action bar at the bottom of a panel.
 */
public class ActionBarView extends LinearLayout {

    /** One action of the bar: its id and title, and how it shows. */
    public static class ActionItem {
        private final int id;
        private String title;
        private boolean hidden;
        private boolean warning;
        private boolean disabled;
        private boolean highlighted;

        public ActionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setWarning(boolean warning) {
            this.warning = warning;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public interface OnActionClickListener {
        void onActionClick(View view, ActionItem item);
    }

    private final List<ActionItem> items = new ArrayList<>();
    private final List<TextView> views = new ArrayList<>();
    private OnActionClickListener listener;

    public ActionBarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    /** Appends a button for the item. */
    public void addAction(ActionItem item) {
        TextView view = new TextView(getContext());
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionClick(v, item);
            }
        });
        items.add(item);
        views.add(view);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        updateItem(item);
    }

    /** Adds the item as a secondary action, after the others. */
    public void addMenuAction(ActionItem item) {
        addAction(item);
    }

    /** Adds the edit/selection toggle, placed apart at the end of the bar. */
    public void setSelectionAction(ActionItem item) {
        addAction(item);
    }

    /** Redraws the items' buttons. */
    public void updateActions(ActionItem... items) {
        for (ActionItem item : items) {
            updateItem(item);
        }
    }

    /** The button of the item with that id, or null. */
    public View findItemView(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                return views.get(i);
            }
        }
        return null;
    }

    /** Redraws the item's button from its state. */
    public void updateItem(ActionItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            TextView view = views.get(index);
            view.setText(item.title);
            view.setVisibility(item.hidden ? GONE : VISIBLE);
            view.setTextColor(item.warning ? Color.RED : Color.DKGRAY);
            view.setEnabled(!item.disabled);
            view.setAlpha(item.disabled ? 0.4f : 1f);
            view.setTypeface(null, item.highlighted ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
