/*
 * Wraps one view and its layout params so a chain of calls can set both: view setters act on the
 * view at once, while layout setters change the held params, which reach the view only in build().
 * Sizes given as a unit and value go through px(), and the pressed background is also kept until
 * build(), where it is combined with whatever background the view has by then.
 */
package toolkit.ui.lib.builder;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Builds a view in a chain: the setters change the view or its layout params, build() sets the
 * params on the view and returns it. A unit argument is a TypedValue unit (1 = dp).
 */
public class ViewBuilder<V extends View> {

    /** Configures the view in a chain. */
    public interface Configurer<T> {
        void configure(T view);
    }

    private final V view;
    /**
     * Layout setters change only this object; the view sees it once build() calls setLayoutParams.
     */
    private final ViewGroup.LayoutParams params;
    /**
     * Null means build() leaves the background as it is.
     */
    private Drawable pressedBackground;

    public ViewBuilder(V view, ViewGroup.LayoutParams params) {
        this.view = view;
        this.params = params;
    }

    /**
     * TypedValue scales the value by the display metrics for the unit, and the float is rounded:
     * 40 dp at density 2.0 gives 80, and 5 dp at 1.5 gives 7.5, rounded to 8.
     */
    private int px(int unit, int value) {
        return Math.round(TypedValue.applyDimension(unit, value, view.getResources().getDisplayMetrics()));
    }

    /**
     * The margin setters need MarginLayoutParams; any other params type throws ClassCastException
     * here.
     */
    private ViewGroup.MarginLayoutParams margins() {
        return (ViewGroup.MarginLayoutParams) params;
    }

    public ViewBuilder<V> apply(Configurer<V> configurer) {
        configurer.configure(view);
        return this;
    }

    public ViewBuilder<V> id(int id) {
        view.setId(id);
        return this;
    }

    public ViewBuilder<V> padding(int px) {
        view.setPadding(px, px, px, px);
        return this;
    }

    public ViewBuilder<V> padding(int unit, int value) {
        return padding(px(unit, value));
    }

    /**
     * Relative padding keeps the other three sides and puts start on the right in a right-to-left
     * layout.
     */
    public ViewBuilder<V> paddingStart(int px) {
        view.setPaddingRelative(px, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> paddingTop(int px) {
        view.setPaddingRelative(view.getPaddingStart(), px, view.getPaddingEnd(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> paddingBottom(int px) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), px);
        return this;
    }

    public ViewBuilder<V> paddingEnd(int px) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), px, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> paddingHorizontal(int px) {
        view.setPaddingRelative(px, view.getPaddingTop(), px, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> paddingHorizontal(int unit, int value) {
        return paddingHorizontal(px(unit, value));
    }

    public ViewBuilder<V> paddingVertical(int px) {
        view.setPaddingRelative(view.getPaddingStart(), px, view.getPaddingEnd(), px);
        return this;
    }

    public ViewBuilder<V> paddingVertical(int unit, int value) {
        return paddingVertical(px(unit, value));
    }

    public ViewBuilder<V> margin(int unit, int value) {
        int px = px(unit, value);
        // setMargins is absolute (left, top, right, bottom), unlike the start and end setters
        // below.
        margins().setMargins(px, px, px, px);
        return this;
    }

    public ViewBuilder<V> marginHorizontal(int px) {
        margins().setMarginStart(px);
        margins().setMarginEnd(px);
        return this;
    }

    public ViewBuilder<V> marginBottom(int px) {
        margins().bottomMargin = px;
        return this;
    }

    public ViewBuilder<V> marginTop(int px) {
        margins().topMargin = px;
        return this;
    }

    public ViewBuilder<V> marginTop(int unit, int value) {
        return marginTop(px(unit, value));
    }

    public ViewBuilder<V> marginStart(int unit, int value) {
        margins().setMarginStart(px(unit, value));
        return this;
    }

    public ViewBuilder<V> marginEnd(int unit, int value) {
        margins().setMarginEnd(px(unit, value));
        return this;
    }

    public ViewBuilder<V> width(int unit, int value) {
        params.width = px(unit, value);
        return this;
    }

    public ViewBuilder<V> height(int unit, int value) {
        params.height = px(unit, value);
        return this;
    }

    /**
     * Only valid when the params are LinearLayout.LayoutParams; any other type throws
     * ClassCastException.
     */
    public ViewBuilder<V> weight(float weight) {
        ((LinearLayout.LayoutParams) params).weight = weight;
        return this;
    }

    /** Layout gravity, for a frame or linear layout parent. */
    public ViewBuilder<V> gravity(int gravity) {
        // Params of any other type are left unchanged, with no error.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = gravity;
        }
        return this;
    }

    public ViewBuilder<V> background(int drawableRes) {
        view.setBackgroundResource(drawableRes);
        return this;
    }

    public ViewBuilder<V> background(Drawable drawable) {
        view.setBackground(drawable);
        return this;
    }

    public ViewBuilder<V> backgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    /** Shown behind the view while it is pressed. */
    public ViewBuilder<V> pressedBackground(Drawable drawable) {
        // Only stored, so calling it before or after background() gives the same result.
        pressedBackground = drawable;
        return this;
    }

    public ViewBuilder<V> foreground(Drawable drawable) {
        view.setForeground(drawable);
        return this;
    }

    /**
     * The view must be an ImageView, or the cast throws.
     */
    public ViewBuilder<V> image(Drawable drawable) {
        ((ImageView) view).setImageDrawable(drawable);
        return this;
    }

    public ViewBuilder<V> enabled(boolean enabled) {
        view.setEnabled(enabled);
        return this;
    }

    /** Flags against the anchor sibling: 16 = align end, 32 = below, 64 = above, 128 = align bottom. */
    public ViewBuilder<V> alignTo(int flags, int anchorId) {
        // Flags combine, so 48 adds both ALIGN_END and BELOW; bits other than 16, 32, 64 and 128
        // are ignored, and the params must be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        if ((flags & 16) != 0) {
            lp.addRule(RelativeLayout.ALIGN_END, anchorId);
        }
        if ((flags & 32) != 0) {
            lp.addRule(RelativeLayout.BELOW, anchorId);
        }
        if ((flags & 64) != 0) {
            lp.addRule(RelativeLayout.ABOVE, anchorId);
        }
        if ((flags & 128) != 0) {
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
        }
        return this;
    }

    /** The alignTo flags against the parent: 16 = end, 128 = bottom. */
    public ViewBuilder<V> align(int flags) {
        // Only bits 16 and 128 count here; 32 or 64 adds nothing.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        if ((flags & 16) != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        if ((flags & 128) != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return this;
    }

    public ViewBuilder<V> elevation(int unit, int value) {
        // The size is rounded to whole pixels before being passed on.
        view.setElevation(px(unit, value));
        return this;
    }

    public ViewBuilder<V> contentDescription(int stringRes) {
        view.setContentDescription(view.getResources().getString(stringRes));
        return this;
    }

    public V build() {
        // StateListDrawable uses the first state that matches, so the pressed entry goes first and
        // the empty state set, which matches any state, goes last. Without an earlier background,
        // the view shows nothing when it is not pressed.
        if (pressedBackground != null) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
            if (view.getBackground() != null) {
                states.addState(new int[0], view.getBackground());
            }
            view.setBackground(states);
        }
        // Set last, so every earlier layout setter, in any order, is included.
        view.setLayoutParams(params);
        return view;
    }
}
