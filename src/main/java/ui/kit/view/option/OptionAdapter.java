/*
 * Binds OptionItem rows into views built by RowViews and reports row taps to one optional
 * listener. Each bind sets the title, summary and switch from the item. The tap handler reads the
 * row's current adapter position, so the index and item passed to the listener match the list at
 * tap time. indexOf and getItem let callers find a row by id and update it.
 */
package ui.kit.view.option;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kit.ui.core.rows.RowViews;

/**
 * The rows of a settings list: title, summary below it when set, and a switch for a checkable row.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {

    /** A tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(View view, int index, OptionItem item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final Switch toggle;

        Holder(View row) {
            super(row);
            this.title = row.findViewById(android.R.id.title);
            this.toggle = row.findViewById(android.R.id.checkbox);
        }
    }

    private List<OptionItem> items;
    private OnItemClickListener listener;

    public OptionAdapter(List<OptionItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<OptionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** The index of the row with this id, -1 if there is none. */
    public int indexOf(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** The row at the index, null when the index is outside the list. */
    public OptionItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The switch takes neither taps nor focus, so a tap lands on the row's click listener; the
        // switch only mirrors item.isChecked.
        Holder holder = new Holder(RowViews.create(parent.getContext(), true));
        holder.toggle.setClickable(false);
        holder.toggle.setFocusable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OptionItem item = items.get(position);
        holder.title.setText(item.getTitle());
        RowViews.setSummary(holder.itemView, item.getSummary());
        // Non-checkable rows hide the switch, but its checked state is still set, so a recycled
        // holder never keeps another row's state.
        holder.toggle.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
        holder.toggle.setChecked(item.isChecked());
        holder.itemView.setOnClickListener(v -> {
            // Read at click time rather than captured from position, so the index stays right
            // after rows move; NO_POSITION, seen during a pending change, drops the tap.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, index, items.get(index));
            }
        });
    }
}
