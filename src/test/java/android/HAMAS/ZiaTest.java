/*
 * Shows an AlertDialog through Zia in a Robolectric activity. It then checks that a full back key
 * press, down and up, leaves the dialog showing and that the dialog's window width is 80% of the
 * display width.
 */
package android.HAMAS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZiaTest {

    @Test
    public void dialogStaysOnBackAtEightyPercentWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorDrawable background = new ColorDrawable(0xFFFFFFFF);
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m").create();
        new Zia(activity, background).show(dialog);
        // Runs posted main-looper work so the dialog is shown and its window laid out before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        // At a display 1080 px wide the expected width is 864 px.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8), dialog.getWindow().getAttributes().width);
    }
}
