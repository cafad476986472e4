/*
 * Shows a sheet dialog that holds a two-page ViewPager2, with a list page at position 0 and a
 * detail page at position 1, driven entirely by a fragment-scoped view model. The view model is
 * created in onCreate and the pager in onCreateView. onViewCreated then binds the LiveData
 * observers, calls init, applies the launch arguments (gravity, optional attachment, optional id)
 * and calls start last. The dialog's back key is forwarded to the view model with the current page
 * index. The window's size, gravity and animation are recomputed from orientation on every resume
 * and configuration change.
 */
package app.article;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import lib.ui.kit.notice.Notice;
import lib.ui.kit.util.ViewUtils;
import toolkit.ui.lib.builder.ViewBuilder;

import app.provider.edit.item.Attachment;
import app.provider.edit.item.AttachmentBundles;
import app.core.AppServices;
import app.provider.ui.SheetDialogFragment;
import mark.via.R;

public class SuggestionSheetFragment extends SheetDialogFragment {

    /**
     * Created in onCreate from the app-wide factory and scoped to this fragment, so it survives
     * view recreation; every observer in onViewCreated and the dialog's back handler read it.
     */
    public SuggestionSheetViewModel viewModel;
    public ViewPager2 pager;
    /**
     * Defaults to BOTTOM and is overwritten from the "gravity" argument in onViewCreated, which
     * runs before onResume, so the first applyWindowLayout already uses the argument's value.
     */
    public int gravity = Gravity.BOTTOM;

    public static SuggestionSheetFragment newInstance(String id, int gravity) {
        return newInstanceWithAttachment(id, null, gravity);
    }

    /**
     * The id is stored only when non-null, and the attachment only when AttachmentBundles returns
     * a bundle, so onViewCreated treats a missing key as absent; gravity is always stored.
     */
    public static SuggestionSheetFragment newInstanceWithAttachment(
            String id, Attachment attachment, int gravity) {
        SuggestionSheetFragment f = new SuggestionSheetFragment();
        Bundle args = new Bundle();
        if (id != null) {
            args.putString("id", id);
        }
        Bundle attachmentBundle = AttachmentBundles.toBundle(attachment);
        if (attachmentBundle != null) {
            args.putBundle("attachment", attachmentBundle);
        }
        args.putInt("gravity", gravity);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager =
                new ViewBuilder<>(
                        new ViewPager2(requireContext()),
                        new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                        .build();
        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();

        applyWindowLayout(requireContext().getResources().getConfiguration().orientation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.removeOverScroll(pager);
        pager.setAdapter(new SheetPagerAdapter(getChildFragmentManager(), getLifecycle()));

        getChildFragmentManager().addOnBackStackChangedListener(this::updateDismissable);
        // Observers use the view lifecycle owner, so they detach when the view is destroyed; all
        // are registered before init and start are called.
        viewModel.getPage().observe(getViewLifecycleOwner(), this::onPageSelected);
        viewModel.getSwipeEnabled().observe(getViewLifecycleOwner(), this::setSwipeEnabled);
        viewModel.getResult().observe(getViewLifecycleOwner(), this::onResult);
        viewModel.getCloseEvent().observe(getViewLifecycleOwner(), v -> onCloseRequested(v));
        viewModel.getMessage().observe(getViewLifecycleOwner(), this::showToast);
        viewModel.init();

        // Both an attachment and an id may be present; each one jumps straight to the detail page
        // (position 1, no animation) before its data reaches the view model.
        if (getArguments() != null) {
            gravity = getArguments().getInt("gravity", Gravity.BOTTOM);
            Bundle attachmentBundle = getArguments().getBundle("attachment");
            if (attachmentBundle != null) {
                Attachment attachment = AttachmentBundles.fromBundle(attachmentBundle);
                if (attachment != null) {
                    pager.setCurrentItem(1, false);
                    viewModel.setAttachment(attachment);
                }
            }
            String id = getArguments().getString("id");
            if (id != null) {
                pager.setCurrentItem(1, false);
                viewModel.openSuggestion(id);
            }
        }

        viewModel.start();
    }

    @Override
    public int getDialogStyle() {
        return STYLE_NO_FRAME;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Overriding onBackPressed replaces the dialog's default dismiss, so the view model
        // decides from the current page index whether to go back a page or close.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Dialog bypassed the host Activity
                viewModelOf(SuggestionSheetFragment.this)
                        .onBack(pagerOf(SuggestionSheetFragment.this).getCurrentItem());
            }
        };
    }

    /**
     * The sheet counts as dismissable only while no child fragment sits on the back stack, for
     * example while no editor page is pushed on top.
     */
    private void updateDismissable() {
        // Deciding by the back stack count for editing
        viewModel.setDismissable(getChildFragmentManager().getBackStackEntryCount() == 0);
    }

    private void onPageSelected(Integer page) {
        // A null page value is ignored; any other index scrolls the pager with animation.
        if (page == null) return;

        pager.setCurrentItem(page, true);
    }

    private void setSwipeEnabled(Boolean enabled) {
        pager.setUserInputEnabled(enabled);
    }

    private void onCloseRequested(Void v) {
        dismiss();
    }

    private void showToast(String message) {
        new Notice
                .Builder(requireContext())
                .parent((ViewGroup) requireView().getParent())
                .message(message)
                .build()
                .show();
    }

    /**
     * Publishes the action under request key "result" to the parent FragmentManager, where a
     * listener registered for that key receives it, then dismisses the sheet.
     */
    public final void onResult(int action) {
        Bundle result = new Bundle();
        result.putInt("action", action);
        getParentFragmentManager().setFragmentResult("result", result);
        dismiss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyWindowLayout(newConfig.orientation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, AppServices.viewModelFactory()).get(SuggestionSheetViewModel.class);
    }

    /**
     * Landscape keeps full height and caps width at the smaller of 440dp and half the longer
     * screen side: on a 2400x1080 screen where 440dp is 1210 px, the width is min(1210, 1200) =
     * 1200. Portrait keeps full width and sets height to the longer side / 9 * 5 in integer maths:
     * 2400 / 9 = 266, times 5 gives 1330.
     */
    public final void applyWindowLayout(int orientation) {
        Dialog dialog = getDialog();
        if (dialog == null) return;

        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();

        int screenWidth = ViewUtils.getScreenWidth(requireContext());
        int screenHeight = ViewUtils.getScreenHeight(requireContext());

        boolean landscape;
        // An undefined orientation falls back to the system-wide configuration.
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            // Fall back to the system orientation
            landscape =
                    Resources.getSystem().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        int width = MATCH_PARENT;
        int height = MATCH_PARENT;
        if (landscape) {
            width = Math.min(
                    ViewUtils.dpToPx(requireContext(), 440.0F),
                    Math.max(screenHeight, screenWidth) / 2);
        } else {
            height = Math.max(screenHeight, screenWidth) / 9 * 5;
        }

        // An unchanged size skips the whole update, so gravity, dim amount and animation are
        // written only when width or height changes.
        if (params.width == width && params.height == height) {
            return;
        }

        params.width = width;
        params.height = height;
        params.gravity = gravity;
        params.dimAmount = 0.2F;
        // The TOP bits are tested with a mask: BOTTOM (0x50) & TOP (0x30) gives 0x10, not 0x30, so
        // bottom gravity picks the bottom animation.
        params.windowAnimations =
                (gravity & Gravity.TOP) == Gravity.TOP
                        ? R.style.SheetAnimationTop
                        : R.style.SheetAnimationBottom;
        window.setAttributes(params);
    }

    /**
     * Static accessors that let the anonymous dialog's back handler reach this fragment's pager
     * and view model.
     */
    public static ViewPager2 pagerOf(SuggestionSheetFragment f) {
        return f.pager;
    }

    public static SuggestionSheetViewModel viewModelOf(SuggestionSheetFragment f) {
        return f.viewModel;
    }

    /**
     * Maps a pager position to a page kind through pageTypes, where type 0 is the list and type 1
     * is the detail. Its fragments live in the child FragmentManager and follow this fragment's
     * lifecycle, both passed in from onViewCreated.
     */
    public static class SheetPagerAdapter extends FragmentStateAdapter {

        public final int[] pageTypes = {0, 1};

        public SheetPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (pageTypes[position]) {
                case 1:
                    return new SuggestionDetailFragment();
                case 0:
                    return new SuggestionListFragment();
                // Any type value other than 0 or 1 produces an empty Fragment.
                default:
                    return new Fragment();
            }
        }

        @Override
        public int getItemCount() {
            return pageTypes.length;
        }
    }
}
