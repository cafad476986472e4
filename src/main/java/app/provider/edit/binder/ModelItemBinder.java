/*
 * Builds, in code, a row that shows one model name with a remove label, and binds a model name
 * into it. Tapping the label passes the row view, the name and the current adapter position to the
 * listener from setOnRemoveListener; with no listener the tap does nothing.
 */
package app.provider.edit.binder;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;
import mark.via.R;

/**
 * A model name row with a remove action.
 */
public class ModelItemBinder extends BaseDelegate<String> {

    public interface OnRemoveListener {
        void onRemove(View itemView, String model, int position);
    }

    private OnRemoveListener removeListener;

    public void setOnRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        // 16 dp in pixels, e.g. 32 px at density 2.0; it is the row's start padding and the
        // label's side padding, and half of it is the label's top and bottom padding.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, 0, 0, 0);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 gives the name all the width the label leaves.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView remove = new TextView(context);
        remove.setText(R.string.remove);
        remove.setPadding(padding, padding / 2, padding, padding / 2);
        row.addView(remove);
        return new RowHolder(row);
    }

    @Override
    public void bindViewHolder(RowHolder holder, String model) {
        // Depends on the child order from createViewHolder: child 0 is the name, child 1 the
        // label.
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.getChildAt(0)).setText(model);
        row.getChildAt(1).setOnClickListener(v -> {
            if (removeListener != null) {
                // The position is read at tap time, so it follows moves since binding; it can be
                // RecyclerView.NO_POSITION (-1) while the row is leaving.
                removeListener.onRemove(holder.itemView, model, holder.getAdapterPosition());
            }
        });
    }
}
