package kit.droid.ui.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntFunction;

import app.core.common.items.HeaderDecoration;
import kit.droid.ui.adapter.StoreItem;

/**
 * Draws a thin line between the rows of one group, and each group's title above it.
 */
public class DividerDecoration extends HeaderDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private int orientation = RecyclerView.VERTICAL;

    public DividerDecoration(Context context, IntFunction<StoreItem> groups) {
        super(context);
        this.groups = groups;
        this.size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(0x1f000000);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            StoreItem item = groups.apply(parent.getChildAdapterPosition(child));
            if (item == null || item.isHeader()) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                c.drawRect(child.getLeft(), child.getTop() - size, child.getRight(), child.getTop(), paint);
            } else {
                c.drawRect(child.getLeft() - size, child.getTop(), child.getLeft(), child.getBottom(), paint);
            }
        }
    }
}
