package mark.via;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: the user's way into a panel through Shell's main menu, its views, waiting for its work. */
public final class PanelTests {

    private PanelTests() {
    }

    /** Opens Shell's main menu and taps the entry with the title; the caller runs the looper. */
    public static void tapMenuEntry(Shell shell, String title) {
        shell.showMainMenu();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(title));
    }

    /** The panel open in the overlay, null when none is. */
    public static Fragment shown(Shell shell) {
        return shell.getSupportFragmentManager().findFragmentById(R.id.overlay_container);
    }

    /** Runs the main looper's work that is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until done, for at most 20 seconds. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The text field under root at the index (0 the first, in layout order), null when there are fewer. */
    public static EditText input(View root, int index) {
        ArrayDeque<View> views = new ArrayDeque<>();
        for (views.push(root); !views.isEmpty(); ) {
            View view = views.pop();
            if (view instanceof EditText && index-- == 0) {
                return (EditText) view;
            }
            for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
                views.push(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    /** The first view under root that shows the text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
