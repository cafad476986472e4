/*
 * Tells DiffUtil which rows of two mixed lists of group headers and sites are the same item and
 * whether their shown text changed.
 */
package app.core.sites.list;

import java.util.List;
import java.util.Objects;

import app.core.data.sites.SiteItem;
import lib.core.ui.rows.BaseDiffCallback;
import lib.kit.ui.groups.GroupHeader;

/**
 * Diff of two lists of group headers and sites: headers by title, sites by id, then name and group.
 */
public class ItemDiffCallback extends BaseDiffCallback {

    public ItemDiffCallback(List<?> oldItems, List<?> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object a = oldItems.get(oldPosition);
        Object b = newItems.get(newPosition);
        if (a instanceof GroupHeader && b instanceof GroupHeader) {
            return ((GroupHeader) a).getTitle().equals(((GroupHeader) b).getTitle());
        }
        // A header never matches a site; two sites with null ids count as the same, since
        // Objects.equals treats two nulls as equal.
        return a instanceof SiteItem && b instanceof SiteItem
                && Objects.equals(((SiteItem) a).getId(), ((SiteItem) b).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        Object a = oldItems.get(oldPosition);
        Object b = newItems.get(newPosition);
        // DiffUtil only asks this for pairs already matched as the same item, so b is a SiteItem
        // here too; getGroup is never null, so equals is called directly.
        if (a instanceof SiteItem) {
            SiteItem x = (SiteItem) a;
            SiteItem y = (SiteItem) b;
            return Objects.equals(x.getName(), y.getName()) && x.getGroup().equals(y.getGroup());
        }
        // Matching headers have nothing more to compare.
        return true;
    }
}
