/*
 * Sorts names case-insensitively, with a case-sensitive tiebreak.
 */
package app.core.common;

import java.util.Comparator;

/**
 * Orders group names alphabetically, case aside.
 */
public class GroupNameComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int order = a.compareToIgnoreCase(b);
        // Without the tiebreak "Apple" and "apple" would compare equal; here "Apple" comes first.
        return order != 0 ? order : a.compareTo(b);
    }
}
