package kit.ui.core.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils {

    /** The colour that the context's theme gives the attribute, 0 if none. */
    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The array's item at the index, or "" when the index is outside the array. */
    public static String arrayItem(Context context, int arrayRes, int index) {
        String[] items = context.getResources().getStringArray(arrayRes);
        return index >= 0 && index < items.length ? items[index] : "";
    }

    /** True when the array is null or shorter than n. */
    public static boolean hasLessThan(String[] array, int n) {
        return array == null || array.length < n;
    }
}
