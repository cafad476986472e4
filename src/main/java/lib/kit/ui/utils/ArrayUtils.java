/*
 * Converts a list of Integers to an int array and searches an int array linearly.
 */
package lib.kit.ui.utils;

import java.util.List;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxing throws a NullPointerException on a null element.
            array[i] = list.get(i);
        }
        return array;
    }

    public static boolean contains(int[] array, int value) {
        for (int item : array) {
            if (item == value) return true;
        }
        return false;
    }
}
