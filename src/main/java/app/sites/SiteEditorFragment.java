/*
 * Builds three single-line fields in code, fills them from the site repository when editing, and
 * on the toolbar's save item validates and stores the entry. The host is reduced to its domain,
 * and an empty host or name stops the save with an error on that field. After storing, the id that
 * the repository returns goes to the parent fragment manager under the key "result", and the page
 * pops itself.
 */
package app.sites;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.AppServices;
import app.core.data.sites.SiteItem;
import app.main.common.fragment.ToolbarFragment;
import app.main.common.util.SnackbarUtils;
import lib.kit.net.UrlUtils;
import lib.ui.kit.util.ViewUtils;
import lib.ui.kit.widget.OptionBar;
import mark.via.R;

/**
 * Adds a saved site or edits one: its site (host), user name and password. On save it tells the
 * parent "result" {"result": id} and closes.
 */
public class SiteEditorFragment extends ToolbarFragment {

    public EditText hostField;
    public EditText nameField;
    public EditText secretField;

    /** The arguments: the site's id, or null for a new site. */
    public static Bundle createArgs(String id) {
        Bundle args = new Bundle();
        // A null id is stored as is; siteId() then returns null and the page acts as a new-site
        // form.
        args.putString("id", id);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels for the screen's density.
        int padding = ViewUtils.dpToPx(requireContext(), 16);
        layout.setPadding(padding, 0, padding, padding);
        hostField = addField(layout, R.string.site_host, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        nameField = addField(layout, R.string.username, InputType.TYPE_CLASS_TEXT);
        // The password variation masks the typed characters.
        secretField = addField(layout, R.string.password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return layout;
    }

    private EditText addField(LinearLayout layout, int hint, int inputType) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        layout.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return field;
    }

    @Override
    public void onCreateToolbar(OptionBar bar) {
        SnackbarUtils.setTitle(bar, getString(R.string.saved_passwords));
        // Item id 1, with no icon; a tap runs save().
        bar.addItem(new OptionBar.Item(1, 0, null, getString(R.string.save)), v -> save());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SiteItem site = siteId() == null ? null : AppServices.getSiteRepository().findById(siteId());
        // Stored values are filled in only on first creation, not when the page is rebuilt from
        // saved state.
        if (site != null && savedInstanceState == null) {
            // The site's group holds the host.
            hostField.setText(site.getGroup());
            nameField.setText(site.getName());
            secretField.setText(site.getSecret());
        }
    }

    private String siteId() {
        return getArguments() == null ? null : getArguments().getString("id");
    }

    /** A site and a user name are needed; the site keeps only its host, typed with a scheme or not. */
    public final void save() {
        String host = hostField.getText().toString().trim();
        host = UrlUtils.Companion.getDomain(host.contains("://") ? host : "http://" + host);
        String name = nameField.getText().toString().trim();
        // Checked after normalizing, so input that yields no domain is rejected too.
        if (host.isEmpty()) {
            hostField.setError(getString(R.string.site_required));
            hostField.requestFocus();
            return;
        }
        if (name.isEmpty()) {
            nameField.setError(getString(R.string.name_required));
            nameField.requestFocus();
            return;
        }
        // The password is neither trimmed nor required; a null siteId() asks the repository for a
        // new entry, and its returned id is what gets reported.
        String id = AppServices.getSiteRepository().save(new SiteItem(siteId(), host, name, secretField.getText().toString()));
        Bundle result = new Bundle();
        result.putString("result", id);
        getParentFragmentManager().setFragmentResult("result", result);
        // Popped only after the result is set, so the parent receives it.
        getParentFragmentManager().popBackStack();
    }
}
