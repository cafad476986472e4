package mark.via.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import mark.via.R;
import mark.via.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** Updates ids 0 and 5, taps widget 5 and starts the intent that the tap sent. */
    private static void tapOpensSearch(AppWidgetProvider provider) {
        Application context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        widgets.bindAppWidgetId(5, new ComponentName(context, provider.getClass()));
        // Id 0 is bound to nothing: an update for it would fail.
        provider.onUpdate(context, manager, new int[]{0, 5});
        assertNotNull(widgets.getViewFor(5));

        widgets.getViewFor(5).findViewById(R.id.widgetSearchLayout).performClick();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Shell.ACTION_SEARCH, started.getAction());
        assertEquals(Shell.class.getName(), started.getComponent().getClassName());
        Shell shell = Robolectric.buildActivity(Shell.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.addressField.hasFocus());
        assertTrue(shadowOf(shell.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void searchWidgetOpensSearch() {
        tapOpensSearch(new SearchWidgetProvider());
    }

    @Test
    public void transparentSearchWidgetOpensSearch() {
        tapOpensSearch(new TransparentSearchWidgetProvider());
    }
}
