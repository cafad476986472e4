package android.HAMAS;

import java.util.Iterator;
import java.util.List;

/**
 * A helper that the shrinker moved out of its callers.
 */
public final class UiHelper {

    private UiHelper() {
    }

    public static Iterator toIterator(List list) {
        return list.iterator();
    }
}
