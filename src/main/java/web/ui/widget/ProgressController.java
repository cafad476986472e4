package web.ui.widget;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Drives the page's progress bar: shown while a page loads, hidden once it is done.
 */
public class ProgressController {

    private final ProgressBar progressBar;

    public ProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** @param progress between 0 and 100 */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
    }
}
