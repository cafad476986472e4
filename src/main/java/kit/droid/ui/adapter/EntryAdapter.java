package kit.droid.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lib.core.ui.holder.RowHolder;

/**
 * A list of one kind of row, built by EntryViews; subclasses style and bind the rows.
 */
public abstract class EntryAdapter<T> extends RecyclerView.Adapter<RowHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    private final EntryViews layout;
    private List<T> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public EntryAdapter(EntryViews layout, List<T> items) {
        this.layout = layout;
        this.items = items;
    }

    /** Runs once for each new row. */
    public void setupItemView(View view) {
    }

    public abstract void bindItem(RowHolder holder, T item, int position);

    public T get(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layout.create(parent);
        setupItemView(view);
        RowHolder holder = new RowHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, position);
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            return longClickListener != null && position != RecyclerView.NO_POSITION
                    && longClickListener.onItemLongClick(v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
