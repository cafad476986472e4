/*
 * Keeps one process-wide list of weak references to drawables, so registering a drawable does not
 * keep it alive.
 */
package app;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the theme drawables that are in use, without holding them alive.
 */
public class DrawableRegistry {

    private static final DrawableRegistry INSTANCE = new DrawableRegistry();

    private final List<WeakReference<Drawable>> drawables = new ArrayList<>();

    public static DrawableRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Drawable drawable) {
        // Walks backwards so that removing cleared references does not shift indexes not yet
        // visited.
        for (int i = drawables.size() - 1; i >= 0; i--) {
            if (drawables.get(i).get() == null) {
                drawables.remove(i);
            }
        }
        drawables.add(new WeakReference<>(drawable));
    }
}
