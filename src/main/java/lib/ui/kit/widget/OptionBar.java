package lib.ui.kit.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The top app bar of a page: its title, then one action view per added item.
 */
public class OptionBar extends LinearLayout {

    /** An action: its view id, a flag (0 or 1), an icon or null, and its title. */
    public static class Item {
        public final int id;
        public final int flag;
        public final Drawable icon;
        public final CharSequence title;

        /** An icon action with a view id of its own. */
        public static Item withIcon(Drawable icon, String title) {
            return new Item(View.generateViewId(), 0, icon, title);
        }

        public Item(int id, int flag, Drawable icon, CharSequence title) {
            this.id = id;
            this.flag = flag;
            this.icon = icon;
            this.title = title;
        }

        /** As the four-argument constructor; the last flag changes nothing. */
        public Item(int id, int flag, Drawable icon, CharSequence title, boolean unused) {
            this(id, flag, icon, title);
        }
    }

    private final TextView titleView;

    public OptionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        setPadding(dp(16), 0, dp(8), 0);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** A navigation button before the title. */
    public void setNavigation(Drawable icon, CharSequence description, View.OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageDrawable(icon);
        button.setBackground(null);
        button.setContentDescription(description);
        button.setOnClickListener(listener);
        addView(button, 0, new LayoutParams(dp(48), dp(48)));
    }

    public void setOptionVisible(int id, boolean visible) {
        View option = findViewById(id);
        if (option != null) {
            option.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** The colour of the title and of the icons. */
    public void setContentColor(int color) {
        titleView.setTextColor(color);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setImageTintList(ColorStateList.valueOf(color));
            }
        }
    }

    private final Paint divider = new Paint();

    /** The colour of the line under the bar (transparent hides it). */
    public void setDividerColor(int color) {
        divider.setColor(color);
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider.getColor() != Color.TRANSPARENT) {
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), divider);
        }
    }

    /** Adds the item's action view, with the item's id as its view id. */
    public void addItem(Item item, View.OnClickListener listener) {
        View action;
        if (item.icon != null) {
            ImageButton button = new ImageButton(getContext());
            button.setImageDrawable(item.icon);
            button.setBackground(null);
            button.setContentDescription(item.title);
            action = button;
        } else {
            TextView button = new TextView(getContext());
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            action = button;
        }
        action.setId(item.id);
        action.setMinimumWidth(dp(48));
        action.setMinimumHeight(dp(48));
        action.setPadding(dp(8), 0, dp(8), 0);
        action.setOnClickListener(listener);
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)));
    }
}
