package app.sites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.settings.delegates.BaseDelegate;
import app.core.sites.list.ItemDiffCallback;
import app.core.sites.list.SiteBinder;

import lib.kit.net.UrlUtils;
import toolkit.ui.lib.list.TypedAdapter;
import lib.kit.ui.groups.GroupHeader;
import lib.kit.ui.groups.GroupHeaderBinder;
import lib.ui.kit.util.ViewUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.BaseDialogFragment;
import app.core.common.GroupNameComparator;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.rx.TextChangeObservable;
import app.core.common.text.TextStyler;
import app.core.common.utils.ClearDataUtils;
import app.main.ui.helper.ScrollUtils;
import app.core.data.sites.SiteItem;
import app.core.data.sites.SiteRepository;
import app.main.graphics.DrawableUtils;
import app.core.AppServices;

import timber.log.Timber;

/**
 * Dialog for picking a site from the grouped list, with an optional search box that replaces the
 * title. The picked site's id is passed back under "passresult".
 */
public class SiteSearchDialog extends BaseDialogFragment {

    public EditText searchBox;
    public TypedAdapter adapter;
    public TextView emptyView;
    public RecyclerView recycler;
    public boolean loaded = false;
    public TextView titleView;
    public ImageView searchToggle;

    public SiteRepository repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_site_search, container, false);
    }

    /**
     * The preload string is stored as "name". It is only used once, on the first non-empty load,
     * to scroll to a matching group. A null or empty value means no initial scroll.
     */
    public static SiteSearchDialog newInstance(String preload) {
        Bundle arg = new Bundle();
        SiteSearchDialog dialog = new SiteSearchDialog();
        arg.putString("name", preload);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set size
        int maxWidth = ViewUtils.getScreenWidth(requireContext()) * 4 / 5;
        int minWidth = ViewUtils.dpToPx(requireContext(), 450);

        // The height bound is four fifths of the screen height.
        int maxHeight = ViewUtils.getScreenHeight(requireContext()) * 4 / 5;
        int minHeight = ViewUtils.dpToPx(requireContext(), 600);

        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(Math.min(maxWidth, minWidth), Math.min(maxHeight, minHeight));
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        repository = AppServices.getSiteRepository();

        searchBox = view.findViewById(R.id.search_box);
        searchToggle = view.findViewById(R.id.search_toggle);

        searchToggle.setImageDrawable(DrawableUtils.getIcon(requireContext(), R.drawable.ic_shield_insecure, R.string.icon_show_search));
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button shows or hides the search box.
                setSearchVisible(!isSearchShown());
            }
        });

        titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(R.string.saved_passwords);
        TextStyler.apply(titleView);

        emptyView = view.findViewById(R.id.empty_text);
        ScrollUtils.setupEmptyView(emptyView);
        TextStyler.apply(emptyView);

        // Get an instance of the list view
        recycler = view.findViewById(android.R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        ScrollUtils.setupList(recycler);

        adapter = new TypedAdapter(Collections.emptyList());
        adapter.register(GroupHeader.class, new GroupHeaderBinder());

        BaseDelegate<SiteItem> binder = new SiteBinder();
        binder.setOnItemClickListener((v, position, site) -> onItemPicked(v, position, site));
        adapter.register(SiteItem.class, binder);

        recycler.setAdapter(adapter);

        // Handle text change
        TextChangeObservable.from(searchBox)
                .skip(1)
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(s -> onQueryChanged(s), Timber::w);

        loadDefaultItems();
    }

    public final void loadDefaultItems() {
        Single.fromCallable(() -> loadItems())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(list -> onItemsLoaded(list), Timber::w);
    }

    private List<SiteItem> loadItems() {
        return repository.getAll();
    }

    /**
     * Both the scroll-to-preload and the loaded flag depend on the order below.
     */
    private void onItemsLoaded(List<SiteItem> list) {
        updateList(buildGroupedList(list));
        // selectInitialItem returns early once loaded is true, so the flag must be set only after
        // this call. An empty first load skips the scroll, and the next non-empty load can still
        // try it.
        if (!loaded && !list.isEmpty()) {
            selectInitialItem();
        }
        showEmptyState(list.isEmpty());
        loaded = true;
    }

    private void onQueryChanged(CharSequence text) {
        search(text.toString());
    }

    public final void updateList(List<Object> newItems) {
        // When switching between empty and non-empty, the adapter is reset in full instead of
        // diffed.
        if (newItems.isEmpty() != adapter.getItems().isEmpty()) {
            adapter.setItems(newItems);
            adapter.notifyDataSetChanged();
        } else {
            //Calculate the diff
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                    new ItemDiffCallback(
                            adapter.getItems(),
                            newItems));

            // The diff above was built from the old items, so replacing them must come after it.
            adapter.setItems(newItems);
            diffResult.dispatchUpdatesTo(adapter);
        }
    }

    public final void search(final String query) {
        if (query == null || query.isEmpty()) {
            loadDefaultItems();
            return;
        }

        Single.fromCallable(() -> queryList(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(list -> onSearchResults(list), Timber::w);
    }

    private List<SiteItem> queryList(String query) {
        return repository.findByQuery(query);
    }

    private void onSearchResults(List<SiteItem> list) {
        updateList(buildGroupedList(list));
        showEmptyState(list.isEmpty());
    }

    public final List<Object> buildGroupedList(List<SiteItem> items) {
        // Returns an immutable empty list, so callers must not add to the result.
        if (items.isEmpty()) return Collections.emptyList();

        // Sort items
        GroupNameComparator comparator = new GroupNameComparator();
        // The input list is sorted in place. Each header is added at a change of group name, so
        // this sort is what keeps each group in one run.
        Collections.sort(items, (item1, item2) -> comparator.compare(item1.getGroup(), item2.getGroup()));

        // Add group labels
        String last = null;
        final List<Object> groupWithLabels = new ArrayList<>();
        for (SiteItem item : items) {
            // A null group throws here. One header goes before each run of equal names, so [a, a,
            // b] becomes [header a, a, a, header b, b].
            if (!item.getGroup().equals(last)) {
                last = item.getGroup();
                groupWithLabels.add(new GroupHeader(last));
            }
            groupWithLabels.add(item);
        }

        return groupWithLabels;
    }

    public final void showEmptyState(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }
    }

    public final void selectInitialItem() {
        if (loaded) return;
        Bundle bundle = getArguments();
        String target = null;
        // The preload comes from the "name" argument set in newInstance.
        if (bundle != null) target = getArguments().getString("name", null);
        if (target == null || target.isEmpty()) return;

        List<?> items = adapter.getItems();
        int position = -1;
        // Find the group with the exact name
        for (int i = 0, size = items.size(); i < size; i++) {
            Object item = items.get(i);
            if (!(item instanceof GroupHeader)) continue;
            // Positions count headers and sites alike, so the result is an adapter index.
            if (target.equals(((GroupHeader) item).getTitle())) {
                position = i;
                break;
            }
        }

        // Fall back to matching the host name
        if (position < 0) {
            // Fallback: take the host of the preload and look for a header whose title contains
            // it.
            String domainName = UrlUtils.Companion.getHost("https://" + target);
            // If the host is the preload itself, the exact match above already failed, so there is
            // nothing more to try.
            if (domainName.equals(target)) return;
            // Check domain name
            for (int i = 0, size = items.size(); i < size; i++) {
                Object item = items.get(i);
                if (item instanceof GroupHeader && ((GroupHeader) item).getTitle().contains(domainName)) {
                    position = i;
                    break;
                }
            }
        }

        if (position >= 0) {
            recycler.scrollToPosition(position);
        }
    }

    private void onItemPicked(View view, int position, SiteItem item) {
        // Only the site id is returned, under the key "id".
        Bundle result = new Bundle();
        result.putString("id", item.getId());
        getParentFragmentManager().setFragmentResult("passresult", result);
        dismiss();
    }

    public final void setSearchVisible(boolean show) {
        if (show) {
            // The title fades out and is made invisible only when the fade ends.
            ViewCompat.animate(titleView).alpha(0).setDuration(100).withEndAction(() -> hideTitle()).start();
            // The alpha starts at 0 before showing, so the box fades in instead of flashing at
            // full opacity.
            searchBox.setAlpha(0);
            searchBox.setVisibility(View.VISIBLE);
            ViewCompat.animate(searchBox).alpha(1).setDuration(100).start();

            ViewUtils.setVisible(searchToggle, true);
            searchToggle.setImageDrawable(DrawableUtils.getIcon(requireContext(), R.drawable.ic_search_magnify_white_24dp, R.string.menu_search));
            searchToggle.setContentDescription(getString(android.R.string.cancel));

            // Show keyboard
            ClearDataUtils.showKeyboard(searchBox);
        } else {
            // Hide keyboard
            searchBox.setText("");
            // The text was cleared just above. If that change reaches search(), the empty query
            // reloads the default items.
            ClearDataUtils.hideKeyboard(searchBox);

            titleView.setVisibility(View.VISIBLE);
            ViewCompat.animate(titleView).alpha(1).setDuration(100).start();
            ViewCompat.animate(searchBox).alpha(0).setDuration(100).withEndAction(() -> hideSearchBox()).start();

            ViewUtils.setVisible(searchToggle, true);
            searchToggle.setImageDrawable(DrawableUtils.getIcon(requireContext(), R.drawable.ic_shield_insecure, R.string.icon_show_search));
            searchToggle.setContentDescription(getString(R.string.show_search));
        }
    }

    private void hideSearchBox() {
        searchBox.setVisibility(View.GONE);
    }

    private void hideTitle() {
        titleView.setVisibility(View.INVISIBLE);
    }

    public final boolean isSearchShown() {
        // The box stays visible until its fade-out ends, so a toggle during the fade still counts
        // as shown.
        return searchBox.getVisibility() == View.VISIBLE;
    }
}
