/*
 * Leaves a strip above each row whose StoreItem is a header and draws that item's title in the
 * strip. Each row's item comes from the groups function, which ItemStore.attach points at its own
 * get. Until then no row counts as a header and nothing is drawn.
 */
package app.core.common.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntFunction;

import kit.droid.ui.adapter.StoreItem;

/**
 * Draws each group's title above the group's first row.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {
    protected IntFunction<StoreItem> groups;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final int padding;

    public HeaderDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        height = Math.round(32 * density);
        padding = Math.round(16 * density);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    private StoreItem header(View view, RecyclerView parent) {
        // A row that is being removed has no adapter position (-1), which the store's get answers
        // with null, so that row loses its strip.
        StoreItem item = groups == null ? null : groups.apply(parent.getChildAdapterPosition(view));
        return item != null && item.isHeader() ? item : null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, header(view, parent) != null ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            StoreItem item = header(child, parent);
            if (item != null) {
                // The baseline sits a third of the strip above the row's top; with a 64 px strip
                // (density 2) that is about 21 px.
                c.drawText(item.getTitle(), padding, child.getTop() - height / 3f, paint);
            }
        }
    }
}
