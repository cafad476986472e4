package app.common.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.common.util.FileUtils;

/**
 * Asks where to save a new document of one MIME type. Build it in a field initialiser: it
 * registers its launcher then.
 */
public class FileSaver {

    /** The created document and its name, or null and null when the user cancelled. */
    public interface Callback {
        void onSaved(Uri uri, String name);
    }

    private final Fragment fragment;
    private final ActivityResultLauncher<String> launcher;
    private Callback callback;

    public FileSaver(Fragment fragment, String mime) {
        this.fragment = fragment;
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.CreateDocument() {
            @Override
            public Intent createIntent(Context context, String name) {
                return super.createIntent(context, name).setType(mime);
            }
        }, uri -> {
            if (callback != null) {
                callback.onSaved(uri, uri == null ? null : FileUtils.getFileName(fragment.requireContext(), uri));
            }
        });
    }

    public void save(String suggestedName, Callback callback) {
        this.callback = callback;
        launcher.launch(suggestedName);
    }
}
