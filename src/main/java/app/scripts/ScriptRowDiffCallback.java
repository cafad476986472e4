/*
 * Compares old and new script-list rows for a list diff. Rows of different classes never match.
 * Two ScriptListItem rows are the same item when their ScriptInfo ids are equal. They have the
 * same contents when the row enabled flag and the script's enabled, missing, name and description
 * all agree. Other row types fall back to BaseDiffCallback.
 */
package app.scripts;

import lib.core.data.scripts.model.ScriptInfo;
import lib.core.ui.rows.BaseDiffCallback;

import java.util.List;
import java.util.Objects;

public class ScriptRowDiffCallback extends BaseDiffCallback {
    public ScriptRowDiffCallback(List<?> oldItems, List<?> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        Object o1 = oldItems.get(oldPos);
        Object o2 = newItems.get(newPos);
        // Checking the class first makes the ScriptListItem casts below safe for o2 once o1 passes
        // instanceof.
        if (o1.getClass() != o2.getClass()) return false;

        if (o1 instanceof ScriptListItem) {
            if (((ScriptListItem) o1).getEnabled() != ((ScriptListItem) o2).getEnabled())
                return false;

            ScriptInfo s1 = ((ScriptListItem) o1).getItem();
            ScriptInfo s2 = ((ScriptListItem) o2).getItem();
            // Name and description go through Objects.equals, so two null values count as equal.
            return s1.isEnabled() == s2.isEnabled() &&
                    s1.isMissing() == s2.isMissing() &&
                    Objects.equals(s1.getName(), s2.getName()) &&
                    Objects.equals(s1.getDescription(), s2.getDescription());

        }
        return super.areContentsTheSame(oldPos, newPos);
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        Object o1 = oldItems.get(oldPos);
        Object o2 = newItems.get(newPos);
        if (o1.getClass() != o2.getClass()) return false;

        if (o1 instanceof ScriptListItem) {
            return ((ScriptListItem) o1).getItem().getId() == ((ScriptListItem) o2).getItem().getId();
        }
        return super.areItemsTheSame(oldPos, newPos);
    }
}
