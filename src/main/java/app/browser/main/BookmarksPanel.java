/*
 * Builds the panel's view in code: a row of two tab labels above a ViewPager2 whose adapter
 * creates the bookmark list at position 0 and the offline list at position 1. onCreate gets the
 * SharedBookmarkViewModel for this fragment and passes each open request from it to the parent
 * fragment manager under REQUEST_OPEN. A page change makes the matching tab bold and stores that
 * page's constant in the view model, and the view model's pagingEnabled turns swiping on and off.
 */
package app.browser.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.bookmarks.ui.BookmarkListFragment;
import app.core.AppServices;
import app.offline.list.OfflineCacheFragment;
import mark.via.R;

/**
 * The bookmarks panel: two pages, bookmarks and offline pages, with a tab for each. It owns the
 * view model its pages share and hands the addresses they open on to the browser as the fragment
 * result {@link #REQUEST_OPEN}.
 */
public class BookmarksPanel extends Fragment {

    public static final String REQUEST_OPEN = "open_urls";
    public static final int PAGE_BOOKMARKS = 1;
    public static final int PAGE_OFFLINE = 3;

    private SharedBookmarkViewModel viewModel;
    private ViewPager2 pager;
    /**
     * One label per pager page, so its length of 2 must match getItemCount.
     */
    private final TextView[] tabs = new TextView[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set up in onCreate, before any view exists, so the open-request observer follows
        // the fragment's lifecycle rather than its view's.
        viewModel = new ViewModelProvider(this, AppServices.viewModelFactory()).get(SharedBookmarkViewModel.class);
        viewModel.openRequests.observe(this, request -> getParentFragmentManager().setFragmentResult(REQUEST_OPEN, request));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Clickable, so touches on the panel's own background are consumed here.
        root.setClickable(true);
        LinearLayout tabBar = new LinearLayout(requireContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        int[] titles = {R.string.bookmarks_title, R.string.offline_title};
        for (int i = 0; i < tabs.length; i++) {
            // A copy of i for the click lambda, which needs an effectively final value.
            int page = i;
            tabs[i] = new TextView(requireContext());
            tabs[i].setText(titles[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setPadding(pad, pad, pad, pad);
            // pager is assigned further down this method; the listener reads it only when a tab is
            // clicked, by which time it is set.
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(page));
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(tabBar);
        pager = new ViewPager2(requireContext());
        pager.setId(R.id.bookmarks_pager);
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return position == 0 ? new BookmarkListFragment() : new OfflineCacheFragment();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
                }
                // Position 0 maps to PAGE_BOOKMARKS, and any other position maps to PAGE_OFFLINE.
                viewModel.currentPage.setValue(position == 0 ? PAGE_BOOKMARKS : PAGE_OFFLINE);
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Observed with the view's lifecycle, so the observer goes away together with the pager it
        // changes.
        viewModel.pagingEnabled.observe(getViewLifecycleOwner(), enabled -> pager.setUserInputEnabled(enabled));
        return root;
    }
}
