/*
 * Shows script rows as a RowLayout with a title, an optional subtitle and a checkbox, and passes
 * user toggles of that checkbox to one settable listener. createViewHolder builds a full-width row
 * that wraps its content in height. bindViewHolder fills that row from the ScriptListItem and its
 * ScriptInfo. It detaches the checkbox listener while setting the checked state, so only changes
 * made after binding reach OnItemCheckedListener.
 */
package app.scripts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import lib.core.data.scripts.model.ScriptInfo;
import lib.core.ui.rows.RowLayout;
import lib.core.ui.holder.RowHolder;
import lib.ui.kit.util.ViewUtils;

import app.main.settings.delegates.BaseDelegate;

public class ScriptToggleDelegate extends BaseDelegate<ScriptListItem> {

    public interface OnItemCheckedListener {
        void onItemChecked(View view, int pos, boolean checked, ScriptListItem row);
    }

    public OnItemCheckedListener listener;

    /**
     * The field is read once into a local, so the null check and the call use the same reference.
     * The position is taken from the holder when the toggle happens, not when the row was bound.
     */
    private void notifyChecked(RowHolder holder, ScriptListItem row, CompoundButton button, boolean checked) {
        OnItemCheckedListener listener = this.listener;
        if (listener != null) {
            listener.onItemChecked(button, holder.getPosition(), checked, row);
        }
    }

    @Override
    public void bindViewHolder(RowHolder holder, ScriptListItem row) {
        super.bindCommon(holder, row);

        ScriptInfo item = row.getItem();
        holder.setText(RowLayout.TITLE_ID, item.getName());
        // The subtitle is hidden when the description is null or empty. Its text is still set, so
        // a recycled view never keeps an older description.
        holder.setVisible(RowLayout.SUBTITLE_ID, !TextUtils.isEmpty(item.getDescription()));
        holder.setText(RowLayout.SUBTITLE_ID, item.getDescription());

        CheckBox cb = holder.findView(RowLayout.CHECKBOX_ID);
        // Passes 24dp, converted to pixels for this context, as the checkbox's minimum touch size.
        ViewUtils.setMinTouchSize(cb, ViewUtils.dpToPx(holder.getContext(), 24.0f));
        cb.setVisibility(View.VISIBLE);
        cb.setClickable(true);
        cb.setFocusable(true);

        // Skip notifyChecked listener firing while binding.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.isEnabled());
        // The lambda captures this holder and row, so each bind replaces the listener left on a
        // recycled checkbox.
        cb.setOnCheckedChangeListener((button, checked) -> notifyChecked(holder, row, button, checked));

        holder.itemView.setEnabled(row.getEnabled());
        // Uses half opacity when the row is disabled or the script is missing. For example, an
        // enabled row whose script is missing gets 0.5, and only an enabled row with a present
        // script gets 1.0.
        float alpha = row.getEnabled() && !item.isMissing() ? 1.0f : .5f;
        holder.setAlpha(RowLayout.TITLE_ID, alpha);
        holder.setAlpha(RowLayout.SUBTITLE_ID, alpha);
        holder.setAlpha(RowLayout.CHECKBOX_ID, alpha);
    }

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        RelativeLayout layout = new RowLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new RowHolder(layout);
    }

    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }
}
