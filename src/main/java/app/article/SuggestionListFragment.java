/*
 * Lists every stored suggestion through a plain ArrayAdapter, reloaded from the store whenever the
 * view is created and whenever a result arrives under the sug_result key. Taps go to the shared
 * sheet view model, which moves the sheet to its second page. Long presses and the two add actions
 * go through openEditor. openEditor hides the sheet, pushes the editor onto the activity's
 * fragment manager, and shows the sheet again once the back stack shrinks back to the depth it had
 * before.
 */
package app.article;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.core.AppServices;
import app.core.common.rx.LifecycleTransformers;
import app.provider.data.store.PageStore;
import app.provider.data.store.Suggestion;
import app.provider.edit.SuggestionEditFragment;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import lib.core.ui.util.FragmentNavigator;
import lib.ui.kit.widget.OptionBar;
import mark.via.R;
import timber.log.Timber;
import toolkit.ui.lib.builder.ViewBuilder;

/**
 * The sheet's first page: the stored suggestions. A tap opens one on the second page, a long press
 * opens it in the suggestion editor, as the add actions open a new one; the list reloads when it saves.
 */
public class SuggestionListFragment extends Fragment {

    public SuggestionSheetViewModel viewModel;
    public PageStore store;
    public ArrayAdapter<Suggestion> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new ViewBuilder<>(new LinearLayout(requireContext()),
                new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .apply(v -> v.setOrientation(LinearLayout.VERTICAL))
                .build();
        OptionBar bar = new OptionBar(requireContext());
        bar.setTitle(getString(R.string.suggestions));
        // The two add actions differ only in the type handed to the editor.
        bar.addItem(new OptionBar.Item(View.generateViewId(), 0, null, getString(R.string.suggestion_add_webpage)),
                v -> openEditor(SuggestionEditFragment.createTypeArgs(Suggestion.TYPE_WEBPAGE)));
        bar.addItem(new OptionBar.Item(View.generateViewId(), 0, null, getString(R.string.suggestion_add_input)),
                v -> openEditor(SuggestionEditFragment.createTypeArgs(Suggestion.TYPE_INPUT)));
        root.addView(bar);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        // Only the id is passed on; the detail page loads the suggestion itself from the store.
        list.setOnItemClickListener((parent, view, position, id) ->
                viewModel.openSuggestion(adapter.getItem(position).getId()));
        // Returning true consumes the long press, so no item click follows it.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            openEditor(SuggestionEditFragment.createIdArgs(adapter.getItem(position).getId()));
            return true;
        });
        root.addView(list, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = SuggestionSheetFragment.viewModelOf((SuggestionSheetFragment) requireParentFragment());
        store = AppServices.getSuggestionStore();
        load();
    }

    public final void load() {
        // getAll runs on the io scheduler and replaces the adapter's contents on the main thread.
        // The subscription ends with the view, and errors are only logged.
        Single.fromCallable(store::getAll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(items -> {
                    adapter.clear();
                    adapter.addAll(items);
                }, Timber::e);
    }

    /**
     * The editor opens as a page of the browser; the sheet hides until the editor is closed.
     */
    private void openEditor(Bundle args) {
        FragmentManager host = requireActivity().getSupportFragmentManager();
        // The parent must be a DialogFragment whose dialog exists; requireDialog throws otherwise.
        Dialog sheet = ((DialogFragment) requireParentFragment()).requireDialog();
        // Any result under sug_result reloads the list. A second registration for the same key
        // replaces the first, and this view's lifecycle bounds the listener.
        host.setFragmentResultListener("sug_result", getViewLifecycleOwner(), (key, result) -> load());
        // The depth before the editor is pushed. With 2 entries, the editor makes 3, and popping
        // back to 2 brings the sheet back.
        int depth = host.getBackStackEntryCount();
        host.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (host.getBackStackEntryCount() <= depth) {
                    // The listener removes itself, so each openEditor call shows the sheet again
                    // only once.
                    host.removeOnBackStackChangedListener(this);
                    sheet.show();
                }
            }
        });
        // hide, unlike dismiss, keeps the dialog and its pages alive, so the sheet comes back in
        // the state it had.
        sheet.hide();
        FragmentNavigator.open(host, SuggestionEditFragment.class, args);
    }
}
