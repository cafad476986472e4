/*
 * Shows a dialog where the user types or picks a username and password for a page URL and hands
 * the pair back through the parent fragment manager. newInstance stores the URL in the arguments.
 * onViewCreated wires the fields, a horizontal chip list and the buttons, then loadAccounts reads
 * saved sites for that URL off the main thread and showAccounts fills the list. Tapping a chip, or
 * picking a site in SiteSearchDialog, leads to fillCredentials, which asks for confirmation before
 * loading the stored secret into the fields. OK copies the fields into username and password,
 * delete clears them, and onDismiss publishes whatever those two fields hold.
 */
package app.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.core.ui.data.Result;
import toolkit.ui.lib.list.TypedAdapter;
import lib.core.ui.util.StringUtils;
import lib.ui.kit.util.ViewUtils;
import lib.core.ui.holder.RowHolder;
import toolkit.ui.lib.builder.ViewBuilder;
import lib.kit.support.widget.SpacingDecoration;
import lib.kit.net.UrlUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import java.util.Collections;
import java.util.List;

import app.core.data.sites.SiteItem;
import app.core.data.sites.SiteRepository;
import app.core.AppServices;
import app.sites.SiteSearchDialog;
import app.core.sites.confirm.ConfirmAction;
import app.core.sites.confirm.DialogHelper;
import app.core.sites.confirm.FragmentDialogHelper;
import app.main.settings.delegates.BaseDelegate;
import app.ui.BaseDialogFragment;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.text.TextStyler;
import app.ui.theme.TextTheme;
import app.main.ui.helper.ScrollUtils;
import mark.via.R;

public class AccountPickerDialog extends BaseDialogFragment {

    /**
     * Shows the confirmation that fillCredentials asks for before it copies stored credentials
     * into the fields.
     */
    public final DialogHelper dialogHelper = new FragmentDialogHelper(this);
    public EditText usernameField;
    public EditText passwordField;
    public ImageView authButton;
    public RecyclerView accountList;
    /**
     * Read from the arguments in onViewCreated; it selects saved accounts in loadAccount and
     * supplies the domain in showAuthPage.
     */
    public String url;
    /**
     * username and password stay null until saveCredentials sets them, and onDismiss adds only
     * non-null values, so a dialog closed without OK returns an empty Bundle.
     */
    public String username;
    public String password;
    /**
     * Starts with an empty list and receives the loaded sites in showAccounts.
     */
    public TypedAdapter accountAdapter;

    /**
     * The URL is stored under "url" in the argument bundle, and onViewCreated reads it back with that same
     * key.
     */
    public static AccountPickerDialog newInstance(final String url) {
        final Bundle args = new Bundle();
        args.putString("url", url);
        final AccountPickerDialog fragment = new AccountPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_account_picker, parent, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        usernameField = view.findViewById(R.id.username);
        // setAutofillHints exists only from API 26 (O), so older devices get no hints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            usernameField.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
        }
        passwordField = view.findViewById(R.id.password);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordField.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        }
        // The password variation masks the text, and the no-suggestions flag keeps the keyboard
        // from offering or learning what is typed.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ViewUtils.preparePasswordInput(passwordField);

        authButton = view.findViewById(R.id.auth_button);
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAuthPage();
            }
        });
        accountList = view.findViewById(R.id.accounts);
        accountList.setItemAnimator(new DefaultItemAnimator());
        // Saved accounts appear as a single horizontal row of chips.
        accountList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        accountList.addItemDecoration(new SpacingDecoration(ViewUtils.dpToPx(getContext(), 6), ViewUtils.dpToPx(getContext(), 4)));
        ScrollUtils.setupList(accountList);
        accountAdapter = new TypedAdapter(Collections.emptyList());
        // Each SiteItem becomes a one-line TextView chip showing its name; a tap goes through
        // onAccountItemClick to fillCredentials.
        final BaseDelegate<SiteItem> accountBinder = new BaseDelegate<SiteItem>() {

            @Override
            public void bindViewHolder(final RowHolder holder, final SiteItem item) {
                super.bindCommon(holder, item);
                ((TextView) holder.itemView).setText(item.getName());
            }

            @Override
            public RowHolder createViewHolder(final Context context, final ViewGroup parent) {
                // The chip is as wide as its text and fills the row's height, with 8dp padding.
                return new RowHolder(new ViewBuilder<TextView>(
                        new TextView(context),
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                ).background(TextTheme.backgroundOf(context)).padding(TypedValue.COMPLEX_UNIT_DIP, 8).apply(view -> {
                    styleView(context, view);
                }).build());
            }

            private void styleView(final Context context, final TextView view) {
                ScrollUtils.setupText(view);
                TextStyler.applyTextStyle(view, TextTheme.chipTextStyle(view.getContext()));
                view.setGravity(Gravity.CENTER);
                view.setLines(1);
                view.setMaxLines(1);
                view.setTypeface(Typeface.DEFAULT);
                view.setTextColor(TextTheme.textColor(context));
                // Names wider than 120dp are cut, since the chip is limited to one line above.
                view.setMaxWidth(ViewUtils.dpToPx(AccountPickerDialog.this.requireContext(), 120));
                TextStyler.restoreStyle(view);
            }
        };
        accountBinder.setOnItemClickListener((itemView, position, item) -> onAccountItemClick(itemView, position, item));
        accountAdapter.register(SiteItem.class, accountBinder);

        accountList.setAdapter(accountAdapter);
        // Clearing both values before dismiss makes onDismiss publish an empty Bundle.
        view.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                username = null;
                password = null;
                dismiss();
            }
        });

        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveCredentials();
            }
        });

        TextStyler.applyTheme(view);

        // Missing arguments leave url null. loadAccounts runs last because showAccounts uses
        // accountList and authButton, which must already be bound.
        url = getArguments() != null ? getArguments().getString("url", null) : null;
        loadAccounts();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Back press cancels the dialog, but a touch outside it does not, so a stray tap does not
        // discard typed credentials.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The result goes under the literal key "url", not the URL value, so the listener must
        // register for that key; "username" and "password" appear only when set.
        final Bundle result = new Bundle();
        if (username != null) {
            result.putString("username", username);
        }
        if (password != null) {
            result.putString("password", password);
        }
        getParentFragmentManager().setFragmentResult("url", result);
        super.onDismiss(dialog);
    }

    /**
     * The Result is empty when the store is empty or findByUrl returns null.
     */
    private Result<List<SiteItem>> loadAccount() {
        final SiteRepository store = AppServices.getSiteRepository();
        // Runs inside loadAccounts on the io thread, so the repository is read off the main
        // thread.
        return Result.of(!store.isEmpty() ? store.findByUrl(url) : null);
    }

    /**
     * An empty Result hides both the list and the auth button. A present but empty list hides
     * only the list, so the auth button stays usable.
     */
    private void showAccounts(final Result<List<SiteItem>> accounts) {
        if (!accounts.isPresent()) {
            accountList.setVisibility(View.GONE);
            authButton.setVisibility(View.GONE);
            return;
        }

        final List<SiteItem> items = accounts.get();
        // A present Result holding a null list is treated like an empty one.
        if (items != null && !items.isEmpty()) {
            accountAdapter.setItems(items);
            accountAdapter.notifyDataSetChanged();
            accountList.setVisibility(View.VISIBLE);
        } else {
            accountList.setVisibility(View.GONE);
        }
    }

    private void onAccountItemClick(final View view, final int position, final SiteItem item) {
        fillCredentials(item);
    }

    public final void showAuthPage() {
        // The listener is registered before the search dialog is shown so that its "passresult"
        // reaches onPassResult. With this fragment as lifecycle owner, the listener is removed
        // when the fragment is destroyed.
        getParentFragmentManager().setFragmentResultListener("passresult", this, (key, result) -> onPassResult(key, result));
        // SiteSearchDialog receives only the domain of url, not the full URL.
        final SiteSearchDialog dialog = SiteSearchDialog.newInstance(UrlUtils.Companion.getDomain(url));
        dialog.show(getParentFragmentManager(), SiteSearchDialog.class.getSimpleName());
    }

    private void onPassResult(final String key, final Bundle result) {
        final String id = result.getString("id");
        // A result without "id" fills nothing; getById may still return null, and fillCredentials
        // ignores null.
        if (id != null) {
            final SiteItem account = AppServices.getSiteRepository().getById(id);
            fillCredentials(account);
        }
        // Clearing the stored result keeps a later listener on the same key from receiving it
        // again.
        getParentFragmentManager().clearFragmentResult("passresult");
    }

    public final void fillCredentials(final SiteItem account) {
        if (account == null) {
            return;
        }
        // Nothing is copied until the user confirms.
        dialogHelper.confirm(getString(R.string.sites_search), getString(R.string.search), new ConfirmAction(requireContext()) {
            @Override
            public void onConfirmed() {
                // The lookup runs on the io thread. Returning null makes the Maybe complete empty,
                // so the fields stay as they are when the loaded site lacks a name or a secret.
                Maybe.fromCallable(() -> {
                    final SiteItem loaded = AppServices.getSiteRepository().getWithCredentials(account.getId());
                    return (loaded == null || loaded.getName() == null || loaded.getSecret() == null) ? null : loaded;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(LifecycleTransformers.bind(AccountPickerDialog.this.getViewLifecycleOwner())).subscribe(account -> {
                    // Runs on the main thread. The subscription is bound to the view lifecycle
                    // owner, and errors are only logged.
                    fillFields(account);
                }, Timber::w);
            }

            private void fillFields(final SiteItem account) {
                usernameField.setText(account.getName());
                passwordField.setText(account.getSecret());
            }
        });
    }

    public final void saveCredentials() {
        // Both texts go through normalize before they are stored; dismiss then triggers onDismiss,
        // which publishes them.
        this.username = StringUtils.normalize(usernameField.getText().toString());
        this.password = StringUtils.normalize(passwordField.getText().toString());
        dismiss();
    }

    public final void loadAccounts() {
        // loadAccount runs on the io thread; showAccounts runs on the main thread because it
        // changes view visibility.
        Single.fromCallable(this::loadAccount).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(LifecycleTransformers.bind(getViewLifecycleOwner())).subscribe(list -> {
            showAccounts(list);
        }, Timber::w);
    }
}
