package app.core.common.items;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import kit.droid.ui.adapter.StoreItem;

/**
 * The group of each row of a list, by position; the first row of a group is its header.
 */
public class ItemStore {
    private final List<StoreItem> items = new ArrayList<>();

    /** Lets the decoration draw this store's group headers. */
    public void attach(HeaderDecoration decoration) {
        decoration.groups = this::get;
    }

    public StoreItem get(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Drops the row; when it started its group, the next row of that group starts it instead. */
    public void remove(int position) {
        StoreItem removed = items.remove(position);
        if (removed.isHeader() && position < items.size()) {
            StoreItem next = items.get(position);
            if (!next.isHeader() && next.getTitle().equals(removed.getTitle())) {
                next.setHeader(true);
            }
        }
    }

    /** Takes each row's group from the row; a row whose group differs from the row above starts it. */
    public <T> void load(List<T> list, Function<T, StoreItem> group) {
        items.clear();
        String previous = null;
        for (T item : list) {
            StoreItem storeItem = group.apply(item);
            storeItem.setHeader(!storeItem.getTitle().equals(previous));
            items.add(storeItem);
            previous = storeItem.getTitle();
        }
    }

    /** Groups consecutive rows whose time key (in milliseconds) falls on the same day. */
    public <T> void setItems(List<T> list, ToLongFunction<T> key) {
        items.clear();
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String previous = null;
        for (T item : list) {
            String title = format.format(new Date(key.applyAsLong(item)));
            items.add(new StoreItem(!title.equals(previous), title));
            previous = title;
        }
    }
}
