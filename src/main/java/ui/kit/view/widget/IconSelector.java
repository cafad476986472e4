/*
 * Builds a horizontal row of equal-width choices from a string array and an icon array, and keeps
 * one choice highlighted. The style setters only store values that setItems reads while it builds
 * the children, so they must be called before setItems; later changes don't reach choices already
 * built. A tap goes through select, which records the index, recolours every label through
 * showHighlight and then calls the listener.
 */
package ui.kit.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of choices, each an icon above its label. A tap highlights the choice and tells the
 * listener its index.
 */
public class IconSelector extends LinearLayout {

    /** The highlighted choice changed. */
    public interface HighlightChangedListener {
        void onHighlightChanged(int index);
    }

    private int textColor;
    private int highlightColor;
    private int drawableTint;
    private int drawableHeight;
    private int drawableWidth;
    private Drawable itemBackground;
    private float textSize;
    /**
     * Index of the highlighted choice; a value outside the children highlights none.
     */
    private int highlighted;
    private HighlightChangedListener listener;

    public IconSelector(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setItemTextColor(int color) {
        textColor = color;
    }

    public void setItemHighlightColor(int color) {
        highlightColor = color;
    }

    public void setItemDrawableTint(int color) {
        drawableTint = color;
    }

    public void setItemDrawaleHeight(int px) {
        drawableHeight = px;
    }

    public void setItemDrawableWidth(int px) {
        drawableWidth = px;
    }

    public void setItemBackground(Drawable background) {
        itemBackground = background;
    }

    /** In px. */
    public void setItemTextSize(float px) {
        textSize = px;
    }

    public void setHighlightChangedListener(HighlightChangedListener listener) {
        this.listener = listener;
    }

    /** One choice per label of the array, with the icon of the same index. */
    public void setItems(int arrayRes, int[] icons, int highlighted) {
        // Clears earlier choices so each call replaces the row rather than adding to it.
        removeAllViews();
        this.highlighted = highlighted;
        String[] labels = getResources().getStringArray(arrayRes);
        for (int i = 0; i < labels.length; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            // 8 dp in px: at density 2.0 this is 16 px on every side.
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            item.setPadding(padding, padding, padding, padding);
            // Each choice gets its own mutated copy, so its selected state doesn't change a
            // drawable the other choices share; a background without a constant state is left off.
            if (itemBackground != null && itemBackground.getConstantState() != null) {
                item.setBackground(itemBackground.getConstantState().newDrawable().mutate());
            }
            ImageView icon = new ImageView(getContext());
            // icons needs at least as many entries as the array has labels, else this throws
            // ArrayIndexOutOfBoundsException.
            icon.setImageResource(icons[i]);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setImageTintList(ColorStateList.valueOf(drawableTint));
            item.addView(icon, new LayoutParams(drawableWidth, drawableHeight));
            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item.addView(label);
            final int index = i;
            item.setOnClickListener(v -> select(index));
            // Width 0 with weight 1 splits the row equally among the choices.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showHighlight();
    }

    private void select(int index) {
        highlighted = index;
        showHighlight();
        if (listener != null) {
            listener.onHighlightChanged(index);
        }
    }

    /**
     * Assumes the layout setItems builds: every child a LinearLayout whose child at index 1 is the
     * label.
     */
    private void showHighlight() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout item = (LinearLayout) getChildAt(i);
            item.setSelected(i == highlighted);
            ((TextView) item.getChildAt(1)).setTextColor(i == highlighted ? highlightColor : textColor);
        }
    }
}
