package app.scripts.list.rows;

import lib.core.ui.rows.BaseDiffCallback;

import java.util.List;
import java.util.Objects;

public class RowDiffCallback extends BaseDiffCallback {
    public RowDiffCallback(List<?> oldItems, List<?> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        Object o1 = oldItems.get(oldPos);
        Object o2 = newItems.get(newPos);
        if (o1.getClass() != o2.getClass()) return false;

        if (o1 instanceof UrlItem) {
            return o1.equals(o2);
        }
        if (o1 instanceof FileItem) {
            return o1.equals(o2);
        }
        return super.areContentsTheSame(oldPos, newPos);
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        Object o1 = oldItems.get(oldPos);
        Object o2 = newItems.get(newPos);
        if (o1.getClass() != o2.getClass()) return false;

        String t1;
        String t2;
        if (o1 instanceof UrlItem) {
            t1 = ((UrlItem) o1).getUrl();
            t2 = ((UrlItem) o2).getUrl();
            return Objects.equals(t1, t2);
        }
        if (o1 instanceof FileItem) {
            t1 = ((FileItem) o1).getId();
            t2 = ((FileItem) o2).getId();
            return Objects.equals(t1, t2);
        }
        return super.areItemsTheSame(oldPos, newPos);
    }
}
