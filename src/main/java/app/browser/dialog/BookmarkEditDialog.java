/*
 * Builds a form dialog whose mode comes from its arguments: in edit mode it loads the row by id,
 * and otherwise it prepares a blank bookmark. On OK it checks the input, writes to the
 * BookmarkStore and publishes the affected row id under REQUEST_KEY to the parent fragment
 * manager. A folder gets only a name field, and a bookmark gets both title and address.
 */
package app.browser.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.bookmarks.store.BookmarkStore;
import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;
import app.core.AppServices;
import mark.via.R;

/**
 * Edits a folder's name or a bookmark's title and address; without an id it adds a bookmark to
 * the parent folder. Sends the row's "id".
 */
public class BookmarkEditDialog extends DialogFragment {

    public static final String REQUEST_KEY = "bookmark_edit_dialog";

    /**
     * Returns only the argument bundle, and the caller sets it on a new dialog; parentId is read
     * only when a bookmark is added.
     */
    public static Bundle newInstance(String id, String parentId, boolean isEdit) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("parent", parentId);
        args.putBoolean("edit", isEdit);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BookmarkStore store = AppServices.bookmarks();
        String id = requireArguments().getString("id");
        boolean edit = requireArguments().getBoolean("edit");
        // The folder lookup comes first, so a bookmark is loaded only when edit is true and no
        // folder has this id; if neither exists, both stay null and OK adds a new bookmark.
        FolderEntry folder = edit ? store.getFolder(id) : null;
        BookmarkEntry bookmark = edit && folder == null ? store.getBookmark(id) : null;
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        EditText title = new EditText(requireContext());
        title.setHint(folder != null ? R.string.folder_name : R.string.title);
        title.setText(folder != null ? folder.getName() : bookmark != null ? bookmark.getTitle() : null);
        form.addView(title);
        EditText url = new EditText(requireContext());
        url.setHint(R.string.address);
        // The address field is always created but only shown for bookmarks, so the folder branch
        // never uses its empty text.
        if (folder == null) {
            url.setText(bookmark != null ? bookmark.getUrl() : null);
            form.addView(url);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(edit ? R.string.suggestion_edit : R.string.new_bookmark)
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = title.getText().toString().trim();
                    String address = url.getText().toString().trim();
                    String rowId = id;
                    if (folder != null) {
                        // An empty folder name closes the dialog with no write and no result.
                        if (text.isEmpty()) {
                            return;
                        }
                        store.update(id, text, null);
                    } else if (address.isEmpty()) {
                        return;
                    } else if (bookmark != null) {
                        // An empty title falls back to the address; for example, a blank title
                        // with address x stores x as both title and address.
                        store.update(id, text.isEmpty() ? address : text, address);
                    } else {
                        String parent = requireArguments().getString("parent");
                        // A null parent means the root folder, and the id the store returns
                        // replaces the null id in the result.
                        rowId = store.addBookmark(parent == null ? FolderEntry.ROOT : parent, text.isEmpty() ? address : text, address);
                    }
                    Bundle result = new Bundle();
                    result.putString("id", rowId);
                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
