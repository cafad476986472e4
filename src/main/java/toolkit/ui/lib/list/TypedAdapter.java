/*
 * Shows a list of mixed objects, picking each row's delegate by the item's class. register pairs a
 * class with a delegate at the same index of two lists. getItemViewType turns an item into the
 * index of the first registered class it is an instance of, and that index then selects the
 * delegate that creates and binds the row.
 */
package toolkit.ui.lib.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;

/**
 * A list adapter with one view type per registered item class, each bound by its delegate.
 */
public class TypedAdapter extends RecyclerView.Adapter<RowHolder> {

    /**
     * Kept in step with delegates: index i of each list is one registration and also view type i.
     */
    private final List<Class<?>> types = new ArrayList<>();
    private final List<BaseDelegate<?>> delegates = new ArrayList<>();
    private List<?> items;

    public TypedAdapter(List<?> items) {
        this.items = items;
    }

    /**
     * Order matters: a subclass registered after its superclass never gets its own type, since the
     * first match wins.
     */
    public <T> void register(Class<T> type, BaseDelegate<T> delegate) {
        types.add(type);
        delegates.add(delegate);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getItems() {
        return (List<T>) items;
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isInstance(item)) return i;
        }
        throw new IllegalStateException("No delegate for " + item.getClass());
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegates.get(viewType).createViewHolder(parent.getContext(), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ((BaseDelegate<Object>) delegates.get(holder.getItemViewType())).bindViewHolder(holder, items.get(position));
    }
}
