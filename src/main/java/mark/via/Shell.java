package mark.via;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import lib.core.ui.util.FragmentNavigator;

/**
 * The start: the browser's main screen.
 */
public class Shell extends FragmentActivity {

    private final List<Integer> menuTitles = new ArrayList<>();

    private final List<Runnable> menuActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout overlayContainer = new FrameLayout(this);
        overlayContainer.setId(R.id.overlay_container);
        setContentView(overlayContainer);
        addMenuEntries();
        listenForPanelResults();
    }

    /** The results that panels send to the browser. */
    private void listenForPanelResults() {
    }

    /** The main menu: one entry a panel, added by the panel's issue. */
    private void addMenuEntries() {
    }

    private void addMenuEntry(int title, Runnable action) {
        menuTitles.add(title);
        menuActions.add(action);
    }

    public void showMainMenu() {
        CharSequence[] titles = new CharSequence[menuTitles.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(menuTitles.get(i));
        }
        new AlertDialog.Builder(this)
                .setItems(titles, (dialog, which) -> menuActions.get(which).run())
                .show();
    }

    public void openPanel(Class<? extends Fragment> panel, Bundle args) {
        FragmentNavigator.open(getSupportFragmentManager(), panel, args);
    }
}
