package ui.kit.view.option;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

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
        final TextView summary;
        final Switch toggle;

        Holder(LinearLayout row, TextView title, TextView summary, Switch toggle) {
            super(row);
            this.title = title;
            this.summary = summary;
            this.toggle = toggle;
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

    /** Redraws the row at the index. */
    public void refresh(int index) {
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        row.setBackgroundResource(background.resourceId);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);
        TextView summary = new TextView(context);
        summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(summary);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Switch toggle = new Switch(context);
        toggle.setClickable(false);
        toggle.setFocusable(false);
        row.addView(toggle);
        return new Holder(row, title, summary, toggle);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OptionItem item = items.get(position);
        holder.title.setText(item.getTitle());
        String summary = item.getSummary();
        holder.summary.setText(summary);
        holder.summary.setVisibility(summary == null || summary.isEmpty() ? View.GONE : View.VISIBLE);
        holder.toggle.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
        holder.toggle.setChecked(item.isChecked());
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, index, items.get(index));
            }
        });
    }
}
