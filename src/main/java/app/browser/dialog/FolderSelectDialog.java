/*
 * Serves two modes, chosen by whether the "id" argument names an existing bookmark. In folder mode
 * it shows one name field, and OK creates a folder under the "folder" argument and sends
 * folder_created. In bookmark mode it adds an address field and a spinner over the folder tree
 * that FolderDialog.addTree builds; OK saves the title and address, moves the bookmark if another
 * folder was picked, and sends its id. Both modes publish under REQUEST_KEY.
 */
package app.browser.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.bookmarks.store.BookmarkStore;
import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;
import app.core.AppServices;
import mark.via.R;

/**
 * Without a bookmark id: names a new folder in the given folder, and sends "folder_created".
 * With one: edits the bookmark's title and address and picks its folder, and sends its "id".
 */
public class FolderSelectDialog extends DialogFragment {

    public static final String REQUEST_KEY = "folder_select_dialog";

    /**
     * Only bookmarkId, name and folderId go into the bundle; name prefills a new folder's name and
     * folderId is the parent that new folder is created in.
     */
    public static Bundle newInstance(String bookmarkId, String name, String folderId, boolean unused) {
        Bundle args = new Bundle();
        args.putString("id", bookmarkId);
        args.putString("name", name);
        args.putString("folder", folderId);
        return args;
    }

    public static Bundle newInstance(String bookmarkId, boolean unused) {
        return newInstance(bookmarkId, null, null, unused);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BookmarkStore store = AppServices.bookmarks();
        String id = requireArguments().getString("id");
        // A non-null id with no matching bookmark also gives null, which switches the dialog to
        // folder mode.
        BookmarkEntry bookmark = id == null ? null : store.getBookmark(id);
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        EditText title = new EditText(requireContext());
        title.setHint(bookmark == null ? R.string.folder_name : R.string.title);
        title.setText(bookmark == null ? requireArguments().getString("name") : bookmark.getTitle());
        form.addView(title);
        EditText url = new EditText(requireContext());
        Spinner folder = new Spinner(requireContext());
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (bookmark != null) {
            url.setHint(R.string.address);
            url.setText(bookmark.getUrl());
            form.addView(url);
            FolderDialog.addTree(store, FolderEntry.ROOT, getString(R.string.bookmarks_title), "", ids, names);
            folder.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names));
            // indexOf gives -1 when the bookmark's folder is not in the tree, and max turns that
            // into 0, the root entry.
            folder.setSelection(Math.max(0, ids.indexOf(bookmark.getFolderId())));
            form.addView(folder);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(bookmark == null ? R.string.new_folder : R.string.suggestion_edit)
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Bundle result = new Bundle();
                    String text = title.getText().toString().trim();
                    if (bookmark == null) {
                        // A blank folder name leaves without a write or a result.
                        if (text.isEmpty()) return;
                        store.addFolder(requireArguments().getString("folder"), text);
                        result.putBoolean("folder_created", true);
                    } else {
                        String address = url.getText().toString().trim();
                        if (address.isEmpty()) {
                            return;
                        }
                        store.update(id, text.isEmpty() ? address : text, address);
                        // The spinner's position indexes ids because its adapter was built from
                        // names, the list kept parallel to ids.
                        String target = ids.get(folder.getSelectedItemPosition());
                        // move is called only when the chosen folder differs, after update has
                        // already saved the title and address.
                        if (!target.equals(bookmark.getFolderId())) {
                            store.move(id, target);
                        }
                        result.putString("id", id);
                    }
                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
