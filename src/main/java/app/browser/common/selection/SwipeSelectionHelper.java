/*
 * Selects RecyclerView rows as the finger drags across them. onInterceptTouchEvent watches touches
 * until selecting starts, either through setSelecting or through a sideways drag from the row that
 * was pressed. From then on it returns true, so the RecyclerView sends the gesture to
 * onTouchEvent. That method sets every row between the start row and the finger, and it ends
 * selecting on up or cancel. The listener hears each change of the selecting state and when a
 * swipe starts and ends.
 */
package app.browser.common.selection;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Selects rows by dragging over them: from a long press ({@link #setSelecting}) or from a
 * sideways swipe on a row that passes the threshold (negative: to the left, positive: to the
 * right). Every row between the first and the one under the finger gets the first row's new state.
 */
public class SwipeSelectionHelper implements RecyclerView.OnItemTouchListener {

    public interface Listener {
        void onSelectingChanged(boolean selecting);

        void onSwipeSelected(boolean swipeSelected);
    }

    private final SelectionCallbacks callbacks;
    private Listener listener;
    private int threshold;
    private boolean selecting;
    /**
     * The state given to rows in the dragged range: the opposite of the first row's state before
     * the drag.
     */
    private boolean value;
    private int start = RecyclerView.NO_POSITION;
    /**
     * The row the finger was last over, so each move only updates the rows between it and the new
     * position.
     */
    private int last;
    private float downX;
    private int downPosition = RecyclerView.NO_POSITION;

    public SwipeSelectionHelper(Context context, SelectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setThreshold(int px) {
        threshold = px;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelecting(boolean selecting, int position) {
        // An unselectable row still turns selecting on, but start, last and value keep their
        // earlier values.
        if (selecting && callbacks.isItemSelectable(position)) {
            start = last = position;
            value = !callbacks.isItemSelected(position);
            callbacks.setItemSelected(position, value);
        }
        if (this.selecting != selecting) {
            this.selecting = selecting;
            if (listener != null) {
                listener.onSelectingChanged(selecting);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (!selecting && action == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downPosition = positionAt(rv, e);
        } else if (!selecting && action == MotionEvent.ACTION_MOVE && threshold != 0
                && downPosition != RecyclerView.NO_POSITION && (e.getX() - downX) / threshold >= 1) {
            setSelecting(true, downPosition);
            if (listener != null) {
                listener.onSwipeSelected(true);
            }
        }
        return selecting;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            downPosition = RecyclerView.NO_POSITION;
            // With false, only the flag and the listener change; the position is not used.
            setSelecting(false, start);
            if (listener != null) {
                listener.onSwipeSelected(false);
            }
            return;
        }
        int position = positionAt(rv, e);
        if (position == RecyclerView.NO_POSITION || position == last) {
            return;
        }
        // Rows left behind when the finger turns back return to their old state.
        for (int i = Math.min(last, position); i <= Math.max(last, position); i++) {
            boolean inside = i >= Math.min(start, position) && i <= Math.max(start, position);
            if (callbacks.isItemSelectable(i)) {
                callbacks.setItemSelected(i, inside ? value : !value);
            }
        }
        last = position;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private static int positionAt(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // NO_POSITION when no row is under the finger, such as in a gap or below the last row.
        return child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
    }
}
