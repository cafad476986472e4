/*
 * Wraps a RecyclerView row view and offers setters that look a child up by id and change it.
 */
package lib.core.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The view holder of every list row.
 */
public class RowHolder extends RecyclerView.ViewHolder {

    public RowHolder(View view) {
        super(view);
    }

    /**
     * The result is cast to whatever type the caller assigns it to, so a wrong type fails with
     * ClassCastException at the call site; an id not in the row gives null.
     */
    public <V extends View> V findView(int id) {
        return itemView.findViewById(id);
    }

    public void setVisible(int id, boolean visible) {
        findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The view under this id must be a CompoundButton, such as a CheckBox.
     */
    public void setChecked(int id, boolean checked) {
        ((CompoundButton) findView(id)).setChecked(checked);
    }

    public void setImage(int id, int drawableRes) {
        ((ImageView) findView(id)).setImageResource(drawableRes);
    }

    public void setAlpha(int id, float alpha) {
        findView(id).setAlpha(alpha);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void setText(int id, CharSequence text) {
        TextView view = findView(id);
        view.setText(text);
    }
}
