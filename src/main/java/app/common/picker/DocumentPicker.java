package app.common.picker;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * Picks a document to open. Build it in a field initialiser: it registers its launcher then.
 */
public class DocumentPicker {

    /** The picked document, or null when the user cancelled. */
    public interface Callback {
        void onPicked(Uri uri);
    }

    private final ActivityResultLauncher<String[]> launcher;
    private Callback callback;

    public DocumentPicker(Fragment fragment) {
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (callback != null) {
                callback.onPicked(uri);
            }
        });
    }

    public void pick(String[] mimeTypes, Callback callback) {
        this.callback = callback;
        launcher.launch(mimeTypes);
    }
}
