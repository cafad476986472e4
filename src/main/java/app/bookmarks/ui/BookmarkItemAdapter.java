/*
 * Builds each row in code as a horizontal layout: a checkbox, a column with the title and address,
 * and a drag handle. It binds a ListRow to that row using flags the list sets beforehand:
 * layoutMode, editMode, dragEnabled, and a predicate that says which adapter positions are
 * selected. Touching the handle passes the holder to the OnStartDragListener so the list can start
 * a drag. The setters only store values, so rows show a change only after they are bound again.
 */
package app.bookmarks.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntPredicate;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;
import mark.via.R;

/**
 * Binds folder and bookmark rows: a checkbox in edit mode, the title, the address in layout mode 0,
 * and a drag handle while dragging is allowed.
 */
public class BookmarkItemAdapter extends BaseDelegate<ListRow> {

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Nothing is selected until the list supplies a predicate.
     */
    private IntPredicate selectionPredicate = position -> false;
    private OnStartDragListener startDragListener;
    private int layoutMode;
    private boolean editMode;
    private boolean dragEnabled;

    public void setSelectionPredicate(IntPredicate predicate) {
        selectionPredicate = predicate;
    }

    public void setOnStartDragListener(OnStartDragListener listener) {
        startDragListener = listener;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        // 12 dp in pixels, for example 36 at a density of 3.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundResource(R.drawable.bookmark_row_background);
        Holder holder = new Holder(row);
        holder.check = new CheckBox(context);
        // The checkbox only shows state; it takes neither clicks nor focus, and the selection
        // predicate sets it on bind.
        holder.check.setClickable(false);
        holder.check.setFocusable(false);
        row.addView(holder.check);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        holder.title = new TextView(context);
        holder.title.setTextSize(16);
        holder.title.setSingleLine(true);
        texts.addView(holder.title);
        holder.url = new TextView(context);
        holder.url.setSingleLine(true);
        texts.addView(holder.url);
        holder.handle = new TextView(context);
        holder.handle.setText(R.string.bookmark_drag);
        holder.handle.setPadding(pad, 0, 0, 0);
        holder.handle.setOnTouchListener((v, event) -> {
            // The drag starts as soon as the handle is touched, not after a long press.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && startDragListener != null) {
                startDragListener.onStartDrag(holder);
            }
            // Returning false leaves the touch unconsumed for other handlers.
            return false;
        });
        row.addView(holder.handle);
        return holder;
    }

    @Override
    public void bindViewHolder(RowHolder rowHolder, ListRow item) {
        Holder holder = (Holder) rowHolder;
        boolean folder = item.getFolder() != null;
        // The parent row shows ".." instead of a title.
        holder.title.setText(item.isParentRow() ? ".." : item.getTitle());
        holder.title.setTypeface(null, folder ? Typeface.BOLD : Typeface.NORMAL);
        holder.url.setText(item.getUrl());
        // The address shows only for bookmarks in layout mode 0; any other mode hides it.
        holder.url.setVisibility(!folder && layoutMode == 0 ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(editMode && !item.isParentRow() ? View.VISIBLE : View.GONE);
        // The checked state is looked up by the holder's current adapter position, not by the
        // item.
        holder.check.setChecked(selectionPredicate.test(holder.getAdapterPosition()));
        // The parent row never gets a handle or a checkbox, so it can be neither dragged nor
        // selected from its view.
        holder.handle.setVisibility(dragEnabled && !item.isParentRow() ? View.VISIBLE : View.GONE);
        bindCommon(holder, item);
    }

    static final class Holder extends RowHolder {
        CheckBox check;
        TextView title;
        TextView url;
        TextView handle;

        Holder(View view) {
            super(view);
        }
    }
}
