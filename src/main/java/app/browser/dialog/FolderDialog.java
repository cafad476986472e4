/*
 * Shows an indented list of every folder, which addTree builds depth-first from the root into two
 * parallel lists of ids and display names, optionally without the current folder. Tapping an entry
 * publishes that entry's id under REQUEST_KEY.
 */
package app.browser.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.bookmarks.store.BookmarkStore;
import app.browser.data.bookmark.FolderEntry;
import app.core.AppServices;
import mark.via.R;

/**
 * Picks a target folder from the folder tree; sends its id as "result_id".
 */
public class FolderDialog extends DialogFragment {

    public static final String REQUEST_KEY = "folder_dialog";

    /** With excludeCurrent the current folder is left out of the list. */
    public static Bundle newInstance(String currentFolderId, boolean excludeCurrent) {
        Bundle args = new Bundle();
        args.putString("current", currentFolderId);
        args.putBoolean("exclude_current", excludeCurrent);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String current = requireArguments().getString("current");
        boolean exclude = requireArguments().getBoolean("exclude_current");
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        addTree(AppServices.bookmarks(), FolderEntry.ROOT, getString(R.string.bookmarks_title), "", ids, names);
        // ids and names stay index-aligned, so the same index is removed from both; a null current
        // means the root.
        if (exclude) {
            int index = ids.indexOf(current == null ? FolderEntry.ROOT : current);
            if (index >= 0) {
                ids.remove(index);
                names.remove(index);
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.folder)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    Bundle result = new Bundle();
                    // which is the tapped position in names, and it still matches ids because both
                    // lists lost the same entry.
                    result.putString("result_id", ids.get(which));
                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Lists a folder and, indented, every folder below it. */
    static void addTree(BookmarkStore store, String id, String name, String indent, List<String> ids, List<String> names) {
        // Adds each folder before its children, so children follow their parent, and each level
        // gets four more spaces: the root has no indent, its children four spaces and their
        // children eight.
        ids.add(id);
        names.add(indent + name);
        for (FolderEntry child : store.getFolders(id, 0)) {
            addTree(store, child.getId(), child.getName(), indent + "    ", ids, names);
        }
    }
}
