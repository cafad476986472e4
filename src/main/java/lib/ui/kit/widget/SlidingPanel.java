/*
 * On ACTION_DOWN the panel decides whether a swipe may start and stores the down point in downX,
 * where -1 means no swipe. A later move that is mostly rightward and long enough makes it
 * intercept the gesture and report dragging. onTouchEvent then reports the ratio on release and
 * returns to idle on release or cancel. No swipe can begin without a Listener that allows it.
 */
package lib.ui.kit.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a page's content and reports a sideways swipe from the start edge, to close the page.
 * The ratio is the swiped distance over the threshold.
 */
public class SlidingPanel extends FrameLayout {

    public interface Listener {
        boolean canSwipe(int edge);

        void onSwipe(int edge, float ratio);

        void onStateChanged(int state);
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    private static final int EDGE_START = 1;

    private Listener listener;
    private int edgeSize;
    /**
     * Kept at 1 or more, so computing the ratio never divides by zero.
     */
    private int threshold = 1;
    private float downX = -1;
    private float downY;

    public SlidingPanel(Context context) {
        super(context);
    }

    public void attach(View content) {
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The width in px of the start edge a swipe must begin in; a negative size is the whole width. */
    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    public void setScrollThresHoldSize(int px) {
        threshold = Math.max(1, px);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A negative edge size accepts a down anywhere; otherwise the down must lie within
            // edgeSize px of the left side.
            boolean inEdge = edgeSize < 0 || event.getX() <= edgeSize;
            downX = inEdge && listener != null && listener.canSwipe(EDGE_START) ? event.getX() : -1;
            downY = event.getY();
            return false;
        }
        if (downX >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            // The move must be more than twice the vertical travel and more than a tenth of the
            // threshold, e.g. over 30 px for a threshold of 300.
            if (dx > Math.abs(event.getY() - downY) * 2 && dx > threshold / 10f) {
                listener.onStateChanged(STATE_DRAGGING);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No swipe was armed, so the touch is left unconsumed.
        if (downX < 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // A release 450 px right of the down point with a threshold of 300 gives 1.5; ending
            // left of the start gives 0.
            float ratio = Math.max(0, event.getX() - downX) / threshold;
            if (action == MotionEvent.ACTION_UP) {
                // Cleared before notifying the listener, so any later events of this gesture are
                // ignored.
                downX = -1;
                listener.onStateChanged(STATE_IDLE);
                listener.onSwipe(EDGE_START, ratio);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            downX = -1;
            listener.onStateChanged(STATE_IDLE);
        }
        return true;
    }
}
