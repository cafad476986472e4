package app.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.kit.support.listener.ViewClickListener;
import lib.kit.support.lang.Optional;
import lib.kit.support.adapter.MultiTypeAdapter;
import lib.kit.support.util.Strings;
import lib.kit.support.util.ViewUtils;
import lib.kit.support.holder.ItemHolder;
import lib.kit.support.builder.ViewBuilder;
import lib.kit.support.widget.SpacingDecoration;
import lib.kit.net.UrlUtils;

import g.b.a.a.d.b_2;

import java.util.Collections;
import java.util.List;

import app.data.accounts.Account;
import app.data.accounts.AccountStore;
import app.services.AppServices;
import app.sites.SiteSearchDialog;
import app.sites.dialog.ActionCallback;
import app.sites.dialog.DialogHelper;
import app.sites.dialog.DialogHelperImpl;
import app.settings.binder.ItemBinder;
import app.ui.BaseDialog;
import app.ui.rx.LifecycleTransformers;
import app.ui.theme.TextStyler;
import app.ui.theme.TextTheme;
import app.ui.util.ScrollUtils;

/**
 * Dialog that offers saved accounts for the URL given to newInstance. On dismiss it passes back
 * the chosen username and password as a fragment result.
 */
public class AccountPickerDialog extends BaseDialog {

    public final DialogHelper dialogHelper = new DialogHelperImpl(this);
    public EditText usernameField;
    public EditText passwordField;
    public ImageView authButton;
    public RecyclerView accountList;
    public String url;
    public String username;
    public String password;
    public MultiTypeAdapter accountAdapter;

    /**
     * The URL is stored under "url" in the argument bundle, and X1 reads it back with that same
     * key.
     */
    public static AccountPickerDialog newInstance(final String url) {
        final Bundle args = new Bundle();
        args.putString("url", url);
        final AccountPickerDialog fragment = new AccountPickerDialog();
        fragment.H2(args);
        return fragment;
    }

    @Override
    public View C1(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_account_picker, parent, false);
    }

    @Override
    public void X1(final View view, final Bundle savedInstanceState) {
        super.X1(view, savedInstanceState);

        usernameField = view.findViewById(R.id.username);
        // Autofill hints exist only from API 26 (O), so both calls are version guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            usernameField.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
        }
        passwordField = view.findViewById(R.id.password);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordField.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        }
        // The password variation masks the text, and NO_SUGGESTIONS keeps the keyboard from
        // offering or learning what is typed.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ViewUtils.preparePasswordInput(passwordField);

        authButton = view.findViewById(R.id.auth_button);
        authButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(final View v) {
                showAuthPage();
            }
        });
        accountList = view.findViewById(R.id.accounts);
        accountList.setItemAnimator(new c.l.e.e_2());
        // Horizontal layout, so saved accounts show as a single row of chips.
        accountList.setLayoutManager(new LinearLayoutManager(A0(), RecyclerView.HORIZONTAL, false));
        accountList.k(new SpacingDecoration(ViewUtils.dpToPx(A0(), 6), ViewUtils.dpToPx(A0(), 4)));
        ScrollUtils.setupList(accountList);
        accountAdapter = new MultiTypeAdapter(Collections.emptyList());
        final ItemBinder<Account> accountBinder = new ItemBinder<Account>() {

            @Override
            public void onBind(final ItemHolder holder, final Account item) {
                super.bindItem(holder, item);
                ((TextView) holder.view).setText(item.name());
            }

            @Override
            public ItemHolder onCreateViewHolder(final Context context, final ViewGroup parent) {
                return new ItemHolder(new ViewBuilder<TextView>(
                        new TextView(context),
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                ).background(TextTheme.backgroundOf(context)).padding(1, 8).apply(view -> {
                    styleView(context, view);
                }).build());
            }

            private void styleView(final Context context, final TextView view) {
                ScrollUtils.setupText(view);
                TextStyler.applyTextStyle(view, TextTheme.themeOf(view.getContext()));
                view.setGravity(Gravity.CENTER);
                // One line and a 120dp max width keep a long account name from wrapping or
                // widening the row.
                view.setLines(1);
                view.setMaxLines(1);
                view.setTypeface(Typeface.DEFAULT);
                view.setTextColor(TextTheme.textColorOf(context));
                view.setMaxWidth(ViewUtils.dpToPx(AccountPickerDialog.this.i0(), 120));
                TextStyler.restoreStyle(view);
            }
        };
        accountBinder.setItemClickListener((view1, position, item) -> onAccountItemClick(view1, position, item));
        accountAdapter.register(Account.class, accountBinder);

        accountList.setAdapter(accountAdapter);
        view.findViewById(R.id.button_delete).setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(final View v) {
                // Both values are nulled before closing, so onDismiss sends a result bundle with
                // neither key. That tells the receiver no credentials were chosen.
                username = null;
                password = null;
                X2();
            }
        });

        view.findViewById(R.id.button_ok).setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(final View v) {
                saveCredentials();
            }
        });

        TextStyler.applyStyle(view);

        // url stays null when no arguments were set.
        url = y0() != null ? y0().getString("url", null) : null;
        // This runs after every view is bound, because showAccounts touches accountList and
        // authButton.
        loadAccounts();
    }

    @Override
    public Dialog b3(final Bundle savedInstanceState) {
        final Dialog dialog = super.b3(savedInstanceState);
        dialog.setCancelable(true);
        // Back still cancels the dialog, but a tap outside does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The result is sent on every way of dismissing. A key is put only when its value is non-null,
     * so an absent key means nothing was chosen.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        final Bundle result = new Bundle();
        if (username != null) {
            result.putString("username", username);
        }
        if (password != null) {
            result.putString("password", password);
        }
        N0().w1("url", result);
        super.onDismiss(dialog);
    }

    /**
     * The Optional is empty when the store is empty or findByUrl returns null.
     */
    private Optional<List<Account>> loadAccount() {
        final AccountStore store = AppServices.accountStore();
        return Optional.ofNullable(!store.isEmpty() ? store.findByUrl(url) : null);
    }

    /**
     * An empty Optional hides both the list and the auth button. A present but empty list hides
     * only the list, so the auth button stays usable.
     */
    private void showAccounts(final Optional<List<Account>> accounts) {
        if (!accounts.isPresent()) {
            accountList.setVisibility(View.GONE);
            authButton.setVisibility(View.GONE);
            return;
        }

        final List<Account> items = accounts.get();
        if (items != null && !items.isEmpty()) {
            accountAdapter.setItems(items);
            accountAdapter.l();
            accountList.setVisibility(View.VISIBLE);
        } else {
            accountList.setVisibility(View.GONE);
        }
    }

    private void onAccountItemClick(final View view, final int position, final Account item) {
        fillCredentials(item);
    }

    public final void showAuthPage() {
        // The listener is registered before the search dialog is shown, so the "passresult" reply
        // has a receiver.
        N0().x1("passresult", this, (key, result) -> onPassResult(key, result));
        final SiteSearchDialog dialog = SiteSearchDialog.newInstance(UrlUtils.Companion.getDomain(url));
        dialog.h3(N0(), SiteSearchDialog.class.getSimpleName());
    }

    /**
     * A result without "id" fills nothing. A null account from getById is ignored by
     * fillCredentials.
     */
    private void onPassResult(final String key, final Bundle result) {
        final String id = result.getString("id");
        if (id != null) {
            final Account account = AppServices.accountStore().getById(id);
            fillCredentials(account);
        }
        N0().q("passresult");
    }

    public final void fillCredentials(final Account account) {
        if (account == null) {
            return;
        }
        // Credentials are loaded only after the user confirms this prompt.
        dialogHelper.show(Z0(R.string.sites_search), Z0(R.string.search), new ActionCallback(i0()) {
            @Override
            public void onConfirm() {
                g.b.a.b.g_2.h(() -> {
                    final Account loaded = AppServices.accountStore().getWithCredentials(account.id());
                    // An account lacking a name or a password is turned into null rather than
                    // passed to fillFields.
                    return (loaded == null || loaded.name() == null || loaded.password() == null) ? null : loaded;
                }).n(g.b.a.i.a.b()).k(b_2.b()).p(LifecycleTransformers.bindLifecycle(AccountPickerDialog.this.d1())).a(account -> {
                    fillFields(account);
                }, o.a.a::j);
            }

            private void fillFields(final Account account) {
                usernameField.setText(account.name());
                passwordField.setText(account.password());
            }
        });
    }

    public final void saveCredentials() {
        // Both values are normalized before being kept. onDismiss then sends them.
        this.username = Strings.normalize(usernameField.getText().toString());
        this.password = Strings.normalize(passwordField.getText().toString());
        X2();
    }

    public final void loadAccounts() {
        g.b.a.b.r.g(this::loadAccount).l(g.b.a.i.a.b()).j(b_2.b()).m(LifecycleTransformers.bindLifecycle(d1())).a(list -> {
            showAccounts(list);
        }, o.a.a::j);
    }
}
