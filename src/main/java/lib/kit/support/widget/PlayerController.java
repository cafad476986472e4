/*
 * Sizes each child other than the toolbar to the largest box of the set aspect ratio that fits,
 * and turns vertical drags into volume or brightness values sent to the Callback. Until a Callback
 * is set, every touch goes to the superclass and the toolbar stays hidden. setControllerCallback
 * and setToolbarEnabled refresh the toolbar; setSpeedAdjustable does not, so its effect shows at
 * the next refresh. ACTION_DOWN records the drag's start point, side, volume and brightness, and
 * each ACTION_MOVE computes the new value from them.
 */
package lib.kit.support.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The fullscreen video overlay: holds the page's video view at the video's aspect ratio. A vertical
 * drag on the right half sets the volume, on the left half the brightness, through the Callback
 * that talks to the page; the toolbar shows the page's speed.
 */
public class PlayerController extends FrameLayout {

    /** The page side of the player. */
    public interface Callback {
        /**
         * Hands the page's current volume to the given callback; onTouchEvent stores it as the
         * drag's starting volume.
         */
        void readValue(ValueCallback<Integer> callback);

        void setVolume(int value);

        void setBrightness(float value);

        float getSpeed();

        float getScale();
    }

    private Callback callback;
    private boolean speedAdjustable;
    private boolean progressGestureEnabled;
    private boolean volumeGestureEnabled;
    private boolean brightnessGestureEnabled;
    private boolean toolbarEnabled;
    private int ratioWidth = 16;
    private int ratioHeight = 9;
    private final TextView toolbar;

    private float downY;
    private boolean dragOnRight;
    private int startVolume;
    /**
     * Last brightness sent to the page, starting at 1; the move handler keeps it between 0 and 2,
     * and each drag starts from it.
     */
    private float brightness = 1f;
    private float startBrightness;

    public PlayerController(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        toolbar = new TextView(context);
        toolbar.setTextColor(Color.WHITE);
        toolbar.setVisibility(GONE);
        addView(toolbar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void setControllerCallback(Callback callback) {
        this.callback = callback;
        updateToolbar();
    }

    public void setSpeedAdjustable(boolean adjustable) {
        speedAdjustable = adjustable;
    }

    public void setProgressGestureEnabled(boolean enabled) {
        progressGestureEnabled = enabled;
    }

    public void setVolumeGestureEnabled(boolean enabled) {
        volumeGestureEnabled = enabled;
    }

    public void setBrightnessGestureEnabled(boolean enabled) {
        brightnessGestureEnabled = enabled;
    }

    public void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
        updateToolbar();
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    private void updateToolbar() {
        boolean shown = toolbarEnabled && callback != null;
        toolbar.setVisibility(shown ? VISIBLE : GONE);
        if (shown) {
            // %.2g keeps two significant digits, so a speed of 1.5 shows as "1.5x" when adjustable
            // and "1.5" otherwise.
            toolbar.setText(String.format(Locale.ROOT, speedAdjustable ? "%.2gx" : "%.2g", callback.getSpeed()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth > 0 && ratioHeight > 0) {
            // Compares the two aspect ratios by cross-multiplying: on 2400x1080 at 16:9, 21600 >
            // 17280, so the width shrinks to 1920; on 1080x1920 the height becomes 607. A zero or
            // negative ratio leaves the full size.
            if (width * ratioHeight > height * ratioWidth) {
                width = height * ratioWidth / ratioHeight;
            } else {
                height = width * ratioHeight / ratioWidth;
            }
        }
        // Each video child takes the ratio's box; FrameLayout centres it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != toolbar) {
                ((LayoutParams) child.getLayoutParams()).gravity = Gravity.CENTER;
                child.getLayoutParams().width = width;
                child.getLayoutParams().height = height;
            }
        }
        // The original specs go to the superclass, so the controller itself fills the space while
        // its children get the ratio box through their layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOnRight = event.getX() > getWidth() / 2f;
                startBrightness = brightness;
                // startVolume changes only when the callback answers; until then the value from
                // the previous drag stands.
                callback.readValue(value -> startVolume = value);
                // When both gestures are off, the down is not consumed, so this view gets no
                // further events of that gesture.
                return volumeGestureEnabled || brightnessGestureEnabled;
            case MotionEvent.ACTION_MOVE:
                // Dragging up by the full height raises the volume from 0 to 100, the brightness by 1.
                float delta = (downY - event.getY()) / Math.max(1, getHeight());
                if (dragOnRight && volumeGestureEnabled) {
                    // Starting at 40 and dragging up by half the height gives delta 0.5, so 40 +
                    // 50 = 90; results are clamped to 0..100.
                    callback.setVolume(Math.max(0, Math.min(100, startVolume + Math.round(delta * 100))));
                } else if (!dragOnRight && brightnessGestureEnabled) {
                    // Starting at 1 and dragging down by the full height gives 0; the result stays
                    // within 0..2.
                    brightness = Math.max(0f, Math.min(2f, startBrightness + delta));
                    callback.setBrightness(brightness);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
