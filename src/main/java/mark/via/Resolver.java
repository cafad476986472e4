package mark.via;

import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

/**
 * Small helpers that the shrinker moved out of their callers.
 */
public final class Resolver {

    private Resolver() {
    }

    /** The event's action, which the caller compares with KeyEvent.ACTION_UP. */
    public static int keyCode(KeyEvent event) {
        return event.getAction();
    }

    public static List wrap(Object[] items) {
        return Arrays.asList(items);
    }

    public static String messageOf(Throwable e) {
        return e.getMessage();
    }
}
